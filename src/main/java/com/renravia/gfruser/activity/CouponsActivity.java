/*
 * Shows the user's coupons or, when opened with type 2, the coupons for an order, from which one
 * can be picked. initData fetches the list from CouponsApi by the logged-in user's id, and toData
 * reorders the reply, shows either the list or the empty view, and wires item clicks.
 * Pull-to-refresh calls initData again; load-more does nothing.
 */
package com.renravia.gfruser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.renravia.gfruser.R;
import com.renravia.gfruser.adapter.CouponsAdapter;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.CouponsApi;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.bean.UserCouponListData;
import com.renravia.gfruser.custom_view.RefreshLayout;
import com.renravia.gfruser.manager.UserManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券
 */
public class CouponsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backClose;
    private RecyclerView couponsRecycler;
    private RefreshLayout refreshData;
    private RelativeLayout notCoupons;
    /**
     * From the type extra: 1 requests the user's coupons, 2 the order coupons and makes items
     * selectable; any other value sends no request.
     */
    private int type;
    /**
     * Result code sent back with the chosen coupon.
     */
    int COUNPONSE_STATES = 444;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);

        // initFind must run first, since initData uses refreshData and couponsRecycler.
        initFind();
        initData();
        initRefresh();
    }

    private void initRefresh() {

        refreshData.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
            }

            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                initData();
            }
        });
    }

    private void initData() {

        // Ends any running refresh or load-more animation before the new request is sent, so the
        // indicator does not wait for the reply.
        refreshData.finishLoadMore();
        refreshData.finishRefresh();

        type = getIntent().getIntExtra("type", 0);

        // A new layout manager is set on every load.
        couponsRecycler.setLayoutManager(new LinearLayoutManager(this));
        if (type == 1) {
            CouponsApi.userCouponList(UserManager.getInstance().loadUser().getUid(), new ApiCallbackV2<List<UserCouponListData>>() {
                // Failures are ignored and the previous list stays on screen.
                @Override
                public void onFailure(IOException e) {
                }

                @Override
                public void onResponse(ApiResponseV2<List<UserCouponListData>> apiResponse) {

                    toData(apiResponse);
                }
            });


        } else if (type == 2) {
            CouponsApi.orderCouponList(UserManager.getInstance().loadUser().getUid(), new ApiCallbackV2<List<UserCouponListData>>() {
                @Override
                public void onFailure(IOException e) {
                }

                @Override
                public void onResponse(ApiResponseV2<List<UserCouponListData>> apiResponse) {
                    toData(apiResponse);
                }
            });
        }
    }

    private void toData(ApiResponseV2<List<UserCouponListData>> apiResponse) {
        // A reply without data (a failed call) leaves the list as it was.
        if (apiResponse.getData() == null) {
            return;
        }
        // Items with status true come first, then the rest, each group keeping the reply's order;
        // for example [A false, B true, C false] becomes [B, A, C].
        List<UserCouponListData> data = new ArrayList();

        for (int i = 0; i < apiResponse.getData().size(); i++) {

            if (apiResponse.getData().get(i).isStatus()) {

                data.add(apiResponse.getData().get(i));
            }
        }

        for (int i = 0; i < apiResponse.getData().size(); i++) {

            if (!apiResponse.getData().get(i).isStatus()) {

                data.add(apiResponse.getData().get(i));
            }
        }

        // An empty result hides the refresh layout and shows the no-coupons view instead.
        if (data.size() != 0) {

            notCoupons.setVisibility(View.GONE);
            refreshData.setVisibility(View.VISIBLE);

            CouponsAdapter couponsAdapter = new CouponsAdapter(this, data, type);

            couponsAdapter.setOnItmeClickListener(new CouponsAdapter.ClickListener() {
                @Override
                public void onItmeClickListener(int position, String textFold) {
                    // Clicks act only for type 2; position indexes the reordered list, so the
                    // returned id matches the row tapped.
                    if (type == 2) {
                        Intent intent = new Intent();
                        intent.putExtra("textFold", textFold);
                        intent.putExtra("coupons_id", data.get(position).getId());
                        setResult(COUNPONSE_STATES, intent);
                        finish();
                    }
                }
            });

            couponsRecycler.setAdapter(couponsAdapter);
        } else {

            notCoupons.setVisibility(View.VISIBLE);
            refreshData.setVisibility(View.GONE);
        }
    }

    private void initFind() {
        backClose = findViewById(R.id.back_close);
        couponsRecycler = findViewById(R.id.coupons_recycler);
        refreshData = findViewById(R.id.refresh_data);
        notCoupons = findViewById(R.id.not_coupons);

        backClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_close:
                finish();
                break;
        }
    }

    @Override
    protected boolean shouldMakeStatusBarContentBlack() {
        return false;
    }

    @Override
    protected boolean shouldMakeStatusBarView() {
        return false;
    }
}
