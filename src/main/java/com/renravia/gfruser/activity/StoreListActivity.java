/*
 * Finds stores near the user's position, or matching the search text, and shows them both as map
 * markers and as a list. A location fix from the shared location manager, or an edit in the search
 * box, leads to searchStore. Each reply clears the map, moves the camera, draws one marker per
 * store and rebuilds the list adapter. The map view has to receive the activity's create, resume,
 * pause, save and destroy calls to work. The location listener is added in initData and removed in
 * onDestroy, and picking a store saves its id and opens the fetch-selector screen.
 */
package com.renravia.gfruser.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.renravia.gfruser.R;
import com.renravia.gfruser.adapter.StoreRecyclerViewAdapter;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.StoreApi;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.base.LocationManager;
import com.renravia.gfruser.bean.StoreItem;
import com.renravia.gfruser.dialog.MyDialog;
import com.renravia.gfruser.model.SpSaveData;
import com.renravia.gfruser.utils.PermissionUtils;

import java.io.IOException;
import java.util.List;

/**
 * Implements the map's info-window callbacks, so a marker's popup can be a custom view that shows
 * the marker title.
 */
public class StoreListActivity extends BaseActivity implements AMap.InfoWindowAdapter {

    private RecyclerView rvStore;
    private MapView mapView;
    private EditText etSearch;
    private TextView tvMapSwitch;
    private ImageView ivMapSwitch;
    /**
     * Last known coordinates, sent as strings with every store search. Both start at 0.0 until a
     * fix arrives.
     */
    private double longitude;
    private double latitude;
    /**
     * Inflated the first time getInfoWindow asks for it, then reused for every marker after that.
     */
    private View infoWindow;
    /**
     * Read from the launching intent in initData. It defaults to 0 when the extra is absent.
     */
    private int typeIntent;
    private String extra;
    /**
     * The state this activity was created with, which the map's onCreate restores.
     */
    private Bundle savedInstanceState;

