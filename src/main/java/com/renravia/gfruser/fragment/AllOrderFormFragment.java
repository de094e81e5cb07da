/*
 * Shows the signed-in user's history orders in a pull-to-refresh list, or an empty-state panel
 * whose button posts a "checkHome" event on EventBus. onCreateView binds the views first, then
 * loads data and attaches the refresh listener. The same load runs again on resume, on activity
 * result, on pull-to-refresh and after a successful cancel. Each load builds a fresh adapter over
 * the returned list, and row clicks come back as an opt type plus a position. A separate icon
 * opens a WeChat customer-service chat.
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
 * <功能描述>订单全部fragment
 */
public class AllOrderFormFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Opt type codes passed to the adapter's item-click listener: 0 asks to redraw one row, 1 asks
     * to cancel that row's order.
     */
    public static final int ORDER_LIST_ORDER_OPT_REFRESH = 0;
    public static final int ORDER_LIST_ORDER_OPT_CANCEL = 1;
    RecyclerView allOrderRecyclerview;
    private View view;
    /**
     * Empty-state panel, shown in place of the refresh layout when the server returns an empty
     * list.
     */
    LinearLayout addressLinear;
    private TextView createOrder;
    private RefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.all_order_form_fragment, container, false);
        // initFind must run first, because initData's callbacks and initRefresh both use the
        // refreshLayout, list and panel fields it assigns.
        initFind();
        initData();
        initRefresh();
        return view;
    }

    /**
     * Only pull-to-refresh does any work; load-more has an empty body, and the list request takes
     * no page argument, so the whole list comes back in one call.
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

    /**
     * 初始化数据
     */
    private void initData() {
        // Without a login there is no uid to query, so nothing is requested and the views keep
        // whatever they last showed.
        if (!UserManager.getInstance().hasLogin()) {
            return;
        }
        // Requests the "HISTORY_ORDER" list for the stored user's uid; results arrive later in the
        // callback below.
        OrderApi.orderList("HISTORY_ORDER",
                UserManager.getInstance().loadUser().getUid(), new ApiCallbackV2<List<OrderListData>>() {
                    @Override
                    public void onResponse(ApiResponseV2<List<OrderListData>> apiResponse) {
                        // Both finish calls run on every response, so a pull-to-refresh always
                        // ends here whatever the data is; onFailure stops the spinner too.
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                        // A null data field changes neither the list nor the empty panel, so the
                        // previous state stays on screen.
                        if (apiResponse.getData() != null) {
                            List<OrderListData> data = apiResponse.getData();
                            if (data.size() != 0) {
                                refreshLayout.setVisibility(View.VISIBLE);
                                addressLinear.setVisibility(View.GONE);
                                // A new adapter replaces the old one on every load, so each
                                // refresh rebuilds all rows from the new list.
                                CurrentAndAllAdapter adapter = new CurrentAndAllAdapter(getContext(),
                                        data);
                                // The lambda captures this load's data list, so position indexes
                                // the same list the adapter shows; for example opt type 1 at
                                // position 2 cancels data.get(2).
                                adapter.setOnItemClickListener((optType, position) -> {
                                    if (optType == ORDER_LIST_ORDER_OPT_REFRESH) {
                                        adapter.notifyItemChanged(position);
                                    } else if (ORDER_LIST_ORDER_OPT_CANCEL == optType) {
                                        // The order id is sent as a string; on success the whole
                                        // list is fetched again so the cancelled order shows its
                                        // new state, and on failure nothing is shown to the user.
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
                                allOrderRecyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
                                allOrderRecyclerview.setAdapter(adapter);
                            } else {
                                // An empty list hides the refresh layout and shows the empty-state
                                // panel instead.
                                refreshLayout.setVisibility(View.GONE);
                                addressLinear.setVisibility(View.VISIBLE);
                            }

                        }
                    }

                    @Override
                    public void onFailure(IOException e) {
                        // Only the refresh is finished here, and the exception message is shown as
                        // a toast.
                        refreshLayout.finishRefresh();
                        TipToast.show(e.getMessage());
                    }
                });
    }

    /**
     * 初始化找控件
     */
    private void initFind() {
        ImageView callCustomer = view.findViewById(R.id.call_customer);
        allOrderRecyclerview = view.findViewById(R.id.all_order_recyclerview);
        addressLinear = view.findViewById(R.id.address_linear);
        createOrder = view.findViewById(R.id.create_order);
        createOrder.setOnClickListener(this);
        refreshLayout = view.findViewById(R.id.refresh_data);
        // Builds a WeChat open-SDK customer-service request from the app id, corp id and chat URL
        // in UrlUtils; a new IWXAPI is created on each tap.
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
            // Posts the plain string "checkHome" on the default EventBus, so any subscriber taking
            // String events receives it.
            EventBus.getDefault().post("checkHome");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Views are looked up again and the list reloaded whatever the request or result code.
        initFind();
        initData();
    }

    @Override
    public void onResume() {
        // Reloads each time the fragment comes back to the foreground; here the request starts
        // before super.onResume() runs.
        initData();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Recycling the rows cancels their pay countdowns.
        allOrderRecyclerview.setAdapter(null);
        super.onDestroyView();
    }
}
