/*
 * Runs the app's home screen. On creation it puts the privacy-dependent SDK setup behind a policy
 * agreement and loads the home index (area and banners) from HomeApi. It then registers for
 * location fixes, and each fix reloads the index and the nearby area with coordinates. Once an
 * area id is known, initDeliveryList fetches three things: the delivery categories shown in a
 * two-column grid, the first advertisement, and the live rooms, which it stores in static fields
 * of AdvertisementApi and LiveApi. The current area is kept in the areaId field, mirrored into
 * SpSaveData preferences, and read back on each resume. While the screen is resumed, an ExoPlayer
 * plays the first live room's stream and a Timer polls that room's barrage every five seconds,
 * feeding unseen messages to the danmaku view.
 */
package com.renravia.gfruser.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.bu_ish.utils.TipToast;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.renravia.gfruser.R;
import com.renravia.gfruser.activity.ChooseAddressActivity;
import com.renravia.gfruser.activity.ListGoodsActivity;
import com.renravia.gfruser.activity.LiveActivity;
import com.renravia.gfruser.activity.LoginActivity;
import com.renravia.gfruser.activity.ScanCodeActivity;
import com.renravia.gfruser.activity.StoreListActivity;
import com.renravia.gfruser.adapter.OrderMealAdapter;
import com.renravia.gfruser.api.AddressApi;
import com.renravia.gfruser.api.AdvertisementApi;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.HomeApi;
import com.renravia.gfruser.api.LiveApi;
import com.renravia.gfruser.api.OrderApi;
import com.renravia.gfruser.base.BaseFragment;
import com.renravia.gfruser.base.LocationManager;
import com.renravia.gfruser.bean.AddressAreaListData;
import com.renravia.gfruser.bean.AdvertisementBean;
import com.renravia.gfruser.bean.AreaIdAreaName;
import com.renravia.gfruser.bean.Danmu;
import com.renravia.gfruser.bean.GetDeliveryTimeListBean;
import com.renravia.gfruser.bean.HomeIndexData;
import com.renravia.gfruser.bean.LiveRoom;
import com.renravia.gfruser.custom_view.HomeBanner;
import com.renravia.gfruser.custom_view.RefreshLayout;
import com.renravia.gfruser.custom_view.ShadowViewCard;
import com.renravia.gfruser.dialog.DialogUpdate;
import com.renravia.gfruser.dialog.MyDialog;
import com.renravia.gfruser.dialog.PolicyAgreementDeclineConfirmDialog;
import com.renravia.gfruser.dialog.PolicyAgreementDialog;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.model.SpSaveData;
import com.renravia.gfruser.model.User;
import com.renravia.gfruser.utils.GlideImageLoader;
import com.renravia.gfruser.utils.GlideImageManager;
import com.renravia.gfruser.utils.PermissionUtils;
import com.renravia.gfruser.utils.UpdateManager;
import com.renravia.gfruser.utils.UrlUtils;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.util.IOUtils;

/**
 * onCreateView must run before onResume, because onResume reads locationName, bottomBack and
 * playerView. These exist only after initView has looked them up.
 */
public class HomeFragment extends BaseFragment {

    private ShadowViewCard merchantGoodsShadow;
    private LinearLayout addAddress;
    private TextView locationName;
    private HomeBanner homeBanner;
    private Banner activityBanner;
    private RefreshLayout refreshLayout;
    /**
     * Degrees from the last location fix, or 0 before any fix. Requests send them as decimal text.
     */
    double longitude;
    double latitude;
    private RelativeLayout bottomBack;
    private View view;
    private TextView homeLogin;
    private View homeBackColor;
    private ImageView scan;
    private RecyclerView orderMealRecycler;
    /**
     * Starts empty and is replaced by a new list on each delivery-time response. goodsOrAddress
     * and storeList scan it, so category taps do nothing before the first response.
     */
    private List<GetDeliveryTimeListBean> deliveryTimeListBeanList = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    DialogUpdate dialogUpdate;
    /**
     * Sent as decimal text to the order, advertisement and live requests. It stays 0 until an
     * index response, an address result, a location lookup or the stored preference gives it a
     * value, so a request made before then sends "0".
     */
    private int areaId;
    /**
     * The category chosen by the most recent tap. goodsOrAddress, storeList and the grid's item
     * listener overwrite it before its time is saved.
     */
    GetDeliveryTimeListBean getDeliveryTimeListBean;
    private FrameLayout flLiveRoom1;
    private FrameLayout flLiveRoom2;
    private FrameLayout flLiveRoom3;
    private TextView tvLiveRoom1Status;
    private TextView tvLiveRoom2Status;
    private TextView tvLiveRoom3Status;
    private ImageView ivCover;
    private ImageView ivLiveRoom2;
    private ImageView ivLiveRoom3;
    /**
     * Shows the ExoPlayer built in initView with its controller hidden. onResume, onPause and
     * onDestroy drive playback through its player.
     */
    PlayerView playerView;

    /**
     * Handles one location fix per start. Location is stopped at once, so a later fix comes only
     * after requestLocation or a granted permission starts it again.
     */
    public LocationManager.OnLocationChangedListener mLocationListener = new LocationManager.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            latitude = aMapLocation.getLatitude();
            longitude = aMapLocation.getLongitude();
            LocationManager.getInstance(getContext()).stopLocation();