    /**
     * Starts the screen without extras, so initData reads typeIntent as 0 and extra as null.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, StoreListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Every location fix overwrites the stored coordinates and reruns the search for the text in
     * the search box. Each reply then replaces the markers.
     */
    public LocationManager.OnLocationChangedListener mLocationListener = new LocationManager.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            latitude = aMapLocation.getLatitude();
            longitude = aMapLocation.getLongitude();
            searchStore(etSearch.getText().toString());
        }
    };

    /**
     * Inflates the marker layout with mapView as parent only for its layout parameters, since
     * attachToRoot is false. It turns that view into a bitmap icon and adds a draggable marker
     * whose title is the given text, which render later shows.
     */
    private void drawMarker(LatLng latLng, String tital) {
        View marker = LayoutInflater.from(this).inflate(R.layout.marker_runningman, mapView, false);
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromView(marker))
                .position(latLng)
                .title(tital)
                .draggable(true)
                .visible(true);
        mapView.getMap().addMarker(markerOptions);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Because one view is reused, each opened info window overwrites the previous title before
        // it appears.
        if (infoWindow == null) {
            infoWindow = LayoutInflater.from(this).inflate(R.layout.amap_info_window, null);
        }
        render(marker, infoWindow);
        return infoWindow;
    }

    /**
     * Returns null for the contents, so the window comes only from the view that getInfoWindow
     * supplies.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * 自定义infoWindow窗口
     */
    private void render(Marker marker, View view) {

        // Fills only the title into the reused view; the rest of the layout stays as inflated.
        TextView infoWindowTitle = view.findViewById(R.id.info_window_title);
        infoWindowTitle.setText(marker.getTitle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_store_list);
        initView();
        // The map gets onCreate after initView has found it and before initData's searches and
        // listener start using getMap.
        mapView.onCreate(savedInstanceState);
        initListener();
        initData();
    }

    private void initView() {
        rvStore = findViewById(R.id.address_recycler);
        mapView = findViewById(R.id.map_view);
        tvMapSwitch = findViewById(R.id.state_text);
        ivMapSwitch = findViewById(R.id.state_image);
        etSearch = findViewById(R.id.search_edit);
    }

    private void initListener() {
        findViewById(R.id.back_close).setOnClickListener(v -> finish());
        findViewById(R.id.close_or_put).setOnClickListener(v -> {
            // The caption itself holds the state: the current text decides whether to hide or show
            // the map, and each branch swaps in the other caption and arrow icon. A caption that
            // matches neither text changes nothing.
            if (tvMapSwitch.getText().toString().equals("收起地图")) {
                tvMapSwitch.setText("展开地图");
                mapView.setVisibility(View.GONE);
                ivMapSwitch.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.down_image, null));
            } else if (tvMapSwitch.getText().toString().equals("展开地图")) {
                tvMapSwitch.setText("收起地图");
                mapView.setVisibility(View.VISIBLE);
                ivMapSwitch.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.up_image, null));
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString();
                searchStore(name);
            }
        });
    }

    private void initData() {
        // Runs from onCreate and again from requestLocation. It reads the launch extras, then
        // either feeds a cached fix straight to the listener or starts locating, so the listener
        // runs once a fix comes.
        typeIntent = getIntent().getIntExtra("typeIntent", 0);
        extra = getIntent().getStringExtra("extra");
        AMapLocation location = LocationManager.getInstance(getApplicationContext()).getLocation();
        if (location != null) {
            mLocationListener.onLocationChanged(location);
        } else {
            LocationManager.getInstance(getApplicationContext()).startLocation();
        }
        LocationManager.getInstance(getApplicationContext()).addListener(mLocationListener);
        // This search runs even with no fix yet, using whatever latitude and longitude are stored,
        // which start at 0.0; it keeps a term already typed in the search box.
        searchStore(etSearch.getText().toString());
    }

    private void searchStore(String name) {
        // Coordinates go as decimal strings, so 31.2 becomes "31.2". The handler returns early
        // only on null data: an empty list still clears the markers and installs an empty list,
        // while null data leaves both as they were.
        StoreApi.storeList(name, latitude+"", longitude+"", new ApiCallbackV2<List<StoreItem>>() {
            @Override
            public void onResponse(ApiResponseV2<List<StoreItem>> apiResponse) {
                if (apiResponse.getData() == null) return;
                mapView.getMap().clear();
                if (apiResponse.getData().size() > 0) {
                    // The camera centres on the first store returned, not on the user, on every
                    // non-empty reply.
                    mapInit(new LocationManager.Location(Double.parseDouble(apiResponse.getData().get(0).getLatitude()), Double.parseDouble(apiResponse.getData().get(0).getLongitude())));
                }
                for (int i = 0; i < apiResponse.getData().size(); i++) {
                    // Each store's latitude and longitude arrive as strings and are parsed here;
                    // text that is not a number makes Double.parseDouble throw
                    // NumberFormatException.
                    LatLng latLng = new LatLng(Double.parseDouble(apiResponse.getData().get(i).getLatitude()), Double.parseDouble(apiResponse.getData().get(i).getLongitude()));
                    drawMarker(latLng, apiResponse.getData().get(i).getAreaName());
                }

                // A new layout manager and adapter are set on every reply, so the list is replaced
                // rather than updated in place.
                rvStore.setLayoutManager(new LinearLayoutManager(StoreListActivity.this));
                StoreRecyclerViewAdapter adapter = new StoreRecyclerViewAdapter(StoreListActivity.this, apiResponse.getData());
                rvStore.setAdapter(adapter);
                // Tapping a row and tapping the order button do the same thing: save the chosen
                // store id through SpSaveData and open the fetch selector.
                adapter.setOnItemClickListener(item -> {
                    SpSaveData.setStoreId(StoreListActivity.this, item.getId());
                    StoreFetchSelectorActivity.start(StoreListActivity.this);
                });
                // Without CALL_PHONE, a tap only asks for the permission with request code 1.
                // onRequestPermissionsResult here handles only code 100, so the call happens on a
                // later tap once the permission is granted.
                adapter.setOnDialPhoneListener(phone -> {
                    if (ContextCompat.checkSelfPermission(StoreListActivity.this,
                            android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(StoreListActivity.this,
                                new String[]{android.Manifest.permission.CALL_PHONE},
                                1);
                    } else {
                        call(phone);
                    }
                });
                adapter.setOnPlaceOrderClickListener(item -> {
                    SpSaveData.setStoreId(StoreListActivity.this, item.getId());
                    StoreFetchSelectorActivity.start(StoreListActivity.this);
                });

            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    private void call(String phone) {
        // ACTION_CALL places the call directly instead of opening the dialer, which is why
        // CALL_PHONE is checked before this runs.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Hides the zoom buttons and the compass and sets the logo position. When it is given a
     * location, it animates the camera there at zoom level 17.
     */
    private void mapInit(LocationManager.Location location) {
        UiSettings uiSettings = mapView.getMap().getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setLogoPosition(2);

        if (location != null) {
            LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
            mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(center, 17));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Checks location permission on every resume, using request code 100, which
        // onRequestPermissionsResult expects.
        requestLocation(100);
    }

    /**
     * When permission is granted, it starts locating and reruns initData. Otherwise the explaining
     * dialog appears only when the system reports that no rationale is due, as on the first
     * request or after the user chose not to be asked again. When a rationale is due, nothing is
     * shown.
     */
    private void requestLocation(int requestCode) {
        boolean hasPermissionGranted = PermissionUtils.hasPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasPermissionGranted) {
            LocationManager.getInstance(this).startLocation();
            try {
                initData();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The dialog's button asks for coarse, fine and extra-command location permissions
            // together, and the answer comes back with the passed request code.
            MyDialog.showGeneralTipDialog(getLayoutInflater(), this, "申请开启位置权限，以便帮助展示附近的门店及下单", v -> requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS}, requestCode));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result decides the outcome, and that result is coarse location, because
        // coarse comes first in the requested array.
        if (requestCode == 100) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Removing the listener stops later fixes from running searches against this activity's
        // views after it is gone.
        LocationManager.getInstance(getApplicationContext()).removeListener(mLocationListener);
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
