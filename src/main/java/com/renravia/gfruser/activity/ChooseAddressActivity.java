/*
 * Lets the user pick a service area from a map and a list. Location fixes arrive through the
 * LocationManager listener, update the stored latitude and longitude, recenter the map and reload
 * the area list from AddressApi for those coordinates; typing in the search box reloads it
 * filtered by name. Each area reply redraws one marker per area and rebuilds the list, whose item
 * clicks either return the chosen area to the caller or open the goods list, depending on the
 * typeIntent extra. mapView must get onCreate before the map is used, and the map must exist
 * before any area reply arrives, since replies clear it.
 */
package com.renravia.gfruser.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.renravia.gfruser.R;
import com.renravia.gfruser.adapter.ChooseAddressAdapter;
import com.renravia.gfruser.api.AddressApi;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.base.LocationManager;
import com.renravia.gfruser.bean.AddressAreaListData;
import com.renravia.gfruser.model.SpSaveData;
import com.renravia.gfruser.utils.PermissionUtils;

import java.io.IOException;
import java.util.List;

/**
 * 选择地址
 */
public class ChooseAddressActivity extends BaseActivity implements View.OnClickListener, LocationSource,
                                                PoiSearch.OnPoiSearchListener,
                                                AMap.InfoWindowAdapter,
                                                AMap.OnMapClickListener {

    /**
     * Read from the typeIntent extra, default 0: values 1 and 2 make a list click return the area
     * with result code 333, 3 opens ListGoodsActivity, and any other value only records that an
     * address was chosen.
     */
    private int typeIntent;
    private LinearLayout closeOrPut;
    private TextView searchText;
    private ImageView backClose;
    private RecyclerView addressRecycler;
    private MapView mapView;
    private TextView stateText;
    private ImageView stateImage;
    private EditText searchEdit;
    private LinearLayout searchLinear;
    private TextView searchTitle;
    private TextView cancelSearch;
    private AMap aMap;
    /**
     * Read from the extra intent string and passed on unchanged to ListGoodsActivity when
     * typeIntent is 3.
     */
    private String extra;
    /**
     * The state this activity was created with, which mapView.onCreate restores.
     */
    Bundle savedInstanceState;

    // 弹出小提示窗口
    View infoWindow = null;
    /**
     * Both coordinates stay 0.0 until the first location fix, so an area request sent before then
     * carries "0.0" for each; they are also returned to the caller as strings.
     */
    private double longitude;
    private double latitude;
    private String cityName;

    // 逆地址编码
    private boolean isRegeocodeSearching = false;
    // 定位
    public AMapLocationClient mLocationClient = null;
    private SharedPreferences sharedPreferences;

    // 自定义定位小蓝点的Marker
    private Marker locationMarker;

    // 地图的标记
    private Marker locationPoint;

    // 定位回调，更新经纬度
    public LocationManager.OnLocationChangedListener mLocationListener = new LocationManager.OnLocationChangedListener() {
        // Stops the client only when one has been assigned to mLocationClient, then recenters the
        // map on the fix and reloads the unfiltered area list so the request carries the new
        // coordinates.
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            latitude = amapLocation.getLatitude();
            longitude = amapLocation.getLongitude();
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
            }
            mapInit(amapLocation);
            searchEditFunchtion("");
        }
    };

    public AMapLocationClientOption mLocationOption = null;

    // 根据自定义布局建立标记
    private void drawLatLng(LatLng target, String title) {
        // The marker layout is inflated with mapView as parent but not attached, so it gets layout
        // params without joining the map view, then rendered into a bitmap icon; the title is what
        // the info window later shows.
        View markerview = LayoutInflater.from(this).inflate(R.layout.marker_runningman, mapView, false);
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromView(markerview))
                .position(target)
                .title(title)
                .draggable(true)
                .visible(true);
        aMap.addMarker(markerOptions);
    }

    // 根据Marker创建弹出小窗口
    @Override
    public View getInfoWindow(Marker marker) {
        // One info window view is inflated on first use and reused for every marker; render only
        // rewrites its title text.
        if (infoWindow == null) {
            infoWindow = LayoutInflater.from(this).inflate(R.layout.amap_info_window, null);
        }
        render(marker, infoWindow);
        return infoWindow;
    }

    private void render(Marker marker, View view) {
        TextView addressTextView = view.findViewById(R.id.info_window_title);
        addressTextView.setText(marker.getTitle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bundle is kept in a field as well, and mapView.onCreate below receives the same
        // bundle to restore the map.
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);
        sharedPreferences = getSharedPreferences("permission", MODE_PRIVATE);

        // initFind must run first because it looks up mapView, and mapView.onCreate must come
        // before initData, whose mapInit calls getMap and whose area reply clears the map.
        initFind();
        mapView.onCreate(savedInstanceState);
        initView();
        initData();
    }

    // 初始化定位、地图和区域列表
    private void initData() {

        // Registers the fix listener on the LocationManager instance; onDestroy removes it again.
        LocationManager.getInstance(getApplicationContext()).addListener(mLocationListener);
        LocationManager.getInstance(getApplicationContext()).startLocation();
        // mapInit(null) obtains the map and sets its listeners without moving the camera; it runs
        // before the area request so the reply's aMap.clear finds a map.
        mapInit(null);
        searchEditFunchtion("");
    }

    private void initFind() {
        typeIntent = getIntent().getIntExtra("typeIntent", 0);

        extra = getIntent().getStringExtra("extra");
        closeOrPut = findViewById(R.id.close_or_put);
        searchText = findViewById(R.id.search_text);
        backClose = findViewById(R.id.back_close);
        addressRecycler = findViewById(R.id.address_recycler);
        mapView = findViewById(R.id.map_view);
        stateText = findViewById(R.id.state_text);
        stateImage = findViewById(R.id.state_image);
        searchEdit = findViewById(R.id.search_edit);
        searchLinear = findViewById(R.id.search_linear);
        searchTitle = findViewById(R.id.search_title);
        cancelSearch = findViewById(R.id.cancel_search);

        backClose.setOnClickListener(this);
        closeOrPut.setOnClickListener(this);
        searchText.setOnClickListener(this);
        cancelSearch.setOnClickListener(this);
    }

    private void initView() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit starts a new POI keyword search for the whole text, first page with
                // 20 results, empty type and city; results go to onPoiSearched. An AMapException
                // from the constructor is rethrown unchecked.
                PoiSearch.Query query = new PoiSearch.Query(editable.toString(), "", "");
                query.setPageSize(20);
                query.setPageNum(0);
                PoiSearch poiSearch = null;
                try {
                    poiSearch = new PoiSearch(ChooseAddressActivity.this, query);
                } catch (AMapException e) {
                    throw new RuntimeException(e);
                }
                poiSearch.setOnPoiSearchListener(ChooseAddressActivity.this);
                poiSearch.searchPOIAsyn();
                // The area list is also reloaded, filtered by the typed text; an emptied box sends
                // an empty name.
                searchEditFunchtion(editable.toString());
            }
        });
    }

    private void searchEditFunchtion(String areaName) {
        // Sends the name filter with the current coordinates as decimal strings, for example "0.0"
        // before any fix, and an empty fourth argument. Failures are ignored, so markers and list
        // stay as they were.
        AddressApi.addressAreaList(areaName, "" + latitude, "" + longitude, "", new ApiCallbackV2<List<AddressAreaListData>>() {
            @Override
            public void onFailure(IOException e) {
            }

            @Override
            public void onResponse(ApiResponseV2<List<AddressAreaListData>> apiResponse) {

                // Each response replaces the markers with one per area. A latitude or longitude
                // that isn't numeric throws NumberFormatException from parseDouble.
                aMap.clear();
                for (int i = 0; i < apiResponse.getData().size(); i++) {

                    LatLng storeData = new LatLng(Double.parseDouble(apiResponse.getData().get(i).getLatitude()), Double.parseDouble(apiResponse.getData().get(i).getLongitude()));

                    drawLatLng(storeData, apiResponse.getData().get(i).getAreaName());

                }

                // A fresh layout manager and adapter are installed on every reply, replacing the
                // previous list.
                addressRecycler.setLayoutManager(new LinearLayoutManager(ChooseAddressActivity.this));
                ChooseAddressAdapter chooseAddressAdapter = new ChooseAddressAdapter(ChooseAddressActivity.this, apiResponse.getData());
                chooseAddressAdapter.setOnItmeClickListener(position -> {
                    // Every click records that an address was chosen, whatever typeIntent is.
                    SpSaveData.saveChooseAddress(ChooseAddressActivity.this, 1);
                    // Cases 1 and 2 do the same: store the area id and name, then return the area
                    // name, numeric id and the current coordinates as strings with result code
                    // 333, and close.
                    if (typeIntent == 1) {
                        SpSaveData spSaveData = new SpSaveData();
                        spSaveData.setAreaId_Name(ChooseAddressActivity.this, apiResponse.getData().get(position).getId() + "", apiResponse.getData().get(position).getAreaName());
                        spSaveData.setAreaId(ChooseAddressActivity.this, apiResponse.getData().get(position).getId() + "");

                        Intent intent = new Intent();
                        intent.putExtra("areaName", apiResponse.getData().get(position).getAreaName());
                        intent.putExtra("areaid", apiResponse.getData().get(position).getId());
                        intent.putExtra("latitude", latitude + "");
                        intent.putExtra("longitude", longitude + "");
                        setResult(333, intent);
                        finish();
                    } else if (typeIntent == 2) {
                        SpSaveData spSaveData = new SpSaveData();
                        spSaveData.setAreaId_Name(ChooseAddressActivity.this, apiResponse.getData().get(position).getId() + "", apiResponse.getData().get(position).getAreaName());
                        spSaveData.setAreaId(ChooseAddressActivity.this, apiResponse.getData().get(position).getId() + "");

                        Intent intent = new Intent();
                        intent.putExtra("areaName", apiResponse.getData().get(position).getAreaName());
                        intent.putExtra("areaid", apiResponse.getData().get(position).getId());
                        intent.putExtra("latitude", latitude + "");
                        intent.putExtra("longitude", longitude + "");
                        setResult(333, intent);
                        finish();
                    } else if (typeIntent == 3) {

                        // Case 3 stores nothing about the area and forwards only the extra string
                        // to the goods list.
                        Intent intent = new Intent(ChooseAddressActivity.this, ListGoodsActivity.class);
                        intent.putExtra("extra", extra);
                        startActivity(intent);
                        finish();
                    }
                });

                addressRecycler.setAdapter(chooseAddressAdapter);
            }
        });
    }

    /**
     * With a fix it moves the location marker and animates the camera to it at zoom 17; without
     * one it only configures the map. The camera listener is set again on each call: it moves the
     * marker while the camera moves and, once it stops, starts a reverse geocode of the centre.
     */
    private void mapInit(AMapLocation amapLocation) {
        // mapInit runs from initData and from every location callback. The map object is fetched
        // only once.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false); //地图放大缩小按钮借口
        uiSettings.setCompassEnabled(false); //指南针
        uiSettings.setLogoPosition(2);
        aMap.setInfoWindowAdapter(this); // 弹窗提示
        aMap.setOnMapClickListener(this);
        if (amapLocation != null) {
            LatLng latLon = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
            moveMarker(latLon);
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLon, 17));
        }

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                moveMarker(cameraPosition.target);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                try {
                    regeocodeSearch(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude));
                } catch (AMapException e) {
                    throw new RuntimeException(e);
                }
                moveMarker(cameraPosition.target);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_or_put:
                // The toggle reads its own label: "收起地图" (collapse map) hides the map and shows
                // the down arrow, "展开地图" (expand map) shows it with the up arrow; any other label
                // does nothing.
                if (stateText.getText().toString().equals("收起地图")) {
                    stateText.setText("展开地图");
                    mapView.setVisibility(View.GONE);
                    stateImage.setImageDrawable(getResources().getDrawable(R.mipmap.down_image));
                } else if (stateText.getText().toString().equals("展开地图")) {
                    stateText.setText("收起地图");
                    mapView.setVisibility(View.VISIBLE);
                    stateImage.setImageDrawable(getResources().getDrawable(R.mipmap.up_image));
                }
                break;
            case R.id.search_text:
                // Opening search swaps the search hint and title for the input row, sliding the
                // row in and the hint out.
                searchLinear.setVisibility(View.VISIBLE);
                searchText.setVisibility(View.GONE);
                searchTitle.setVisibility(View.GONE);
                searchLinear.setAnimation(AnimationUtils.makeInAnimation(this, false));  //进入动画
                searchText.setAnimation(AnimationUtils.makeOutAnimation(this, false));
                break;
            case R.id.cancel_search:
                // Cancelling restores the hint and title and reloads the unfiltered area list; the
                // typed text stays in the box.
                searchLinear.setVisibility(View.GONE);
                searchText.setVisibility(View.VISIBLE);
                searchTitle.setVisibility(View.VISIBLE);
                searchText.setAnimation(AnimationUtils.makeInAnimation(this, false));  //进入动画
                searchLinear.setAnimation(AnimationUtils.makeOutAnimation(this, false));
                searchEditFunchtion("");
                break;
            case R.id.back_close:
                finish();
                break;
        }
    }

    // 定位蓝点
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {

    }

    /**
     * Like activate, this does nothing.
     */
    @Override
    public void deactivate() {

    }

    /**
     * 移动Marker到指定位置
     */
    private void moveMarker(LatLng target) {
        // Does nothing while locationMarker is null.
        if (locationMarker != null) {
            locationMarker.setPosition(target);
        }
    }

    /**
     * Not asked for content here, since getInfoWindow always returns a view.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }


    /**
     * Each call creates its own GeocodeSearch and asks asynchronously for the address within 100
     * metres of the point in AMap coordinates; isRegeocodeSearching stays true until the result
     * callback clears it.
     */
    private void regeocodeSearch(LatLonPoint target) throws AMapException {
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        isRegeocodeSearching = true;
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                isRegeocodeSearching = false;
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

            }
        });
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(target, 100, GeocodeSearch.AMAP);

        geocodeSearch.getFromLocationAsyn(regeocodeQuery);
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Permission is checked on every resume, so a grant made while away takes effect on
        // return.
        requestLocation(100);
    }

    private void requestLocation(int code) {

        // With fine location granted, location starts and initData runs again, re-registering the
        // listener and reloading the list; if permission is neither granted nor recorded as
        // denied, the three location permissions are requested with the given code; otherwise
        // nothing happens.
        if (PermissionUtils.hasPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationManager.getInstance(this).startLocation();
            try {
                initData();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else if (!PermissionUtils.hasPermissionDenied(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
            }, code);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] results) {
        // Only request code 100 is handled, and only results[0], which belongs to
        // ACCESS_COARSE_LOCATION as the first permission requested, decides whether location
        // starts and initData runs.
        if (requestCode == 100) {
            if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                LocationManager.getInstance(this).startLocation();
                try {
                    initData();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map's state goes into the same bundle that onCreate later passes to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Removing the listener stops the LocationManager instance from calling back into this
        // finished activity.
        LocationManager.getInstance(getApplicationContext()).removeListener(mLocationListener);
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * Both status-bar hooks answer false for this screen.
     */
    @Override
    protected boolean shouldMakeStatusBarContentBlack() {
        return false;
    }

    @Override
    protected boolean shouldMakeStatusBarView() {
        return false;
    }
}
