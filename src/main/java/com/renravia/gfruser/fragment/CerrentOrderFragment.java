/*
 * Shows the signed-in user's current orders ("NOW_ORDER") and reloads that list on creation,
 * resume, pull-to-refresh, activity result and after a cancel. Each successful response builds a
 * new adapter whose row callbacks either redraw one row or cancel that order and reload. When the
 * list is empty, an empty-state layout replaces the refresh layout. Two buttons open a WeChat
 * customer-service chat or post a "checkHome" event on the default EventBus.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bu_ish.utils.TipToast;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renravia.gfruser.R;
import com.renravia.gfruser.adapter.CerrentAndAllAdapter;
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

public class CerrentOrderFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private TextView createOrder;
    private RefreshLayout refreshLayout;
    RecyclerView cerrentRecyclerview;
    LinearLayout addressLinear;
    /**
     * Operation codes the adapter passes to the row click listener: 0 redraws the row at the given
     * position, and 1 cancels that row's order.
     */
    public static final int ORDER_LIST_ORDER_OPT_REFRESH = 0;
    public static final int ORDER_LIST_ORDER_OPT_CANCEL = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view must be set before initFind, which looks up children through it; initFind must
        // run before initData, whose callback uses refreshLayout and addressLinear.
        view = inflater.inflate(R.layout.cerrent_order_layout, container, false);
        initFind();
        initData();
        initRegresh();
        return view;
    }

    private void initRegresh() {

        // Pull-to-refresh reruns the full order request; load-more is left empty because one call
        // returns the whole list.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                initData();
            }

            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {

            }
        });

    }

    private void initData() {
        // Logged-out users get no request, so the views keep whatever they last showed.
        if (!UserManager.getInstance().hasLogin()) {
            return;
        }
        final String uid = UserManager.getInstance().loadUser().getUid();
        OrderApi.orderList("NOW_ORDER", uid, new ApiCallbackV2<List<OrderListData>>() {
            @Override
            public void onResponse(ApiResponseV2<List<OrderListData>> apiResponse) {
                // Both indicators are finished so that whichever gesture started the request stops
                // spinning.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                // A null data field changes nothing beyond stopping the indicators.
                if (apiResponse.getData() != null) {
                    final List<OrderListData> data = apiResponse.getData();
                    // An empty list shows addressLinear in place of the refresh layout; a
                    // non-empty one swaps them back.
                    if (data.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        addressLinear.setVisibility(View.VISIBLE);
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                        addressLinear.setVisibility(View.GONE);
                        // A new adapter replaces the previous one on every successful load, and
                        // the cancel callback indexes this response's own list, so a position
                        // refers to the rows as last loaded.
                        final CerrentAndAllAdapter cerrentAndAllAdapter = new CerrentAndAllAdapter(getContext(), data);

                        cerrentAndAllAdapter.setOnItmeClickListener(new CerrentAndAllAdapter.ClickListener() {
                            @Override
                            public void onItmeClickListener(int orderOpt, int position) {
                                if (ORDER_LIST_ORDER_OPT_REFRESH == orderOpt) {
                                    cerrentAndAllAdapter.notifyItemChanged(position);
                                } else if (ORDER_LIST_ORDER_OPT_CANCEL == orderOpt) {
                                    // The numeric id is turned into a string by concatenation; for
                                    // example, id 42 is sent as "42".
                                    OrderApi.orderCancel(data.get(position).getId() + "", new ApiCallbackV2<OrderCancelData>() {
                                        @Override
                                        public void onResponse(ApiResponseV2<OrderCancelData> apiResponse) {

                                            // Any response reloads the list without checking its
                                            // content, while a network failure leaves the list as
                                            // it is.
                                            initData();
                                        }

                                        @Override
                                        public void onFailure(IOException e) {

                                        }
                                    });
                                }
                            }
                        });

                        // The layout manager is set again on each load, together with the new
                        // adapter.
                        cerrentRecyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
                        cerrentRecyclerview.setAdapter(cerrentAndAllAdapter);

                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
                // Only the refresh indicator is stopped here, and the exception message is shown
                // as a toast.
                refreshLayout.finishRefresh();
                TipToast.show(e.getMessage());
            }
        });
    }

    private void initFind() {
        ImageView customer = view.findViewById(R.id.call_customer);
        cerrentRecyclerview = view.findViewById(R.id.cerrent_recyclerview);
        addressLinear = view.findViewById(R.id.address_linear);
        createOrder = view.findViewById(R.id.create_order);
        createOrder.setOnClickListener(this);
        refreshLayout = view.findViewById(R.id.refresh_data);

        // Opens the WeChat customer service chat
        customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app id, corp id and chat URL all come from UrlUtils constants, and the
                // request goes to a WXAPI created for the current context.
                String appId = UrlUtils.JUMPWXAPPID;
                IWXAPI api = WXAPIFactory.createWXAPI(getContext(),appId);
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = UrlUtils.CORPID;
                req.url = UrlUtils.CUSTOMERURL;
                api.sendReq(req);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_order:
                // Nothing navigates in this fragment; it only posts the string "checkHome" for
                // subscribers to handle.
                EventBus.getDefault().post("checkHome");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The request and result codes are ignored; views are looked up and listeners set again,
        // then the list reloads.
        initFind();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads each time the fragment resumes, so changes made on other screens show
        // up on return.
        initData();
    }

    @Override
    public void onDestroyView() {
        // Recycling the rows cancels their pay countdowns.
        cerrentRecyclerview.setAdapter(null);
        super.onDestroyView();
    }
}