            // Coordinates go to initData as text, for example 31.2 becomes "31.2". initAddress
            // gets the raw doubles.
            initData("" + latitude, "" + longitude);
            initAddress(latitude, longitude);
        }
    };

    /**
     * Asks AddressApi which areas lie near the coordinates and uses only the first entry of the
     * reply. An area already saved in preferences takes priority over the nearest one.
     */
    private void initAddress(double latitude,double longitude){
        SpSaveData spSaveData = new SpSaveData();
        AddressApi.addressAreaList("", "" + latitude, "" + longitude, "", new ApiCallbackV2<List<AddressAreaListData>>() {
            @Override
            public void onResponse(ApiResponseV2<List<AddressAreaListData>> apiResponse) {
                // An empty or missing area list, or a reply for a screen already closed, leaves
                // the current area, label and delivery list as they are.
                if(getContext()==null||apiResponse.getData()==null||apiResponse.getData().size()==0)return;
                // An empty stored id means no area has been chosen yet. For a reply whose first
                // entry has id 12, areaId becomes 12 and "12" is saved under both preference keys.
                if(spSaveData.getAreaId_Name(getContext()).getAddAreaId().equals("")){
                    locationName.setText(apiResponse.getData().get(0).getAreaName());
                    areaId = apiResponse.getData().get(0).getId();
                    spSaveData.setAreaId_Name(getContext(),""+apiResponse.getData().get(0).getId(),apiResponse.getData().get(0).getAreaName());
                    spSaveData.setAreaId(getContext(),""+apiResponse.getData().get(0).getId());
                }else {
                    locationName.setText(spSaveData.getAreaId_Name(getContext()).getAddAreaName());
                    // Relies on the stored id being decimal text. This file only writes it from an
                    // int, for example "12" parses back to 12.
                    areaId = Integer.parseInt(spSaveData.getAreaId_Name(getContext()).getAddAreaId());
                }
                // Reloads the categories, advertisement and live rooms for the area just settled
                // on.
                initDeliveryList();
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }
    /**
     * The order of steps matters. initView must come first because initListener attaches handlers
     * to the frames it looks up. The preference field must be set before the agreement dialog,
     * whose accept handler writes to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        initView();
        initListener();
        sharedPreferences = getContext().getSharedPreferences("isTip", Context.MODE_PRIVATE);
        // "1" means the policy was accepted earlier. A missing key reads as "0", so a first launch
        // always shows the dialog.
        String isTip_Show = sharedPreferences.getString("isTipShow", "0");
        if (!isTip_Show.equals("1")) {
            showPolicyAgreementDialog();
        } else {
            initPrivacyRelatedFunction();
        }

        initRefresh();
        // The first load has no coordinates, so the server gets only the stored area id, or an
        // empty one if none was saved.
        initData("", "");

        // Only registers for fixes. Location is started by requestLocation or by a granted
        // permission result.
        LocationManager.getInstance(getContext()).addListener(mLocationListener);
        return view;
    }

    /**
     * Runs only after the policy was accepted, either at startup or from the dialog. Crash
     * reporting and the AMap consent flags are set before LocationManager.getInstance, so any
     * location client that call builds comes after consent.
     */
    private void initPrivacyRelatedFunction() {
        CrashReport.initCrashReport(getContext(), "YOUR_BUGLY_APP_ID", true);
        AMapLocationClient.updatePrivacyShow(getContext(), true, true);
        AMapLocationClient.updatePrivacyAgree(getContext(), true);
        LocationManager.getInstance(getContext());
    }

    /**
     * Position 1 is accept and position 0 is decline. Declining dismisses this dialog and opens
     * the confirmation dialog, which can bring this one back.
     */
    public void showPolicyAgreementDialog() {
        PolicyAgreementDialog policyAgreementDialog = new PolicyAgreementDialog(getContext());
        policyAgreementDialog.show();
        policyAgreementDialog.setOnItemClickListener(position -> {
            if (position == 1) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("isTipShow", "1");
                // commit writes the flag synchronously, so it is stored before the SDKs start up.
                edit.commit();
                initPrivacyRelatedFunction();
            } else if (position == 0) {
                policyAgreementDialog.dismiss();
                showPolicyAgreementDeclineConfirmDialog();
            }
        });
    }

    /**
     * Loops with showPolicyAgreementDialog until the user either accepts or confirms the refusal.
     * Position 0 ends the whole process and position 1 reopens the agreement.
     */
    public void showPolicyAgreementDeclineConfirmDialog() {
        PolicyAgreementDeclineConfirmDialog policyAgreementDeclineConfirmDialog = new PolicyAgreementDeclineConfirmDialog(getContext());
        policyAgreementDeclineConfirmDialog.setOnItemClickListener(position -> {
            if (position == 0) {
                // 退出APP
                System.exit(0);
            } else if (position == 1) {
                policyAgreementDeclineConfirmDialog.dismiss();
                showPolicyAgreementDialog();
            }
        });
        policyAgreementDeclineConfirmDialog.show();
    }

    /**
     * finishRefresh(3000) caps the spinner at three seconds. A successful initData response also
     * ends it early. Request code 100 ties the permission result back to
     * onRequestPermissionsResult. Loading more does nothing.
     */
    private void initRefresh() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                refreshLayout.finishRefresh(3000);

                requestLocation(100);
            }

            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {

            }
        });
    }

    /**
     * Both arguments are decimal text, or empty when there are no coordinates. The area id comes
     * from preferences, or is empty if none is stored. A reply with data overwrites areaId and the
     * stored area with the server's choice, then restarts the banners and reloads the delivery
     * list. A failure leaves the refresh spinner to its timeout.
     */
    private void initData(String latitude, String longitude) {
        AreaIdAreaName areaIdAreaName = new SpSaveData().getAreaId_Name(locationName.getContext());

        HomeApi.homeIndex("" + latitude, "" + longitude, areaIdAreaName != null ? areaIdAreaName.getAddAreaId() : "", new ApiCallbackV2<HomeIndexData>() {
            @Override
            public void onResponse(ApiResponseV2<HomeIndexData> apiResponse) {
                // A reply that lands after the screen closed is dropped.
                if (getContext() == null) return;
                // Ends both indicators on every reply that reaches here, even one without data.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                if (apiResponse.getData() != null) {
                    SpSaveData spSaveData = new SpSaveData();
                    locationName.setText(apiResponse.getData().getAreaName());
                    areaId = apiResponse.getData().getAreaId();
                    spSaveData.setAreaId_Name(locationName.getContext(), "" + apiResponse.getData().getAreaId(), apiResponse.getData().getAreaName());
                    spSaveData.setAreaId(locationName.getContext(), "" + apiResponse.getData().getAreaId());
                    bannerStart(apiResponse);
                    initDeliveryList();
                }
            }

            @Override
            public void onFailure(IOException e) {
            }

        });


    }

    /**
     * Builds image URLs for the top and bottom banners. An entry containing "http" anywhere is
     * kept as it is; any other entry is treated as a path and prefixed with UrlUtils.IMAGE_API.
     * For example "img/a.jpg" becomes IMAGE_API plus "img/a.jpg". The top list is read without a
     * null check; the bottom list may be null.
     */
    private void bannerStart(ApiResponseV2<HomeIndexData> apiResponse) {
        List<String> stringList = new ArrayList<>();
        for (int i = 0; i < apiResponse.getData().getBannerUrl().size(); i++) {
            if (apiResponse.getData().getBannerUrl().get(i).indexOf("https") == -1 && apiResponse.getData().getBannerUrl().get(i).indexOf("http") == -1) {
                stringList.add(UrlUtils.IMAGE_API + apiResponse.getData().getBannerUrl().get(i));
            } else {
                stringList.add(apiResponse.getData().getBannerUrl().get(i));
            }
        }
        GlideImageLoader glideImageLoader = new GlideImageLoader();
        homeBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        homeBanner.setImageLoader(glideImageLoader);
        homeBanner.setBannerAnimation(Transformer.Default);
        homeBanner.setDelayTime(3000);
        homeBanner.isAutoPlay(true);
        homeBanner.setIndicatorGravity(BannerConfig.CENTER);
        // An empty URL list does not restart the banner, so it keeps the images it already had.
        if (stringList.size() > 0) {
            homeBanner.setImages(stringList).start();
        }

        List<String> list = new ArrayList<>();
        //活动
        if (apiResponse.getData().getBottomBannerUrl() != null) {
            for (int i = 0; i < apiResponse.getData().getBottomBannerUrl().size(); i++) {
                if (apiResponse.getData().getBottomBannerUrl().get(i).contains("https") || apiResponse.getData().getBottomBannerUrl().get(i).contains("http")) {
                    list.add(apiResponse.getData().getBottomBannerUrl().get(i));
                } else {
                    list.add(UrlUtils.IMAGE_API + apiResponse.getData().getBottomBannerUrl().get(i));
                }
            }

            activityBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
            activityBanner.setImageLoader(glideImageLoader);
            activityBanner.setBannerAnimation(Transformer.Default);
            activityBanner.setDelayTime(3000);
            activityBanner.isAutoPlay(true);
            activityBanner.setIndicatorGravity(BannerConfig.CENTER);
            if (list.size() > 0) {
                activityBanner.setImages(list).start();
            }
        }

    }

    /**
     * With fine location already granted, this starts location directly. Otherwise the explanation
     * dialog appears only while the stored flag is false. If the flag is set and permission is
     * still denied, nothing happens and the refresh ends by its timeout.
     */
    private void requestLocation(int requestCode) {
        SharedPreferences sp = getContext().getSharedPreferences("permission", Context.MODE_PRIVATE);
        // Once the explanation dialog has been confirmed, this flag stays true. Later refreshes
        // then start location if the permission was granted, and never show the dialog again.
        boolean isLocationRequestShown = sp.getBoolean("isLocationRequestShown", false);
        if (PermissionUtils.hasPermissionGranted(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationManager.getInstance(getContext()).startLocation();
        } else if (!isLocationRequestShown) {
            String content = "申请开启位置权限，以便帮助展示附近的门店及下单";
            MyDialog.showGeneralTipDialog(getLayoutInflater(), getContext(), content, (v) -> {
                // Request codes 100 and 200 have branches in onRequestPermissionsResult, and this
                // call passes through whatever code the caller chose.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS}, requestCode);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("isLocationRequestShown", true);
                editor.commit();
            });
        }
    }

    /**
     * Only the first grant result is checked for code 100. In requestLocation's array that is
     * coarse location. Camera requests use code 1, which has no branch here, so after granting the
     * camera the user taps scan again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 申请定位权限结果
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LocationManager.getInstance(getContext()).startLocation();
            } else {
                // A refusal is recorded as a formatted timestamp, then the index is reloaded
                // without coordinates. The pattern gives year-month-day, the weekday name and
                // 24-hour time.
                SharedPreferences sp = getContext().getSharedPreferences("saveTime", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("time", String.valueOf(DateFormat.format("yyyy-MM-dd EEEE HH:mm:ss", System.currentTimeMillis())));
                editor.apply();
                initData("", "");
            }
        } else if (requestCode == 200)  /* 申请安装包权限的结果 */ {
            // Permission granted lets UpdateManager go on with the install; a refusal closes the
            // update dialog instead.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UpdateManager.getUpdateManager(getContext()).installApk();
            } else {
                dialogUpdate.dismiss();
            }
        }
    }

    /**
     * Looks up every view and wires its clicks, sets up the player, and configures and prepares
     * the danmaku view. It must finish before initListener and before any network reply touches
     * these fields.
     */
    private void initView() {
        addAddress = view.findViewById(R.id.add_address);
        addAddress.setOnClickListener(v -> {
            Intent intent=new Intent(getContext(), ChooseAddressActivity.class);
            intent.putExtra("type",2);
            intent.putExtra("typeIntent",1);
            // Request code 333 is matched, together with result code 333, in onActivityResult.
            startActivityForResult(intent, 333);
        });
        locationName = view.findViewById(R.id.location_name);
        refreshLayout = view.findViewById(R.id.refresh_data);
        homeBanner = view.findViewById(R.id.home_banner);
        activityBanner = view.findViewById(R.id.activity_banner);
        bottomBack = view.findViewById(R.id.bottom_back);
        homeLogin = view.findViewById(R.id.home_login);
        homeLogin.setOnClickListener(v -> {
            LoginActivity.startActivity(getContext());
        });
        homeBackColor = view.findViewById(R.id.home_back_color);
        merchantGoodsShadow = view.findViewById(R.id.merchant_goods_shadow);
        scan = view.findViewById(R.id.scan);
        scan.setOnClickListener(v -> {
            // Scanning needs a logged-in user first and then camera permission. Each missing step
            // opens its own screen or dialog and stops the click.
            if (!UserManager.getInstance().hasLogin()) {
                LoginActivity.startActivity(getContext());
                return;
            }
            if (!PermissionUtils.hasPermissionGranted(getContext(), Manifest.permission.CAMERA)) {
                String content = "申请相机使用权限，以便扫描取餐码及门店桌台号码";
                MyDialog.showGeneralTipDialog(getLayoutInflater(), getContext(), content, (view) -> {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                });
                return;
            }
            startActivity(new Intent(getContext(), ScanCodeActivity.class));
        });
        orderMealRecycler = view.findViewById(R.id.order_meal_recycler);
        // The home background tint is drawn at 40% opacity.
        homeBackColor.setAlpha(0.4f);
        // The bottom login bar appears only for a logged-out user. onResume repeats this check
        // after a login elsewhere.
        if (UserManager.getInstance().hasLogin()) {
            bottomBack.setVisibility(View.GONE);
        } else {
            bottomBack.setVisibility(View.VISIBLE);
        }
        //点击明天午餐
        view.findViewById(R.id.card_view_tomorrow).setOnClickListener(v -> {
            goodsOrAddress("明天午餐");
        });
        //点击今天午餐
        view.findViewById(R.id.card_view_today).setOnClickListener(v -> {
            goodsOrAddress("今天午餐");
        });
        //点击店铺精选
        view.findViewById(R.id.card_view_collaboration).setOnClickListener(v -> {
            storeList();
        });
        //直播
        flLiveRoom1 = view.findViewById(R.id.fl_live_room1);
        flLiveRoom2 = view.findViewById(R.id.fl_live_room2);
        flLiveRoom3 = view.findViewById(R.id.fl_live_room3);

        tvLiveRoom1Status = view.findViewById(R.id.tv_live_room1_status);
        tvLiveRoom2Status = view.findViewById(R.id.tv_live_room2_status);
        tvLiveRoom3Status = view.findViewById(R.id.tv_live_room3_status);

        ivCover = view.findViewById(R.id.iv_cover);
        ivLiveRoom2 = view.findViewById(R.id.iv_liver_room2);
        ivLiveRoom3 = view.findViewById(R.id.iv_liver_room3);

        playerView = view.findViewById(R.id.player_view);
        playerView.setUseController(false);
        // 用于播放音视频的ExoPlayer
        ExoPlayer exoPlayer = new ExoPlayer.Builder(view.getContext()).build();
        playerView.setPlayer(exoPlayer);

        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        // Overlap prevention is turned on for right-to-left scrolling and fixed-top messages.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        mDanmakuView = (IDanmakuView) view.findViewById(R.id.sv_danmaku);
        mContext = DanmakuContext.create();
        // Stroked text with width 3 is used, duplicate merging is off, and speed and text size are
        // scaled by 1.2. Lines are 40 px apart. SpannedCacheStuffer draws spanned text, and
        // mCacheStufferAdapter sees each message before it is drawn.
        mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f)
                .setCacheStuffer(new SpannedCacheStuffer(), mCacheStufferAdapter) // 图文混排使用SpannedCacheStuffer
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair).setDanmakuMargin(40);

        if (mDanmakuView != null) {
            // The parser reads the bundled raw resource, so the view starts without barrage. Live
            // messages are added later by AsyncAddTask.
            mParser = createParser(this.getResources().openRawResource(R.raw.empty_comments));
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void prepared() {
                    // Starting is delayed until preparation ends. AsyncAddTask adds messages only
                    // when isPrepared is true.
                    mDanmakuView.start();
                }
            });
            mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
                @Override
                public boolean onDanmakuClick(IDanmakus danmakus) {
                    // Logs the click and consumes it when at least one message was hit. An empty
                    // hit returns false and the click passes on.
                    Log.d("DFM", "onDanmakuClick: danmakus size:" + danmakus.size());
                    BaseDanmaku latest = danmakus.last();
                    if (null != latest) {
                        Log.d("DFM", "onDanmakuClick: text of latest danmaku:" + latest.text);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onDanmakuLongClick(IDanmakus danmakus) {
                    return false;
                }

                @Override
                public boolean onViewClick(IDanmakuView view) {
                    return false;
                }
            });
            // The callback is set before prepare so that prepared() reaches it.
            mDanmakuView.prepare(mParser, mContext);
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }
    }

    /**
     * The three frames map to indices 0, 1 and 2 of LiveApi.liveRoomList. A missing room, or one
     * with status 0, shows the not-started toast. Otherwise that room becomes LiveApi.liveRoom,
     * which AsyncAddTask also polls, and LiveActivity opens.
     */
    private void initListener() {
        flLiveRoom1.setOnClickListener(v -> {

            if (LiveApi.liveRoomList != null && LiveApi.liveRoomList.size() > 0 && LiveApi.liveRoomList.get(0) != null) {
                if (LiveApi.liveRoomList.get(0).getStatus() == 0) {
                    TipToast.show("直播未开始");
                } else {
                    LiveApi.liveRoom = LiveApi.liveRoomList.get(0);
                    startActivity(new Intent(getContext(), LiveActivity.class));
                }
            } else {
                // 直播未开始
                TipToast.show("直播未开始");
            }
        });
        flLiveRoom2.setOnClickListener(v -> {
            // The size check comes before get(1), so a list with fewer than two rooms falls
            // through to the toast.
            if (LiveApi.liveRoomList != null && LiveApi.liveRoomList.size() > 1 && LiveApi.liveRoomList.get(1) != null) {
                if (LiveApi.liveRoomList.get(1).getStatus() == 0) {
                    TipToast.show("直播未开始");
                } else{
                    LiveApi.liveRoom = LiveApi.liveRoomList.get(1);
                    startActivity(new Intent(getContext(), LiveActivity.class));
                }
            } else {
                // 直播未开始
                TipToast.show("直播未开始");
            }
        });
        flLiveRoom3.setOnClickListener(v -> {
            if (LiveApi.liveRoomList != null && LiveApi.liveRoomList.size() > 2 && LiveApi.liveRoomList.get(2) != null) {
                if (LiveApi.liveRoomList.get(2).getStatus() == 0) {
                    TipToast.show("直播未开始");
                } else{
                    LiveApi.liveRoom = LiveApi.liveRoomList.get(2);
                    startActivity(new Intent(getContext(), LiveActivity.class));
                }
            } else {
                // 直播未开始
                TipToast.show("直播未开始");
            }
        });
    }

    /**
     * A null stream gives a parser that yields an empty collection. Otherwise the stream is loaded
     * with the TAG_BILI loader. If loading throws IllegalDataException, the trace is printed and
     * BiliDanmukuParser still receives whatever data source the loader holds.
     */
    private BaseDanmakuParser createParser(InputStream inputStream) {

        if (inputStream == null) {
            return new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }

        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

        try {
            loader.load(inputStream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;

    }

    private void goodsOrAddress(String dishType) {
        Intent intent = new Intent(getContext(), ListGoodsActivity.class);
        // The first category whose type text contains dishType wins, and the loop stops there. A closed
        // category ("该类目已打烊") shows a toast instead of opening the goods list. The list is set
        // only after initDeliveryList's response arrives; until then it is empty and a tap does
        // nothing.
        for (GetDeliveryTimeListBean deliveryTimeListBean : deliveryTimeListBeanList) {
            if (deliveryTimeListBean.getDishTypeStr().contains(dishType)) {
                getDeliveryTimeListBean = deliveryTimeListBean;
                if (deliveryTimeListBean.isStatus()) {
                    try {
                        // If saving the time fails, the trace is printed and the goods list still
                        // opens.
                        SpSaveData.saveTime(getContext(), getDeliveryTimeListBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only the category's extra value is handed to ListGoodsActivity. The time
                    // travels through SpSaveData.
                    intent.putExtra("extra", deliveryTimeListBean.getExtra());
                    startActivity(intent);
                } else {
                    TipToast.show("该类目已打烊");
                }
                break;
            }
        }
    }

    /**
     * Saves the time of the first category containing "明天午餐", if there is one. StoreListActivity
     * opens in every case. Unlike goodsOrAddress, the category's open status is not checked.
     */
    private void storeList() {
        for (GetDeliveryTimeListBean deliveryTimeListBean : deliveryTimeListBeanList) {
            if (deliveryTimeListBean.getDishTypeStr().contains("明天午餐")) {
                getDeliveryTimeListBean = deliveryTimeListBean;
                try {
                    SpSaveData.saveTime(getContext(), getDeliveryTimeListBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        StoreListActivity.start(getActivity());
    }

    /**
     * 加载配送时间列表、广告及直播信息
     */
    public void initDeliveryList() {

        OrderApi.getDeliveryTimeList("" + areaId, new ApiCallbackV2<List<GetDeliveryTimeListBean>>() {
            @Override
            public void onResponse(ApiResponseV2<List<GetDeliveryTimeListBean>> apiResponse) {
                // The response data is copied into a list. The adapter and click handler share
                // this list, and deliveryTimeListBeanList refers to the same instance. An answer
                // without data, or one for a screen already closed, leaves the cards and list as
                // they are.
                if (apiResponse.getData() == null || getContext() == null) return;
                List<GetDeliveryTimeListBean> list = new ArrayList<>(apiResponse.getData());
                deliveryTimeListBeanList = list;
                // Every reply builds a new two-column vertical layout and a new adapter, replacing
                // what the grid showed before.
                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
                orderMealRecycler.setLayoutManager(staggeredGridLayoutManager);
                OrderMealAdapter orderMealAdapter = new OrderMealAdapter(getContext(), list);
                // Tapping item i saves that item's value as the dish, then passes its full type
                // text to goodsOrAddress. That opens the first category whose text contains it,
                // which is this item unless an earlier one contains the same text.
                orderMealAdapter.setOnItmeClickListener(i -> {
                    if (UserManager.getInstance().hasLogin()) {
                        SpSaveData.saveDish(getContext(), String.valueOf(list.get(i).getValue()));
                        getDeliveryTimeListBean = list.get(i);
                        goodsOrAddress(getDeliveryTimeListBean.getDishTypeStr());
                    } else {
                        LoginActivity.startActivity(getContext());
                    }
                });
                orderMealRecycler.setAdapter(orderMealAdapter);
            }

            @Override
            public void onFailure(IOException e) {
            }
        });

        // 查询广告
        AdvertisementApi.getAdvertisement("" + areaId, new ApiCallbackV2<List<AdvertisementBean>>() {
            @Override
            public void onFailure(IOException e) {
                AdvertisementApi.advertisementBean = null;
            }

            @Override
            public void onResponse(ApiResponseV2<List<AdvertisementBean>> apiResponse) {
                // Only a code-200 reply with at least one entry keeps an advertisement, and then
                // only the first entry. Any other reply, and a failure, clear the shared field.
                if(apiResponse.getCode() == 200 && apiResponse.getData() != null && apiResponse.getData().size() > 0) {
                    AdvertisementApi.advertisementBean = apiResponse.getData().get(0);
                } else {
                    AdvertisementApi.advertisementBean = null;
                }
            }
        });

        // 获取直播index
        User user = UserManager.getInstance().loadUser();
        // A logged-out user sends a null uid.
        LiveApi.liveIndex(user == null ? null : user.getUid(), areaId, new ApiCallbackV2<List<LiveRoom>>() {
            @Override
            public void onResponse(ApiResponseV2<List<LiveRoom>> apiResponse) {
                if (apiResponse != null && apiResponse.getData() != null && getContext() != null) {
                    LiveApi.liveRoomList = apiResponse.getData();
                    // The first room counts as not started when it is missing or has status 0. In
                    // that case its label shows and, if the room exists, its cover loads. A live
                    // room instead becomes LiveApi.liveRoom and its pull URL is loaded into the
                    // player.
                    if (LiveApi.liveRoomList == null || LiveApi.liveRoomList.size() <= 0 || LiveApi.liveRoomList.get(0) == null || LiveApi.liveRoomList.get(0).getStatus() == 0) {
                        // 直播未开始
                        tvLiveRoom1Status.setText("直播未开始");
                        tvLiveRoom1Status.setVisibility(View.VISIBLE);
                        if (LiveApi.liveRoomList != null && LiveApi.liveRoomList.size() > 0 && LiveApi.liveRoomList.get(0) != null) {
                            // 更新直播封面
                            GlideImageManager.loadImage(getContext(), LiveApi.liveRoomList.get(0).getBanner(), ivCover);
                            ivCover.setVisibility(View.VISIBLE);
                        }
                    } else {
                        LiveApi.liveRoom = LiveApi.liveRoomList.get(0);
                        if (playerView.getPlayer() != null) {
                            Player player = playerView.getPlayer();
                            // A playing stream is stopped and cleared first. setMediaItem then
                            // replaces the item in either case.
                            if (playerView.getPlayer().isPlaying()) {
                                player.stop();
                                player.clearMediaItems();
                            }
                            // Build the media item.
                            MediaItem mediaItem = MediaItem.fromUri(apiResponse.getData().get(0).getPullUrl());
                            player.setMediaItem(mediaItem);
                            player.prepare();
                            // A paused screen only prepares the stream. onResume's play call
                            // starts it later.
                            if (HomeFragment.this.isResumed()) {
                                player.play();
                            }
                        }
                        tvLiveRoom1Status.setText("直播中");
                        tvLiveRoom1Status.setVisibility(View.GONE);
                        ivCover.setVisibility(View.GONE);
                    }

                    // Rooms two and three show their label whether live or not, only the text
                    // differs, and their covers load. A room index the list lacks leaves that card
                    // as it was.
                    if (LiveApi.liveRoomList != null && LiveApi.liveRoomList.size() > 1 && LiveApi.liveRoomList.get(1) != null) {
                        if (LiveApi.liveRoomList.get(1).getStatus() == 0) {
                            // 直播未开始
                            tvLiveRoom2Status.setText("直播未开始");
                            tvLiveRoom2Status.setVisibility(View.VISIBLE);
                        } else {
                            tvLiveRoom2Status.setText("直播中");
                            tvLiveRoom2Status.setVisibility(View.VISIBLE);
                        }
                        // 更新直播封面
                        GlideImageManager.loadImage(getContext(), LiveApi.liveRoomList.get(1).getBanner(), ivLiveRoom2);
                    }

                    if (LiveApi.liveRoomList != null && LiveApi.liveRoomList.size() > 2 && LiveApi.liveRoomList.get(2) != null) {
                        if (LiveApi.liveRoomList.get(2).getStatus() == 0) {
                            // 直播未开始
                            tvLiveRoom3Status.setText("直播未开始");
                            tvLiveRoom3Status.setVisibility(View.VISIBLE);
                        } else {
                            tvLiveRoom3Status.setText("直播中");
                            tvLiveRoom3Status.setVisibility(View.VISIBLE);
                        }
                        // 更新直播封面
                        GlideImageManager.loadImage(getContext(), LiveApi.liveRoomList.get(2).getBanner(), ivLiveRoom3);
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 333. The extras are read without
        // checking data for null, and a missing areaid reads as 0.
        if(requestCode==333&&resultCode==333){
            String areaName=data.getStringExtra("areaName");
            areaId=data.getIntExtra("areaid",0);
            String latitude=data.getStringExtra("latitude");
            String longitude=data.getStringExtra("longitude");
            // The id is saved here, and reseatAddress saves it again along with the name.
            new SpSaveData().setAreaId(getContext(),""+areaId);
            reseatAddress(areaName,areaId,latitude,longitude);


        }
    }

    /**
     * Saves and shows the chosen area, then reloads the index with the chosen coordinates. The
     * latitude and longitude must be numeric text or parseDouble throws. A round trip normalises
     * the text, for example "31.20" becomes "31.2". initData's reply may then replace the area
     * with the server's choice.
     */
    private void reseatAddress(String areaName, int areaId, String latitude, String longitude) {
        new SpSaveData().setAreaId_Name(getContext(),""+areaId,areaName);
        locationName.setText(areaName);
        this.areaId=areaId;
        double latitude1 = Double.parseDouble(latitude);
        double longitude1 = Double.parseDouble(longitude);
        initData(""+latitude1,""+longitude1);

    }

    /**
     * Each resume replaces this with a new Timer, because a cancelled java.util.Timer cannot
     * schedule tasks again. onPause cancels the current one.
     */
    Timer timer = new Timer();
    @Override
    public void onResume() {
        super.onResume();
        // A stored name, for example from ChooseAddressActivity, restores the label and areaId
        // every time the screen returns.
        AreaIdAreaName areaIdAreaName = new SpSaveData().getAreaId_Name(locationName.getContext());
        if(!areaIdAreaName.getAddAreaName().equals("")){
            locationName.setText(areaIdAreaName.getAddAreaName());
            areaId=Integer.parseInt(areaIdAreaName.getAddAreaId());
        }
        if (UserManager.getInstance().hasLogin()) {
            bottomBack.setVisibility(View.GONE);
        } else {
            bottomBack.setVisibility(View.VISIBLE);
        }
        // Playback resumes, or starts if initDeliveryList prepared a stream while the screen was
        // paused.
        if(playerView.getPlayer() != null) {
            playerView.getPlayer().play();
        }
        if (timer != null) {
            // 初始化计时器
            timer = new Timer();
            // 调用 timer.schedule() 方法，设置任务和时间间隔，启动计时器
            // 此任务表示程序延迟 0 毫秒后，每隔 5000 毫秒执行一次 AsyncAddTask
            timer.schedule(new AsyncAddTask(), 0, 5000);
        }
    }

    @Override
    public void onPause() {
        // Pausing the player and cancelling the timer stop both playback and barrage polling while
        // the screen is hidden.
        super.onPause();
        if(playerView.getPlayer() != null) {
            playerView.getPlayer().pause();
        }
        if (timer != null) timer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener stops later fixes from calling back into this fragment, and
        // release frees the player built in initView.
        LocationManager.getInstance(getContext()).removeListener(mLocationListener);
        if(playerView.getPlayer() != null) {
            playerView.getPlayer().release();
        }
    }

    /**
     * 定时任务，用于拉取直播弹幕并显示（切勿编写耗时任务）
     */
    class AsyncAddTask extends TimerTask {
        @Override
        public void run(){
            User user = UserManager.getInstance().loadUser();
            // With no room selected nothing is requested. The first room sets this field when it
            // is live, and so does a tap on any live room.
            if (LiveApi.liveRoom != null) {
                LiveApi.liveBarrage(user == null ? null : user.getUid(), String.valueOf(LiveApi.liveRoom.getId()), new ApiCallbackV2<List<Danmu>>() {
                    @Override
                    public void onResponse(ApiResponseV2<List<Danmu>> apiResponse) {
                        if (apiResponse == null || apiResponse.getData() == null) {
                            return;
                        } else {
                            List<Danmu> danmuList = apiResponse.getData();
                            for (Danmu danmu : danmuList) {
                                String key = LiveApi.liveRoom.getId() + ":" + danmu.getUid() + ":" + danmu.getCreateTime();
                                if (LiveApi.danmuMap.get(key) == null && mDanmakuView.isPrepared()) {
                                    addDanmaku(true, danmu.getRemark());
                                    LiveApi.danmuMap.put(key, danmu);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {
                        // ignore
                    }
                });
            }
        }
    }

    /**
     * Creates a right-to-left scrolling text message that appears 1200 ms after the view's current
     * time. Its size is 25 times density minus 0.6, so density 3.0 gives 60. A null message or
     * view makes it return without adding anything.
     */
    private void addDanmaku(boolean islive, String text) {
        BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = text;

        danmaku.padding = 5;
        danmaku.priority = 0;  // 一定会显示, 一般用于本机发送的弹幕
        danmaku.isLive = islive;
        danmaku.setTime(mDanmakuView.getCurrentTime() + 1200);
        danmaku.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f);
        danmaku.textColor = Color.WHITE;
        danmaku.textShadowColor = Color.WHITE; // 重要：如果有图文混排，最好不要设置描边(设textShadowColor=0)，否则会进行两次复杂的绘制导致运行效率降低
        mDanmakuView.addDanmaku(danmaku);

    }

    /**
     * Builds a mixed message: the store_logo drawable at 100 by 100 px plus text, in red with a
     * green underline and no shadow. The proxy's prepareDrawing then swaps in the downloaded
     * image.
     */
    private void addDanmaKuShowTextAndImage(boolean islive) {
        BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);

        Drawable drawable = getResources().getDrawable(R.mipmap.store_logo);
        drawable.setBounds(0, 0, 100, 100);
        SpannableStringBuilder spannable = createSpannable(drawable);
        danmaku.text = spannable;

        danmaku.padding = 5;
        danmaku.priority = 1;  // 可能会被各种过滤器过滤并隐藏显示
        danmaku.isLive = islive;
        danmaku.setTime(mDanmakuView.getCurrentTime() + 1200);
        danmaku.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f);
        danmaku.textColor = Color.RED;
        danmaku.textShadowColor = Color.TRANSPARENT; // 重要：如果有图文混排，最好不要设置描边(设textShadowColor=0)，否则会进行两次复杂的绘制导致运行效率降低
        danmaku.underlineColor = Color.GREEN;
        mDanmakuView.addDanmaku(danmaku);

    }

    /**
     * For each message whose text is Spanned, a new thread reuses the cached drawable, or
     * downloads one, rebuilds the text around it and redraws the message. Messages with plain text
     * are left alone.
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        // Holds the first drawable that downloaded successfully. Later messages reuse it without
        // another request.
        private Drawable mDrawable;

        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
            if (danmaku.text instanceof Spanned) { // 根据你的条件检查是否需要需要更新弹幕
                // FIXME 这里只是简单启个线程来加载远程url图片，请使用你自己的异步线程池，最好加上你的缓存池
                new Thread() {

                    @Override
                    public void run() {
                        String url = "http://www.bilibili.com/favicon.ico";
                        InputStream inputStream = null;
                        Drawable drawable = mDrawable;
                        if (drawable == null) {
                            try {
                                URLConnection urlConnection = new URL(url).openConnection();
                                inputStream = urlConnection.getInputStream();
                                drawable = BitmapDrawable.createFromStream(inputStream, "bitmap");
                                mDrawable = drawable;
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                IOUtils.closeQuietly(inputStream);
                            }
                        }
                        // If the download fails the drawable stays null, so the message keeps its
                        // original text and is not redrawn.
                        if (drawable != null) {
                            drawable.setBounds(0, 0, 100, 100);

                            SpannableStringBuilder spannable = createSpannable(drawable);
                            danmaku.text = spannable;
                            if (mDanmakuView != null) {
                                mDanmakuView.invalidateDanmaku(danmaku, false);
                            }
                            return;
                        }
                    }
                }.start();
            }
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // TODO 重要:清理含有ImageSpan的text中的一些占用内存的资源 例如drawable
        }
    };

    /**
     * Puts an image span over the six-character placeholder "bitmap" so the drawable shows in its
     * place, appends a label, then covers the whole text with a semi-transparent blue background
     * span.
     */
    private SpannableStringBuilder createSpannable(Drawable drawable) {
        String text = "bitmap";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        ImageSpan span = new ImageSpan(drawable);
        spannableStringBuilder.setSpan(span, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("图文混排");
        spannableStringBuilder.setSpan(new BackgroundColorSpan(Color.parseColor("#8A2233B1")), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * initView assigns these three fields. The Timer thread reads them through addDanmaku and
     * AsyncAddTask, and the proxy's download thread reads mDanmakuView.
     */
    private DanmakuContext mContext;
    private IDanmakuView mDanmakuView;
    private BaseDanmakuParser mParser;
}
