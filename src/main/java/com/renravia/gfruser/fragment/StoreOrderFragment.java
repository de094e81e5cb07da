/*
 * Lists the logged-in user's store orders in a RecyclerView inside a pull-to-refresh layout,
 * switching to an empty-state panel when the list is empty. initData is the single loader: it runs
 * on view creation, on each resume, on pull-to-refresh, on an activity result and after a cancel
 * request. Each successful load builds a new adapter over the returned list. Row actions come back
 * through the adapter callback as one of two operation codes: refresh redraws that row, while
 * cancel sends the cancel request and then reloads the whole list.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bu_ish.utils.TipToast;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renravia.gfruser.R;
import com.renravia.gfruser.adapter.StoreOrderRecyclerViewAdapter;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.OrderApi;
import com.renravia.gfruser.api.StoreApi;
import com.renravia.gfruser.base.BaseFragment;
import com.renravia.gfruser.bean.OrderCancelData;
import com.renravia.gfruser.bean.StoreOrderListData;
import com.renravia.gfruser.custom_view.RefreshLayout;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.utils.UrlUtils;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StoreOrderFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Operation codes passed by StoreOrderRecyclerViewAdapter's item callback: redraw a single
     * row.
     */
    public static final int ORDER_LIST_ORDER_OPT_REFRESH = 0;
    /**
     * Operation code for cancelling the order at the given position.
     */
    public static final int ORDER_LIST_ORDER_OPT_CANCEL = 1;

    RecyclerView currentRecyclerview;
    LinearLayout addressLinear;
    private View view;
    private TextView createOrder;
    private RefreshLayout refreshLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.current_order_fragment,container,false);
        initFind();
        initData();
        // 初始刷新
        initRefresh();
        return view;
    }

    /**
     * Load-more does nothing, since the list is not paged; only a pull-down runs initData again.
     */
    private void initRefresh() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
            }

            @Override
            public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                initData();
            }
        });
    }

    private void initData() {
        // Nothing is requested for a logged-out user.
        if (!UserManager.getInstance().hasLogin()) {
            return;
        }
        // Orders are requested for the uid of the user stored in UserManager.
        StoreApi.orderList(UserManager.getInstance().loadUser().getUid(), new ApiCallbackV2<List<StoreOrderListData>>() {
            @Override
            public void onFailure(IOException throwable) {
                // Both finish calls run on failure and on success, so whichever gesture started
                // the request stops its indicator.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                TipToast.show(throwable.getMessage());
            }

            @Override
            public void onResponse(ApiResponseV2<List<StoreOrderListData>> response) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                // A response without data leaves the list and the empty panel as they were; an
                // empty list shows the empty panel.
                if (response.getData() != null) {
                    List<StoreOrderListData> orderListDomains = response.getData();
                    if (orderListDomains.size() != 0) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        addressLinear.setVisibility(View.GONE);
                        // A new adapter is created on each load; the callback keeps this
                        // response's list to look up the id of the row being cancelled.
                        StoreOrderRecyclerViewAdapter adapter = new StoreOrderRecyclerViewAdapter(getContext(),orderListDomains);
                        adapter.setOnItemClickListener((type, position) -> {
                            if (type == ORDER_LIST_ORDER_OPT_REFRESH) {
                                adapter.notifyItemChanged(position);
                            } else if (ORDER_LIST_ORDER_OPT_CANCEL == type) {
                                // The order id is sent as a string. Any response, whatever its
                                // code, triggers a reload; a network failure does not reload.
                                OrderApi.orderCancel(orderListDomains.get(position).getId() + "", new ApiCallbackV2<OrderCancelData>() {
                                    @Override
                                    public void onFailure(IOException throwable) {

                                    }

                                    @Override
                                    public void onResponse(ApiResponseV2<OrderCancelData> response) {
                                        initData();
                                    }
                                });
                            }
                        });
                        // The layout manager is set again on each load, together with the new
                        // adapter.
                        currentRecyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
                        currentRecyclerview.setAdapter(adapter);
                    } else {
                        refreshLayout.setVisibility(View.GONE);
                        addressLinear.setVisibility(View.VISIBLE);
                    }
                }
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
        // The customer-service icon opens the same chat as the account screen, using the jump app
        // id, corp id and service URL from UrlUtils.
        callCustomer.setOnClickListener(v -> {
            String appId = UrlUtils.JUMPWXAPPID;
            IWXAPI mIWXAPI = WXAPIFactory.createWXAPI(getContext(), appId);
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            // 企业微信id
            req.corpId = UrlUtils.CORPID;
            // 跳转链接
            req.url = UrlUtils.CUSTOMERURL;
            mIWXAPI.sendReq(req);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.create_order:
                // The empty-state button posts "checkHome" on the default EventBus.
                EventBus.getDefault().post("checkHome");
                break;
        }
    }

    /**
     * Views are looked up again and click listeners reattached before the list is reloaded; super
     * is not called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        initFind();
        initData();
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so orders changed on other screens show up when returning.
        super.onResume();
        initData();
    }

    @Override
    public void onDestroyView() {
        // Recycling the rows cancels their pay countdowns.
        currentRecyclerview.setAdapter(null);
        super.onDestroyView();
    }
}
