/*
 * Shows the signed-in user's in-progress orders in a pull-to-refresh list, or an empty-state panel
 * whose button posts a "checkHome" event on EventBus. Views are bound in onCreateView before the
 * first load and before the refresh listener is attached. Loading happens on creation, resume,
 * activity result, pull-to-refresh and after a successful cancel, and each load swaps in a new
 * adapter built over the returned list. The adapter reports row actions back as an opt type and
 * position, which drive either a row redraw or a cancel request. An icon opens a WeChat
 * customer-service chat.
 */
package com.renravia.gfruser.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bu_ish.utils.TipToast;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renravia.gfruser.R;
import com.renravia.gfruser.adapter.CurrentAndAllAdapter;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.OrderApi;
import com.renravia.gfruser.base.BaseFragment;
import com.renravia.gfruser.bean.OrderCancelData;
import com.renravia.gfruser.bean.OrderListData;
import com.renravia.gfruser.custom_view.RefreshLayout;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.utils.UrlUtils;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * <功能描述>订单进行中fragment
 */
public class CurrentOrderFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Codes the adapter sends with each row click: 0 redraws the clicked row, 1 cancels the
     * clicked order.
     */
    public static final int ORDER_LIST_ORDER_OPT_REFRESH = 0;
    public static final int ORDER_LIST_ORDER_OPT_CANCEL = 1;
    private View view;
    RecyclerView currentRecyclerview;
    /**
     * Empty-state panel, visible only after a load returns an empty list.
     */
    LinearLayout addressLinear;
    private TextView createOrder;
    private RefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.current_order_fragment, container, false);
        // Binding comes before loading since initData's callback and initRefresh read the fields
        // that initFind fills in.
        initFind();
        initData();
        initRefresh();
        return view;
    }

    /**
     * Load-more is left empty; the list request has no page argument, so only pull-to-refresh
     * reloads.
     */
    private void initRefresh() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                initData();
            }
        });
    }

    private void initData() {
        // A logged-out user triggers no request, leaving the list or empty panel as it was.
        if (!UserManager.getInstance().hasLogin()) {
            return;
        }
        // Asks for the "NOW_ORDER" list of the stored user's uid; the response is handled
        // asynchronously below.
        OrderApi.orderList("NOW_ORDER",
                UserManager.getInstance().loadUser().getUid(), new ApiCallbackV2<List<OrderListData>>() {
                    @Override
                    public void onResponse(ApiResponseV2<List<OrderListData>> apiResponse) {
                        // The spinner is stopped before the data is checked, so even a null list
                        // ends the refresh; a network failure ends it in onFailure.
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                        // When the response carries no data list, the visible state is left
                        // unchanged.
                        if (apiResponse.getData() != null) {
                            List<OrderListData> data = apiResponse.getData();
                            if (data.size() != 0) {
                                refreshLayout.setVisibility(View.VISIBLE);
                                addressLinear.setVisibility(View.GONE);
                                // Every load creates a new adapter, so all rows are rebuilt from
                                // the fresh list.
                                CurrentAndAllAdapter adapter = new CurrentAndAllAdapter(getContext(),
                                        data);
                                // position indexes the captured data list of this load; for
                                // example opt type 0 at position 3 only redraws row 3, with no
                                // network call.
                                adapter.setOnItemClickListener((optType, position) -> {
                                    if (optType == ORDER_LIST_ORDER_OPT_REFRESH) {
                                        adapter.notifyItemChanged(position);
                                    } else if (ORDER_LIST_ORDER_OPT_CANCEL == optType) {
                                        // Cancels by the order id turned into a string; success
                                        // reloads the whole list, while a failed cancel leaves the
                                        // list untouched and shows no message.
                                        OrderApi.orderCancel(data.get(position).getId() + "",
                                                new ApiCallbackV2<OrderCancelData>() {
                                                    @Override
                                                    public void onResponse(ApiResponseV2<OrderCancelData> apiResponse) {
                                                        initData();
                                                    }

                                                    @Override
                                                    public void onFailure(IOException e) {

                                                    }
                                                });
                                    }
                                });
                                currentRecyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
                                currentRecyclerview.setAdapter(adapter);
                            } else {
                                // No orders: the list area is hidden and the empty-state panel
                                // with its button is shown.
                                refreshLayout.setVisibility(View.GONE);
                                addressLinear.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {
                        // Ends the refresh and shows the exception message in a toast.
                        refreshLayout.finishRefresh();
                        TipToast.show(e.getMessage());
                    }
                });
    }

    private void initFind() {
        ImageView callCustomer = view.findViewById(R.id.call_customer);
        currentRecyclerview = view.findViewById(R.id.current_recyclerview);
        addressLinear = view.findViewById(R.id.address_linear);
        createOrder = view.findViewById(R.id.create_order);
        createOrder.setOnClickListener(this);
        refreshLayout = view.findViewById(R.id.refresh_data);
        // Opens a WeChat customer-service chat via the open SDK with the app id, corp id and URL
        // held in UrlUtils, creating a new IWXAPI on every tap.
        callCustomer.setOnClickListener(view -> {
            String appId = UrlUtils.JUMPWXAPPID;
            IWXAPI api = WXAPIFactory.createWXAPI(getContext(), appId);
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = UrlUtils.CORPID;
            req.url = UrlUtils.CUSTOMERURL;
            api.sendReq(req);
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create_order) {
            // Sends the string "checkHome" through the default EventBus to any String subscriber.
            EventBus.getDefault().post("checkHome");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity result, whatever its codes, rebinds the views and reloads the
        // list.
        initFind();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the history list, the reload here starts after super.onResume() has run.
        initData();
    }

    @Override
    public void onDestroyView() {
        // Recycling the rows cancels their pay countdowns.
        currentRecyclerview.setAdapter(null);
        // The adapter is detached before super.onDestroyView(), while the RecyclerView field still
        // refers to the live view.
        super.onDestroyView();
    }
}
