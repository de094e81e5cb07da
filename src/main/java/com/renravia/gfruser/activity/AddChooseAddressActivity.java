/*
 * Lists areas near the user's current position and returns the one tapped to the caller. onCreate
 * reads the fromOrder flag and registers a location listener. It then seeds the coordinates from
 * the last known location if there is one, starts a fresh fix, and requests the list straight
 * away. Every location update stores the new coordinates, shows the place name and requests the
 * list again. Tapping an item returns its name and id with the coordinates under result code 333.
 */
package com.renravia.gfruser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.renravia.gfruser.R;
import com.renravia.gfruser.adapter.AddAddressChoseAdapter;
import com.renravia.gfruser.api.AddressApi;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.base.LocationManager;
import com.renravia.gfruser.bean.AddressAreaListData;
import com.renravia.gfruser.model.SpSaveData;

import java.io.IOException;
import java.util.List;

public class AddChooseAddressActivity extends BaseActivity implements View.OnClickListener {


    private ImageView backClose;
    private ImageView locationIamge;
    private TextView locationName;
    private TextView resetLocation;
    private RecyclerView addressRecycler;
    //标识是否从订单过来
    private boolean fromOrder;

    //经纬度 暴露给选中地址后的调用支持
    private double latitude;
    private double longitude;


    private void requestBuildingList() {
     SpSaveData saveData = new SpSaveData();
     // Despite its name, this variable holds the value of getAreaId.
     String userId = saveData.getAreaId(AddChooseAddressActivity.this);
        // The first argument is always empty. Coordinates are sent as strings built by
        // concatenation, so 31.23 goes as "31.23".
        AddressApi.addressAreaList("" , latitude + "" , longitude + ""
                , !fromOrder ? "" : userId ,new ApiCallbackV2<List<AddressAreaListData>>() {
                    @Override
                    public void onResponse(ApiResponseV2<List<AddressAreaListData>> apiResponse) {
                        // Each response replaces the layout manager and adapter, so the list
                        // always shows only the latest result.
                        updateRecyclerView(apiResponse.getData());
                    }

                    @Override
                    public void onFailure(IOException e) {

                    }
                });
    }

    private void updateRecyclerView(List<AddressAreaListData> data) {
        addressRecycler.setLayoutManager(new LinearLayoutManager(this));
        AddAddressChoseAdapter addressAdapter = new AddAddressChoseAdapter(this , data);
        // index is a position in the data list captured for this adapter, so a later refresh does
        // not affect earlier adapters.
        addressAdapter.setOnItmeClickListener(index->{
            Intent intent = new Intent();
            // 设置 区域名称和区域 id
            intent.putExtra("areaName",data.get(index).getAreaName());
            intent.putExtra("areaid",data.get(index).getId());
            //  返回经纬度
            intent.putExtra("latitude",latitude + "");
            // Coordinates go back as strings, so the caller has to parse them.
            intent.putExtra("longitude",longitude + "");
            // The caller must test for 333 rather than RESULT_OK.
            setResult(333 , intent);
            finish();
        });
        addressRecycler.setAdapter(addressAdapter);
    }


    @Override
    protected boolean shouldMakeStatusBarContentBlack() {
        return false;
    }

    @Override
    protected boolean shouldMakeStatusBarView() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_choose_address);
        fromOrder = getIntent().getBooleanExtra("fromOrder", false);
        initView();
        //监听当前定位
        LocationManager.getInstance(getApplicationContext()).addListener(mLocationListener);
        //获取当前定位
        if (LocationManager.getInstance(getApplicationContext()).getLocation() != null){
            latitude = LocationManager.getInstance(getApplicationContext()).getLocation().getLatitude();
            longitude = LocationManager.getInstance(getApplicationContext()).getLocation().getLongitude();
        }
        //重新定位
        LocationManager.getInstance(getApplicationContext()).startLocation();

        //获取楼盘列表
        requestBuildingList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops later fixes from touching this destroyed activity's views.
        LocationManager.getInstance(getApplicationContext()).removeListener(mLocationListener);
    }


    private void initView() {
        backClose = findViewById(R.id.back_close);
        locationIamge = findViewById(R.id.location_iamge);
        locationName = findViewById(R.id.location_name);
        resetLocation = findViewById(R.id.reset_location);
        addressRecycler = findViewById(R.id.address_recycler);

        backClose.setOnClickListener(this);
        resetLocation.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_close:
                finish();
                break;
            case R.id.reset_location:
                // The new fix arrives through mLocationListener, which also reloads the list.
                LocationManager.getInstance(getApplicationContext()).startLocation();
                break;
        }
    }

    public LocationManager.OnLocationChangedListener mLocationListener = new LocationManager.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Each update overwrites both coordinates, so later requests and the returned result
            // always use the newest fix.
            latitude = aMapLocation.getLatitude();
            longitude = aMapLocation.getLongitude();
            // Shows the area-of-interest name of the new location.
            locationName.setText(aMapLocation.getAoiName());
            requestBuildingList();
        }
    };
}
