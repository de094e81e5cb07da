/*
 * Shows the user's delivery addresses in one of two modes chosen by the integer "type" extra. Mode
 * 1 is a plain management list, and mode 2 picks an address for an order. initData runs on every
 * onResume and on pull-to-refresh: it fetches addresses for the logged-in user's uid from
 * AddressApi and replaces the RecyclerView adapter with one built from the response. In pick mode,
 * tapping a row saves its area id in SpSaveData, returns the row's fields with result code 111 and
 * closes the screen. The add button opens EditextAddressActivity.
 */
package com.renravia.gfruser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.renravia.gfruser.R;
import com.renravia.gfruser.adapter.AddressMangerAdapter;
import com.renravia.gfruser.adapter.AddressMangerAreaAdapter;
import com.renravia.gfruser.api.AddressApi;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.bean.AddressListData;
import com.renravia.gfruser.bean.OrderAddressListData;
import com.renravia.gfruser.custom_view.RefreshLayout;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.model.SpSaveData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddressMangerActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backClose;
    private RecyclerView addressRecycler;
    private TextView deleteAddress;
    private TextView mineAddaddress;//添加新地址
    private RefreshLayout refreshLayout;
    /**
     * Holds the mode, re-read from the intent on each initData call. It is 0 when the extra is
     * absent, and then nothing is loaded and no title is set.
     */
    private int type;
    private TextView titleName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manger);
        setDecorViewSystemUiVisibility(getDecorViewSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initFind();
        initRefresh();
    }

    /**
     * Load-more does nothing; only pull-to-refresh reloads, by rerunning initData.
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
     * The title is set right away, before the asynchronous response arrives, and the response
     * handlers then rebuild the list. A failed request is ignored, so the list shown keeps its
     * previous contents.
     */
    private void initData() {
        type = getIntent().getIntExtra("type", 0);
        if (type==1) {
            AddressApi.addressList(UserManager.getInstance().loadUser().getUid(), new ApiCallbackV2<List<AddressListData>>() {
                @Override
                public void onFailure(IOException e) {
                }

                @Override
                public void onResponse(ApiResponseV2<List<AddressListData>> apiResponse) {
                    addressList(type, apiResponse);
                    // The mode 1 handler finishes both the load-more and the refresh states; the
                    // mode 2 handler finishes only the refresh.
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                }
            });
            titleName.setText("地址管理");
        }else if (type==2){
            // This is the area id saved by the last pick on this screen, so the server filters
            // addresses by the previously chosen area.
            String areaId = new SpSaveData().getAreaId(this);
            AddressApi.orderAddressList(UserManager.getInstance().loadUser().getUid(), areaId, new ApiCallbackV2<List<OrderAddressListData>>() {
                @Override
                public void onFailure(IOException e) {
                }

                @Override
                public void onResponse(ApiResponseV2<List<OrderAddressListData>> apiResponse) {
                    addressAreaList(apiResponse);
                    refreshLayout.finishRefresh();
                }
            });
            titleName.setText("选择收货地址");
        }
    }

    /**
     * A null or empty response leaves the current adapter in place. Otherwise addresses with
     * status true come first in server order, then those with status false, each marked scope 3.
     * For example, statuses [A true, B false, C true] give [A, C, blank entry, B].
     */
    private void addressAreaList(ApiResponseV2<List<OrderAddressListData>> apiResponse){
        if (apiResponse.getData()!=null&&apiResponse.getData().size()!=0) {
            addressRecycler.setLayoutManager(new LinearLayoutManager(this));
            List<OrderAddressListData> sumData=new ArrayList<>();
            List<OrderAddressListData> datas=new ArrayList<>();
            List<OrderAddressListData> datas1=new ArrayList<>();
            for (int i = 0; i <apiResponse.getData().size() ; i++) {
                if (apiResponse.getData().get(i).isStatus()) {
                    datas.add(apiResponse.getData().get(i));
                }else {
                    apiResponse.getData().get(i).setScope(3);
                    datas1.add(apiResponse.getData().get(i));
                }
            }
            sumData.addAll(datas);
            if (datas1.size()!=0) {
                // A bare entry with only scope 2 set is added only when at least one address has
                // status false, and it sits between the two groups.
                OrderAddressListData data=new OrderAddressListData();
                data.setScope(2);
                sumData.add(data);
                sumData.addAll(datas1);
            }
           // The click listener indexes sumData, so positions count the blank scope 2 entry as a
           // row.
           AddressMangerAreaAdapter adapter=new AddressMangerAreaAdapter(this,sumData);
            adapter.setOnItmeClickListener(new AddressMangerAreaAdapter.ClickListener() {
                @Override
                public void onItmeClickListener(int position) {
                    if (type==2) {
                        // The area id is stored as text, and the mode 2 branch of initData reads
                        // it back to filter the next load.
                        new SpSaveData().setAreaId(AddressMangerActivity.this, sumData.get(position).getAreaId() + "");
                        Intent intent=new Intent();
                        intent.putExtra("name",sumData.get(position).getContacts());
                        intent.putExtra("scope",sumData.get(position).getScope());
                        intent.putExtra("addresses",sumData.get(position).getAddress());
                        intent.putExtra("label",sumData.get(position).getLabel());
                        intent.putExtra("phone",sumData.get(position).getPhone());
                        intent.putExtra("sex",sumData.get(position).getGender());
                        intent.putExtra("storied",sumData.get(position).getBuilding());
                        intent.putExtra("id",sumData.get(position).getId());
                        intent.putExtra("areaId",sumData.get(position).getAreaId());
                        // Result code 111 carries the chosen address in the extras name, scope,
                        // addresses, label, phone, sex, storied, id and areaId for the screen that
                        // opened this one.
                        setResult(111,intent);
                        finish();
                    }
                }
            });
            addressRecycler.setAdapter(adapter);
        }
    }
    /**
     * Builds the adapter straight from the response list, with no reordering or divider. The click
     * handler acts only when the passed-in type is 2.
     */
    private void addressList(int type, ApiResponseV2<List<AddressListData>> apiResponse) {
        if (apiResponse.getData()!=null&&apiResponse.getData().size()!=0) {
            addressRecycler.setLayoutManager(new LinearLayoutManager(this));
            AddressMangerAdapter adapter = new AddressMangerAdapter(this, apiResponse.getData());
            adapter.setOnItmeClickListener(new AddressMangerAdapter.ClickListener() {
                @Override
                public void onItmeClickListener(int position) {
                    if (type == 2) {
                        new SpSaveData().setAreaId(AddressMangerActivity.this, apiResponse.getData().get(position).getAreaId() + "");
                        Intent intent = new Intent();
                        intent.putExtra("name", apiResponse.getData().get(position).getContacts());
                        intent.putExtra("scope",apiResponse.getData().get(position).getScope());
                        intent.putExtra("addresses", apiResponse.getData().get(position).getAddress());
                        intent.putExtra("label", apiResponse.getData().get(position).getLabel());
                        intent.putExtra("phone", apiResponse.getData().get(position).getPhone());
                        intent.putExtra("sex", apiResponse.getData().get(position).getGender());
                        // This list fills the "storied" extra from getStoried, while the pick-mode
                        // list uses getBuilding, so a caller reads the same key from either list.
                        intent.putExtra("storied", apiResponse.getData().get(position).getStoried());
                        intent.putExtra("id", apiResponse.getData().get(position).getId());
                        intent.putExtra("areaId", apiResponse.getData().get(position).getAreaId());
                        setResult(111, intent);
                        finish();
                    }
                }
            });
            addressRecycler.setAdapter(adapter);
            addressRecycler.setLayoutManager(new LinearLayoutManager(this));
        }
    }

    @Override
    protected boolean shouldMakeStatusBarContentBlack() {
        // Status bar content is not darkened by the base class; onCreate sets the light-bar flag
        // directly instead.
        return false;
    }

    /**
     * Returns false for the base class's status bar view hook, as for the content color hook
     * above.
     */
    @Override
    protected boolean shouldMakeStatusBarView() {
        return false;
    }

    /**
     * Must run before initRefresh, because that method calls refreshLayout, which is bound here.
     */
    private void initFind() {
        backClose = findViewById(R.id.back_close);
        backClose.setOnClickListener(this);
        addressRecycler = findViewById(R.id.address_recycler);
        mineAddaddress = findViewById(R.id.mine_add_address);
        refreshLayout = findViewById(R.id.refresh_data);
        titleName = findViewById(R.id.title_name);
        mineAddaddress.setOnClickListener(this);
    }


    /**
     * Handles the back button and the add-address button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_close:
                finish();
                break;
            case R.id.mine_add_address:
                Intent intent = new Intent(this, EditextAddressActivity.class);
                // The editor is always opened with type 2. fromOrder is true only while this
                // screen is in pick mode, and it is read from the field last set by initData.
                intent.putExtra("type", 2);
                intent.putExtra("fromOrder",type==2);
                // No request code is used, so the new address shows up through the reload in
                // onResume and not through onActivityResult.
                startActivity(intent);
                break;
        }
    }

    /**
     * Only passes the call to the base class; nothing here reads the returned data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The first load happens here rather than in onCreate. Because it runs on every return to the
     * foreground, the list also refreshes after the address editor closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }
}
