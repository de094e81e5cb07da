/*
 * Shows a store order preview, lets the user pick a fetch time and a coupon, then creates the
 * order and starts Alipay or WeChat Pay for it. Each onResume calls StoreApi.orderPreview to
 * repaint goods, fees, offers, address and coupon, and calls StoreApi.getFetchTimeList to rebuild
 * storeFetchDateList. That list feeds two adapters in a bottom popup, and selection flags on its
 * entries decide the text in the fetch-time row. selectedStoreFetchTime is the state shared by the
 * saved preferences, the popup's slot taps and submitOrder, which refuses to send without it.
 * Coupon and address picks return through onActivityResult, which changes the fields passed to the
 * next preview and create calls.
 */
package com.renravia.gfruser.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.bu_ish.utils.TipToast;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renravia.gfruser.R;
import com.renravia.gfruser.adapter.StoreFetchDateRecyclerViewAdapter;
import com.renravia.gfruser.adapter.StoreFetchTimeRecyclerViewAdapter;
import com.renravia.gfruser.adapter.StoreOrderGoodsPreviewRecyclerViewAdapter;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.OrderApi;
import com.renravia.gfruser.api.StoreApi;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.base.LocationManager;
import com.renravia.gfruser.bean.CreateSignData;
import com.renravia.gfruser.bean.GetDeliveryTimeListBean;
import com.renravia.gfruser.bean.Store;
import com.renravia.gfruser.bean.StoreFetchTimeListData;
import com.renravia.gfruser.bean.StoreOrderPreviewData;
import com.renravia.gfruser.manager.AlipayManager;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.model.SpSaveData;
import com.renravia.gfruser.model.StoreFetchDate;
import com.renravia.gfruser.model.StoreFetchTime;
import com.renravia.gfruser.utils.AppExecutors;
import com.renravia.gfruser.utils.AppUtils;
import com.renravia.gfruser.utils.DateUtil;
import com.renravia.gfruser.utils.DimenUtil;
import com.renravia.gfruser.utils.UrlUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements View.OnClickListener for the back arrow and the coupon entries registered in
 * initView; the submit, popup, fetch-time and pay views get lambdas in initListener instead.
 */
public class StoreOrderPreviewActivity extends BaseActivity implements View.OnClickListener {

    public static final String INTENT_EXTRA_STORE_NAME = "INTENT_EXTRA_STORE_NAME";
    public static final String INTENT_EXTRA_STORE_DISTANCE = "INTENT_EXTRA_STORE_DISTANCE";
    public static final String INTENT_EXTRA_STORE_ADDRESS = "INTENT_EXTRA_STORE_ADDRESS";

    /**
     * Points at the most recently created instance of this screen; it is assigned in onCreate.
     */
    public static StoreOrderPreviewActivity instance;

    /**
     * Starts the screen with no extras; everything it shows comes from SpSaveData, the location
     * service and the two StoreApi calls.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, StoreOrderPreviewActivity.class);
        context.startActivity(starter);
    }

    //顶部
    private TextView name;
    private ImageView closeBack;
    //地址列表
    private LinearLayout addressLinear;
    private TextView addressListLabel;
    private TextView addressListAddress;
    private LinearLayout phoneLinear;
    private TextView addressListName;
    private TextView addressListPhone;
    private ImageView addressListEditext;
    //包装费
    private TextView packagingFeePrice;
    private RelativeLayout packagingFeeRelative;
    //配送费
    private TextView outShipping;
    private TextView nowShipping;
    //优惠
    private RelativeLayout preferentialRelative;
    private TextView preferentialPrice;
    //备注
    private LinearLayout noteRelative;
    private EditText etStoreOrderRemark;
    //底部
    private CheckBox chooseAll;
    private TextView tvSubmitOrder;
    private TextView totalPrice;
    private RecyclerView rvOrderGoods;
    private TextView deliveryText;

    private RelativeLayout distributionRelative;
    private TextView distributionPreferential;

    private RelativeLayout buildingRelative;
    private TextView buildingPreferential;
    private TextView buildingText;
    private TextView sumPriceTotal;
    private TextView sumPricePreferential;
    private TextView pleaseAddress;
    private CheckBox cbAgree;
    private TextView foldFeePrice;
    private RelativeLayout foldFeeRelative;
    private ImageView choosePreferential;
    private CheckBox cbAgreeBuilding;
    private TextView timePreferential;
    private TextView couponsPreferentialText;
    private TextView preferentialText;
    /**
     * Chosen coupon id, where 0 means none. initData reads this field to decide between offering
     * the coupon row and showing the coupon's discount.
     */
    private int coupons_id = 0;
    /**
     * Used both as the request code for CouponsActivity and as the result code onActivityResult
     * requires before reading the coupon extras.
     */
    int COUNPONSE_STATES = 444;

    private LinearLayout llStoreFetchTime;
    private LinearLayout llStoreFetchTableNo;
    private LinearLayout llStoreFetchDeliveryAddress;
    private TextView tvStoreAddress;
    private TextView tvStoreFetchTime;
    private TextView tvStoreName;
    private TextView tvStoreDistance;
    private EditText etStoreFetchDeliveryAddress;
    private TextView tvStoreFetchType;
    private TextView tvStoreFetchTableNo;
    private CheckBox cbWechatPayCheck;
    private CheckBox cbAlipayCheck;
    private TextView tvStoreContinuePlaceOrder;

    /**
     * Address id sent with orderCreate. It comes from the preview's address unless the picker has
     * set isAddress to 2, and stays 0 while no address is known.
     */
    private int address_id;
    private String textFold;
    /**
     * Offer flags kept as the text sent to the server; orderPreview and orderCreate both receive
     * these two fields, so the previewed prices and the created order use the same offer choices.
     */
    String activityAreaState = "false";
    String activityDurationState = "true";
    private TextView deliveryTime;
    private PopupWindow popupWindowStoreFetchTime;
    private RecyclerView rvPopupWindowStoreFetchDate;
    private RecyclerView rvPopupWindowStoreFetchTime;
    private StoreFetchDateRecyclerViewAdapter rvPopupWindowStoreFetchDateAdapter;
    private StoreFetchTimeRecyclerViewAdapter rvPopupWindowStoreFetchTimeAdapter;
    private TextView tvPopupWindowStoreFetchTimeConfirm;
    private View viewStoreFetchTimePopupWindow;
    /**
     * The slot submitOrder sends, and null blocks submission. onResume restores it from
     * preferences, patchSelectedStoreFetchTime corrects it after each list load, and each slot tap
     * replaces it.
     */
    private Date selectedStoreFetchTime;
    /**
     * Last preview answered with code 200; onClick reads its coupon status before opening the
     * coupon list.
     */
    private ApiResponseV2<StoreOrderPreviewData> apiResponses;
    /**
     * Dimming overlay shown while the fetch-time popup is open and hidden again by the popup's
     * dismiss listener.
     */
    private View viewMask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_order_preview);
        instance = this;
        // initView must come first, because initListener, the popup setup and every callback
        // dereference the view fields it fills.
        initView();
        // Since initListener runs after initView, its lambda on the submit button replaces the
        // onClick(this) listener initView registered, so submit taps go to submitOrder.
        initListener();
        // The popup and its two adapters are built here, before onResume, because the slot-list
        // callback hands the rebuilt list to those adapters.
        initStoreFetchTimePopupWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview is reloaded on every resume, including return from the coupon and address
        // screens, with the offer states the order is created with (the duration offer on until a
        // coupon is chosen) and the current coupon.
        initData(activityAreaState, activityDurationState, coupons_id, 0);

        // 同步已选取配送时间
        String savedStoreFetchTime = SpSaveData.getStoreFetchTime(this);
        // A missing or empty saved string keeps the current selection, and an unparsable one is
        // skipped the same way.
        if (savedStoreFetchTime != null) {
            try {
                if (!savedStoreFetchTime.isEmpty()) {
                    selectedStoreFetchTime = DateUtil.sdformat.parse(savedStoreFetchTime);
                }
            } catch (ParseException e) {
            }
        }

        // Loading the slots after restoring the saved time lets patchSelectedStoreFetchTime find
        // and mark that slot in the new list.
        storeFetchTimeList();
    }

    private void initListener() {
        tvSubmitOrder.setOnClickListener(v -> {
            submitOrder();
        });
        llStoreFetchTime.setOnClickListener(v -> {
            showStoreFetchTimePopupWindow();
        });

        // A disabled view does not fire its click listener from touches, so tapping the row does
        // not open the popup while this holds.
        llStoreFetchTime.setEnabled(false);
        tvStoreContinuePlaceOrder.setOnClickListener(v -> {
            // Continue ordering just finishes this screen and returns to whichever screen started
            // it.
            finish();
        });
        // The two pay boxes uncheck each other on click, so at most one is checked. Tapping the
        // checked one clears it and leaves neither, in which case submitOrder creates the order
        // but requests no payment sign.
        cbWechatPayCheck.setOnClickListener(v -> {
            cbAlipayCheck.setChecked(false);
        });
        cbAlipayCheck.setOnClickListener(v -> {
            cbWechatPayCheck.setChecked(false);
        });
    }

    private void showStoreFetchTimePopupWindow() {
        // The popup sits at the bottom of the decor view above the mask, and the slot list is
        // reloaded each time it opens, so it shows the server's current slots.
        popupWindowStoreFetchTime.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        viewMask.setVisibility(View.VISIBLE);

        storeFetchTimeList();
    }

    /**
     * Binds the rebuilt list to both popup adapters. The time column starts with the slots of the
     * last date group flagged selected, or an empty list when no group is flagged.
     */
    private void onStoreFetchTimeListUpdated() {
        List<StoreFetchTime> storeFetchTimeList = new ArrayList<>();
        for (int i = 0; i < storeFetchDateList.size(); i++) {
            if (storeFetchDateList.get(i).isSelected()) {
                storeFetchTimeList = storeFetchDateList.get(i).getStoreFetchTimeList();
            }
        }
        rvPopupWindowStoreFetchDateAdapter.setData(storeFetchDateList);
        // Date tap: clears every group's flag, flags the tapped group and swaps the time column to
        // its slots. Slot flags are left alone, so selectedStoreFetchTime keeps its value until a
        // slot is tapped.
        rvPopupWindowStoreFetchDateAdapter.setOnItemClickListener(position -> {
            for (int i = 0; i < storeFetchDateList.size(); i++) {
                storeFetchDateList.get(i).setSelected(false);
            }
            storeFetchDateList.get(position).setSelected(true);
            rvPopupWindowStoreFetchDateAdapter.notifyDataSetChanged();

            rvPopupWindowStoreFetchTimeAdapter.setData(storeFetchDateList.get(position).getStoreFetchTimeList());
            rvPopupWindowStoreFetchTimeAdapter.notifyDataSetChanged();
        });

        rvPopupWindowStoreFetchTimeAdapter.setData(storeFetchTimeList);
        // Slot tap: clears slot flags in every group, then flags the slot at the tapped position
        // inside the group the date adapter reports as selected, and stores that slot's Date. The
        // row text changes only when the popup is dismissed.
        rvPopupWindowStoreFetchTimeAdapter.setOnItemClickListener((position, storeFetchTime) -> {
            for (int i = 0; i < storeFetchDateList.size(); i++) {
                for (int j = 0; j < storeFetchDateList.get(i).getStoreFetchTimeList().size(); j++) {
                    storeFetchDateList.get(i).getStoreFetchTimeList().get(j).setSelected(false);
                }
            }
            StoreFetchDate storeFetchDate = rvPopupWindowStoreFetchDateAdapter.getSelectedStoreFetchDate();
            StoreFetchTime storeFetchTimeOptional = storeFetchDate.getStoreFetchTimeList().get(position);
            storeFetchTimeOptional.setSelected(true);
            rvPopupWindowStoreFetchTimeAdapter.notifyDataSetChanged();

            selectedStoreFetchTime = rvPopupWindowStoreFetchDateAdapter.getSelectedStoreFetchDate().getStoreFetchTimeList().get(position).getDate();
        });

        // Listeners are attached again on each reload, replacing the ones bound to the previous
        // list contents.
        rvPopupWindowStoreFetchDateAdapter.notifyDataSetChanged();
        rvPopupWindowStoreFetchTimeAdapter.notifyDataSetChanged();
    }

    /**
     * At most three date groups (today, tomorrow, third day). Each slot-list response rebuilds it
     * in place, and the adapters, the tap listeners and the row-text builder all read it.
     */
    private final List<StoreFetchDate> storeFetchDateList = new ArrayList<>();

    /**
     * Fetches the store's slots and rebuilds storeFetchDateList. A null response or null data
     * keeps the previous list and selection, and a network failure is ignored.
     */
    private void storeFetchTimeList() {
        long storeId = SpSaveData.getStoreId(this);
        if (storeId == 0) {
            StoreListActivity.start(this);
        }
        StoreApi.getFetchTimeList(storeId, new ApiCallbackV2<StoreFetchTimeListData>() {
            @Override
            public void onResponse(ApiResponseV2<StoreFetchTimeListData> apiResponse) {
                if (apiResponse == null || apiResponse.getData() == null) {
                    return;
                }

                try {
                    // Cleared first so no group from an earlier response stays. A null or empty
                    // day adds no group, so the list keeps the order today, tomorrow, third day
                    // with gaps closed up. For example, no slots today but some tomorrow gives one
                    // group labelled 明日 at index 0.
                    storeFetchDateList.clear();
                    if (apiResponse.getData().getToday() != null && !apiResponse.getData().getToday().isEmpty()) {
                        storeFetchDateList.add(storeFetchDate(apiResponse.getData().getToday(), "今日"));
                    }
                    if (apiResponse.getData().getTomorrow() != null && !apiResponse.getData().getTomorrow().isEmpty()) {
                        storeFetchDateList.add(storeFetchDate(apiResponse.getData().getTomorrow(), "明日"));
                    }
                    if (apiResponse.getData().getThirdDay() != null && !apiResponse.getData().getThirdDay().isEmpty()) {
                        storeFetchDateList.add(storeFetchDate(apiResponse.getData().getThirdDay(), null));
                    }
                    // New group objects carry no flags, so this call alone re-marks the selection
                    // before the adapters and the row text are refreshed.
                    selectedStoreFetchTime = patchSelectedStoreFetchTime(selectedStoreFetchTime, storeFetchDateList);
                    onStoreFetchTimeListUpdated();
                    onSelectedStoreFetchTimeUpdated(storeFetchDateList);
                } catch (ParseException e) {
                    // A slot string that does not match the parse pattern is rethrown unchecked
                    // from the callback.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    /**
     * Picks the fetch slot to show after the time list reloads. If the stored date equals one of
     * the offered slots, that slot and its date group are marked selected and the stored date is
     * returned unchanged. Otherwise the first slot of the first date group is marked and returned,
     * or null when no group was offered. For example, a stored 12:30 slot that is no longer
     * offered falls back to the earliest slot of the earliest group.
     */
    private Date patchSelectedStoreFetchTime(Date selectedStoreFetchTime, List<StoreFetchDate> storeFetchDateList) {
        if (selectedStoreFetchTime != null) {
            for (int i = 0; i < storeFetchDateList.size(); i++) {
                // Date.equals compares millisecond values, so the saved time must parse to exactly
                // the same instant as the slot.
                for (int z = 0; z < storeFetchDateList.get(i).getStoreFetchTimeList().size(); z++) {
                    if (storeFetchDateList.get(i).getStoreFetchTimeList().get(z).getDate().equals(selectedStoreFetchTime)) {
                        storeFetchDateList.get(i).setSelected(true);
                        storeFetchDateList.get(i).getStoreFetchTimeList().get(z).setSelected(true);
                        return selectedStoreFetchTime;
                    }
                }
            }
        }
        // No slot on any of the three days (e.g. the store is closed): nothing is selected.
        if (storeFetchDateList.isEmpty()) {
            return null;
        }
        // 都找不到选中的 日期时间 默认选择第一组。
        Date date = storeFetchDateList.get(0).getStoreFetchTimeList().get(0).getDate();
        storeFetchDateList.get(0).setSelected(true);
        storeFetchDateList.get(0).getStoreFetchTimeList().get(0).setSelected(true);
        return date;
    }

    @NonNull
    private StoreFetchDate storeFetchDate(List<String> storeFetchTimeList, String date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.CHINA);
        Date d = sdf.parse(storeFetchTimeList.get(0));
        StoreFetchDate storeFetchDate = new StoreFetchDate(d, date);
        storeFetchDate.setTimeList(new ArrayList<>());

        for (int i = 0; i < storeFetchTimeList.size(); i++) {
            Date date1 = sdf.parse(storeFetchTimeList.get(i));
            StoreFetchTime storeFetchTime = new StoreFetchTime(date1);
            storeFetchDate.getStoreFetchTimeList().add(storeFetchTime);
        }
        return storeFetchDate;
    }

    private void initStoreFetchTimePopupWindow() {
        // Created once and reused, full width and 440 dp tall. The constructor's focusable true is
        // overridden below and outside touches are not dismissal targets; the confirm button holds
        // this code's only dismiss call.
        viewStoreFetchTimePopupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window_store_fetch_time_layout, null);
        int height = DimenUtil.dp2px(this, 440F);
        popupWindowStoreFetchTime = new PopupWindow(viewStoreFetchTimePopupWindow, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        popupWindowStoreFetchTime.setContentView(viewStoreFetchTimePopupWindow);
        popupWindowStoreFetchTime.setOutsideTouchable(false);
        popupWindowStoreFetchTime.setFocusable(false);
        popupWindowStoreFetchTime.setTouchable(true);
        popupWindowStoreFetchTime.setAnimationStyle(R.style.take_photo_anim); // 动画效果

        // On dismiss the mask is hidden and the row text is rebuilt from the flags set while the
        // popup was open.
        popupWindowStoreFetchTime.setOnDismissListener(() -> {
            viewMask.setVisibility(View.GONE);
            onSelectedStoreFetchTimeUpdated(storeFetchDateList);
        });

        tvPopupWindowStoreFetchTimeConfirm = viewStoreFetchTimePopupWindow.findViewById(R.id.tv_store_fetch_time_confirm);

        rvPopupWindowStoreFetchDate = viewStoreFetchTimePopupWindow.findViewById(R.id.rv_store_fetch_date);
        rvPopupWindowStoreFetchDate.setLayoutManager(new LinearLayoutManager(this));
        rvPopupWindowStoreFetchDateAdapter = new StoreFetchDateRecyclerViewAdapter(this);
        rvPopupWindowStoreFetchDate.setAdapter(rvPopupWindowStoreFetchDateAdapter);

        rvPopupWindowStoreFetchTime = viewStoreFetchTimePopupWindow.findViewById(R.id.rv_store_fetch_time);
        rvPopupWindowStoreFetchTime.setLayoutManager(new LinearLayoutManager(this));
        rvPopupWindowStoreFetchTimeAdapter = new StoreFetchTimeRecyclerViewAdapter(this);
        rvPopupWindowStoreFetchTime.setAdapter(rvPopupWindowStoreFetchTimeAdapter);

        // Confirm only closes the popup, because each slot tap already stored its Date.
        tvPopupWindowStoreFetchTimeConfirm.setOnClickListener(v -> {
            popupWindowStoreFetchTime.dismiss();
        });
    }

    /**
     * Builds the "date time" text shown in the fetch-time row from the selected flags. The last
     * selected date group wins, and within it the last selected slot. If no slot is selected (none
     * was offered), the row is emptied.
     */
    private void onSelectedStoreFetchTimeUpdated(List<StoreFetchDate> storeFetchDateList) {
        List<StoreFetchTime> storeFetchTimeList = new ArrayList<>();
        StoreFetchDate sDate = null;
        StoreFetchTime sTime = null;
        for (int i = 0; i < storeFetchDateList.size(); i++) {
            if (storeFetchDateList.get(i).isSelected()) {
                sDate = storeFetchDateList.get(i);
                storeFetchTimeList = storeFetchDateList.get(i).getStoreFetchTimeList();
            }
        }
        for (int i = 0; i < storeFetchTimeList.size(); i++) {
            if (storeFetchTimeList.get(i).isSelected()) {
                sTime = storeFetchTimeList.get(i);
            }
        }

        // With no slot selected (none offered) the row is left empty.
        if (sTime == null) {
            tvStoreFetchTime.setText("");
            return;
        }
        String showInfor = String.format("%s %s", sDate.getText(), sTime.getText());
        tvStoreFetchTime.setText(showInfor);
    }

    //访问网络获取用户默认地址
    private void initData(String areaState, String durationState, int coupons_id, int isCreate) {
        // The saved delivery address and the fetch-type rows are filled before the request, so
        // they appear even if the request fails.
        etStoreFetchDeliveryAddress.setText(SpSaveData.getStoreDeliveryAddress(this));
        handleStoreOrderFetchInfo();

        Double latitude = null;
        Double longitude = null;
        // Without a location fix, latitude and longitude are sent as null.
        AMapLocation location = LocationManager.getInstance(getApplicationContext()).getLocation();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        GetDeliveryTimeListBean userSelectTime = SpSaveData.getTime(this);
        Long storeId = SpSaveData.getStoreId(this);
        if (storeId == 0) {
            StoreListActivity.start(this);
        }

        // A logged-out user is sent as an empty id.
        String userId = UserManager.getInstance().loadUser() == null ? "" : UserManager.getInstance().loadUser().getUid();
        StoreApi.orderPreview(userSelectTime.getValue(),
                userSelectTime.getExtra(),
                areaState,
                durationState,
                "" + storeId,
                "",
                latitude,
                longitude,
                userId, new ApiCallbackV2<StoreOrderPreviewData>() {
                    @Override
                    public void onResponse(ApiResponseV2<StoreOrderPreviewData> apiResponse) {
                        // Any code other than 200 leaves the screen and apiResponses as they were.
                        if (apiResponse.getCode() != 200) {
                            return;
                        }

                        //地址
                        handleStoreInfo(apiResponse.getData().getStore());
                        //商品列表
                        if (apiResponse.getData().getCartDTOS() != null) {
                            // A new layout manager and adapter are set on every reload, so the
                            // goods list always shows the latest cart.
                            rvOrderGoods.setLayoutManager(new LinearLayoutManager(StoreOrderPreviewActivity.this));
                            StoreOrderGoodsPreviewRecyclerViewAdapter orderGoodsAdapter = new StoreOrderGoodsPreviewRecyclerViewAdapter(StoreOrderPreviewActivity.this, apiResponse.getData().getCartDTOS());
                            rvOrderGoods.setAdapter(orderGoodsAdapter);
                        }
                        apiResponses = apiResponse;
                        totalPrice.setText(String.format("合计¥%s", apiResponse.getData().getTotalPrice()));
                        if (apiResponse.getData().getDiscountPrice() != null) {
                            preferentialPrice.setText("优惠");
                            preferentialText.setText(String.format("¥%s", apiResponse.getData().getDiscountPrice()));
                        }
                        packagingFeePrice.setText(String.format("¥%s", apiResponse.getData().getPackageFee()));


                        outShipping.setText(String.format("¥%s", apiResponse.getData().getOriginalDeliveryFee()));
                        // The strike-through marks the original delivery fee next to the current
                        // fee set below it.
                        outShipping.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        nowShipping.setText(String.format("¥%s", apiResponse.getData().getDeliveryFee()));
                        SpSaveData.getTime(StoreOrderPreviewActivity.this);
                        timePreferential.setText(apiResponse.getData().getActivityDuration());

                        sumPriceTotal.setText(String.format("合计¥%s", apiResponse.getData().getTotalPrice()));
                        if (apiResponse.getData().getDiscountPrice() != null) {
                            sumPricePreferential.setText(String.format("¥%s", apiResponse.getData().getDiscountPrice()));
                        }

                        if (apiResponse.getData().getPreviewAddressDTO() != null) {
                            // After the user picks an address (isAddress 2), the server's preview
                            // address no longer overwrites it. Otherwise an id of 0 means no
                            // address, so the prompt is shown instead of the address rows.
                            if (StoreOrderPreviewActivity.this.isAddress == 2) {
                            } else {
                                if (apiResponse.getData().getPreviewAddressDTO().getId() != 0) {
                                    address_id = apiResponse.getData().getPreviewAddressDTO().getId();
                                    addressListAddress.setText(apiResponse.getData().getPreviewAddressDTO().getAddress());
                                    addressListName.setText(apiResponse.getData().getPreviewAddressDTO().getContacts());
                                    addressListPhone.setText(apiResponse.getData().getPreviewAddressDTO().getPhone());
                                    addressLinear.setVisibility(View.VISIBLE);
                                    phoneLinear.setVisibility(View.VISIBLE);
                                    pleaseAddress.setVisibility(View.GONE);
                                    if (apiResponse.getData().getPreviewAddressDTO().getLabel().equals("家")) {
                                        addressListLabel.setText("家");
                                    } else {
                                        addressListLabel.setText("公司");
                                    }
                                    addressLinear.setVisibility(View.VISIBLE);
                                    phoneLinear.setVisibility(View.VISIBLE);
                                    pleaseAddress.setVisibility(View.GONE);
                                } else {
                                    addressLinear.setVisibility(View.GONE);
                                    phoneLinear.setVisibility(View.GONE);
                                    pleaseAddress.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // Duration offer. With isCreate 0 the box is checked again on each reload,
                        // and only a checked box shows the discount, prefixed with a minus sign: a
                        // price of 3 is shown as -3. When the offer is unavailable, the whole row
                        // is hidden and the box is disabled.
                        if (apiResponse.getData().isActivityDurationStatus()) {
                            if (isCreate == 0) {
                                cbAgree.setChecked(true);
                            }
                            cbAgree.setVisibility(View.VISIBLE);
                            if (cbAgree.isChecked()) {
                                foldFeePrice.setVisibility(View.VISIBLE);
                                foldFeePrice.setTextColor(getResources().getColor(R.color.order_color));
                                foldFeePrice.setText("-" + apiResponse.getData().getActivityDurationPrice());

                            } else {
                                foldFeePrice.setVisibility(View.GONE);
                                foldFeePrice.setTextColor(getResources().getColor(R.color.color_edittext_hint));
                            }
                            cbAgree.setEnabled(true);
                            foldFeeRelative.setVisibility(View.VISIBLE);
                        } else {
                            cbAgree.setVisibility(View.GONE);
                            foldFeePrice.setText("暂无可用");
                            cbAgree.setEnabled(false);
                            foldFeePrice.setTextColor(getResources().getColor(R.color.color_edittext_hint));
                            foldFeeRelative.setVisibility(View.GONE);
                        }


                        // Area offer, laid out like the duration offer. This code never checks the
                        // box itself, so the discount text appears only while the box is already
                        // checked.
                        if (apiResponse.getData().isActivityAreaStatus()) {
                            cbAgreeBuilding.setVisibility(View.VISIBLE);
                            if (cbAgreeBuilding.isChecked()) {
                                buildingText.setVisibility(View.VISIBLE);
                                buildingText.setTextColor(getResources().getColor(R.color.order_color));

                                buildingText.setText("-" + apiResponse.getData().getActivityAreaPrice());
                            } else {
                                buildingText.setVisibility(View.GONE);
                                buildingText.setTextColor(getResources().getColor(R.color.color_edittext_hint));
                            }
                            buildingRelative.setVisibility(View.VISIBLE);
                            cbAgreeBuilding.setEnabled(true);
                        } else {
                            cbAgreeBuilding.setVisibility(View.GONE);
                            cbAgreeBuilding.setEnabled(false);
                            buildingText.setText("暂无可用");
                            buildingText.setTextColor(getResources().getColor(R.color.color_edittext_hint));
                            buildingRelative.setVisibility(View.GONE);
                        }

                        // With no coupon chosen, the coupon row and arrow appear only when the
                        // server reports coupons available. With a coupon chosen, its discount is
                        // shown and the row is hidden, but the arrow stays visible and still opens
                        // the coupon list through onClick.
                        if (StoreOrderPreviewActivity.this.coupons_id == 0) {
                            choosePreferential.setVisibility(View.VISIBLE);
                            if (apiResponse.getData().isCouponStatus()) {
                                couponsPreferentialText.setText("");
                                couponsPreferentialText.setTextColor(getResources().getColor(R.color.color_edittext_hint));
                                preferentialRelative.setVisibility(View.VISIBLE);
                            } else {
                                choosePreferential.setVisibility(View.GONE);
                                couponsPreferentialText.setText("暂无可用");
                                couponsPreferentialText.setTextColor(getResources().getColor(R.color.color_edittext_hint));
                                preferentialRelative.setVisibility(View.GONE);
                            }
                        } else {
                            choosePreferential.setVisibility(View.VISIBLE);
                            couponsPreferentialText.setText("-" + apiResponse.getData().getCouponPrice());
                            couponsPreferentialText.setTextColor(getResources().getColor(R.color.order_color));
                            preferentialRelative.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {
                    }
                });
    }

    /**
     * Fills the store header. A null distance hides the distance text rather than showing the 距您
     * prefix with nothing after it.
     */
    private void handleStoreInfo(Store store) {
        tvStoreName.setText(store.getName());
        if (store.getDistance() != null) {
            tvStoreDistance.setText(String.format("距您%s", store.getDistance()));
            tvStoreDistance.setVisibility(View.VISIBLE);
        } else {
            tvStoreDistance.setVisibility(View.GONE);
        }
        tvStoreAddress.setText(store.getPickUpAddress());
    }

    /**
     * Shows the rows that suit the saved fetch type: dine-in adds the table number, delivery adds
     * the address field, and take-away adds neither. The time row is shown for all three, and any
     * other value leaves the rows as they were.
     */
    private void handleStoreOrderFetchInfo() {
        int storeFetchType = SpSaveData.getStoreFetchType(this);
        switch (storeFetchType) {
            case StoreGoodsListActivity.STORE_FETCH_TYPE_DINE_IN:
                tvStoreFetchType.setText("店内用餐");
                llStoreFetchTime.setVisibility(View.VISIBLE);
                llStoreFetchTableNo.setVisibility(View.VISIBLE);
                tvStoreFetchTableNo.setText(SpSaveData.getStoreTableNo(this));
                llStoreFetchDeliveryAddress.setVisibility(View.GONE);
                break;
            case StoreGoodsListActivity.STORE_FETCH_TYPE_TAKE_AWAY:
                tvStoreFetchType.setText("用户自提");
                llStoreFetchTime.setVisibility(View.VISIBLE);
                llStoreFetchTableNo.setVisibility(View.GONE);
                llStoreFetchDeliveryAddress.setVisibility(View.GONE);
                break;
            case StoreGoodsListActivity.STORE_FETCH_TYPE_DELIVERY:
                tvStoreFetchType.setText("外卖配送");
                llStoreFetchTime.setVisibility(View.VISIBLE);
                llStoreFetchTableNo.setVisibility(View.GONE);
                llStoreFetchDeliveryAddress.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Only looks up views and registers onClick(this) on a few of them; every other setup step
     * relies on these fields being filled first.
     */
    private void initView() {
        name = findViewById(R.id.name);
        closeBack = findViewById(R.id.close_back);
        addressLinear = findViewById(R.id.address_linear);
        addressListLabel = findViewById(R.id.address_list_label);
        addressListAddress = findViewById(R.id.address_list_address);
        phoneLinear = findViewById(R.id.phone_linear);
        addressListName = findViewById(R.id.address_list_name);
        addressListPhone = findViewById(R.id.address_list_phone);
        addressListEditext = findViewById(R.id.address_list_editext);
        packagingFeeRelative = findViewById(R.id.packaging_fee_relative);
        packagingFeePrice = findViewById(R.id.packaging_fee_price);
        distributionRelative = findViewById(R.id.distribution_relative);
        outShipping = findViewById(R.id.out_shipping);
        nowShipping = findViewById(R.id.now_shipping);
        preferentialRelative = findViewById(R.id.preferential_relative);
        preferentialPrice = findViewById(R.id.preferential_price);
        noteRelative = findViewById(R.id.note_relative);
        etStoreOrderRemark = findViewById(R.id.et_store_order_remark);
        chooseAll = findViewById(R.id.choose_all);
        tvSubmitOrder = findViewById(R.id.submit_text);
        totalPrice = findViewById(R.id.total_price);
        couponsPreferentialText = findViewById(R.id.coupons_preferential_text);
        cbAgreeBuilding = findViewById(R.id.cbAgree_building);
        choosePreferential = findViewById(R.id.choose_preferential);
        pleaseAddress = findViewById(R.id.please_address);
        foldFeePrice = findViewById(R.id.fold_fee_price);
        cbAgree = findViewById(R.id.cbAgree);
        timePreferential = findViewById(R.id.time_preferential);
        timePreferential.setOnClickListener(this);
        distributionPreferential = findViewById(R.id.distribution_preferential);
        buildingPreferential = findViewById(R.id.building_preferential);
        buildingText = findViewById(R.id.building_text);
        preferentialText = findViewById(R.id.preferential_text);
        foldFeeRelative = findViewById(R.id.fold_fee_relative);
        buildingRelative = findViewById(R.id.building_relative);
        buildingPreferential.setOnClickListener(this);
        choosePreferential.setOnClickListener(this);
        tvSubmitOrder.setOnClickListener(this);
        rvOrderGoods = findViewById(R.id.rv_order_goods);
        deliveryText = findViewById(R.id.delivery_text);
        sumPriceTotal = findViewById(R.id.sum_price_total);
        sumPricePreferential = findViewById(R.id.sum_price_preferential);
        preferentialRelative.setOnClickListener(this);
        closeBack.setOnClickListener(this);
        tvStoreName = findViewById(R.id.tv_store_name);
        tvStoreAddress = findViewById(R.id.tv_store_address);
        tvStoreDistance = findViewById(R.id.tv_store_distance);
        tvStoreFetchType = findViewById(R.id.tv_store_fetch_type);
        llStoreFetchTime = findViewById(R.id.ll_store_fetch_time);
        llStoreFetchTableNo = findViewById(R.id.ll_store_fetch_table_no);
        llStoreFetchDeliveryAddress = findViewById(R.id.ll_store_fetch_delivery_address);
        tvStoreFetchTime = findViewById(R.id.tv_store_fetch_time);
        tvStoreFetchTableNo = findViewById(R.id.tv_store_fetch_table_no);
        etStoreFetchDeliveryAddress = findViewById(R.id.et_store_fetch_delivery_address);
        tvStoreContinuePlaceOrder = findViewById(R.id.tv_store_continue_place_order);
        cbWechatPayCheck = findViewById(R.id.cb_wechat_pay);
        cbAlipayCheck = findViewById(R.id.cb_alipay);
        viewMask = findViewById(R.id.view_mask);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow and the two coupon entries act here; the other ids registered with
        // this listener fall through with no action.
        switch (v.getId()) {
            case R.id.close_back:
                finish();
                break;
            case R.id.time_preferential:
                break;
            case R.id.building_preferential:
                break;
            case R.id.choose_preferential:
            case R.id.preferential_relative:
                // 预览数据未返回前不可选择优惠券
                if (apiResponses != null && apiResponses.getData().isCouponStatus()) {
                    // Opens the coupon list with type 2, and the choice comes back through
                    // onActivityResult under COUNPONSE_STATES.
                    Intent intent = new Intent(this, CouponsActivity.class);
                    intent.putExtra("type", 2);
                    startActivityForResult(intent, COUNPONSE_STATES);
                }
                break;
            case R.id.submit_text:
                break;
        }
    }

    /**
     * Creates the order from saved settings, the typed remark and selectedStoreFetchTime, then
     * requests a payment sign for the checked method and starts that payment.
     */
    private void submitOrder() {
        GetDeliveryTimeListBean userSelectTime = SpSaveData.getTime(this);
        Long storeId = SpSaveData.getStoreId(this);
        if (storeId == 0) {
            StoreListActivity.start(this);
        }
        String userId = UserManager.getInstance().loadUser() == null ? "" : UserManager.getInstance().loadUser().getUid();

        int storeFetchType = SpSaveData.getStoreFetchType(this);

        String deliveryAddress;
        String partnerNo;
        // Fetch type 4 sends the typed delivery address, type 1 sends the saved table number as
        // partnerNo, and any other type sends both empty.
        switch (storeFetchType) {
            case 4:
                deliveryAddress = etStoreFetchDeliveryAddress.getText().toString();
                partnerNo = "";
                break;
            case 1:
                deliveryAddress = "";
                partnerNo = SpSaveData.getStoreTableNo(this);
                break;
            default:
                deliveryAddress = "";
                partnerNo = "";
                break;
        }

        // No fetch time yet (the slot list has not loaded, failed, or offered none): nothing is sent.
        if (selectedStoreFetchTime == null) {
            TipToast.show("请选择取餐时间");
            return;
        }

        // Disabled before the request so repeated taps cannot send duplicate orders. Only a
        // non-200 reply or a network failure enables it again.
        tvSubmitOrder.setEnabled(false);

        // The fetch time goes out as "yyyy-MM-dd HH:mm:ss", a different pattern from the one used
        // to parse the slot strings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        StoreApi.orderCreate(activityAreaState,
                activityDurationState,
                "" + address_id,
                "" + storeId,
                "",
                AppUtils.generRandromAndroidId(),
                etStoreOrderRemark.getText().toString(),
                userId,
                storeFetchType,
                deliveryAddress,
                partnerNo,
                userSelectTime.getValue(),
                sdf.format(selectedStoreFetchTime),
                new ApiCallbackV2<String>() {
                    @Override
                    public void onResponse(ApiResponseV2<String> apiResponse) {

                        if (apiResponse.getCode() == 200) {
                            // The create call returns the trade number as its data, and it goes to
                            // createSign with the channel for the checked method, aliwap or
                            // wx_app.
                            String tradeNo = apiResponse.getData();
                            if (cbAlipayCheck.isChecked()) {
                                OrderApi.createSign(tradeNo, "COMMON_ORDER", "aliwap", new ApiCallbackV2<CreateSignData>() {
                                    @Override
                                    public void onResponse(ApiResponseV2<CreateSignData> apiResponse) {
                                        if (apiResponse.getCode() == 200) {
                                            // Both pay paths save the order type before payment
                                            // starts.
                                            SpSaveData.savePayOrderType(StoreOrderPreviewActivity.this, "StoreOrder");
                                            String orderInfo = apiResponse.getData().getAlipay();
                                            // payV2 blocks until the Alipay flow ends, so it runs
                                            // on the disk IO executor; its result map goes to
                                            // AlipayManager's handler as a message with what set
                                            // to 1.
                                            Runnable payRunnable = () -> {
                                                PayTask alipay = new PayTask(StoreOrderPreviewActivity.this);
                                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                                Message msg = new Message();
                                                msg.what = 1;
                                                msg.obj = result;
                                                AlipayManager.getInstance().getHandler().sendMessage(msg);
                                            };
                                            AppExecutors.getInstance().diskIO(payRunnable);
                                        } else {
                                            TipToast.show(apiResponse.getMsg() == null ? "请求失败，响应msg为null" : apiResponse.getMsg());
                                        }
                                    }

                                    @Override
                                    public void onFailure(IOException e) {
                                    }
                                });
                            } else if (cbWechatPayCheck.isChecked()) {
                                OrderApi.createSign(tradeNo, "COMMON_ORDER", "wx_app", new ApiCallbackV2<CreateSignData>() {
                                    @Override
                                    public void onResponse(ApiResponseV2<CreateSignData> apiResponse) {
                                        if (apiResponse.getCode() == 200) {
                                            SpSaveData.savePayOrderType(StoreOrderPreviewActivity.this, "StoreOrder");

                                            // The WeChat API object is registered with the app id,
                                            // and a PayReq filled from the sign response is then
                                            // sent through it.
                                            final IWXAPI msgApi = WXAPIFactory.createWXAPI(StoreOrderPreviewActivity.this, UrlUtils.wxAppid, false);
                                            msgApi.registerApp(UrlUtils.wxAppid);
                                            PayReq request = new PayReq();
                                            request.appId = UrlUtils.wxAppid;
                                            request.partnerId = "YOUR_WECHAT_PARTNER_ID";
                                            request.prepayId = apiResponse.getData().getPrepayId();
                                            request.packageValue = apiResponse.getData().getPackageValue();
                                            request.nonceStr = apiResponse.getData().getNonceStr();
                                            request.timeStamp = apiResponse.getData().getTimeStamp();
                                            request.sign = apiResponse.getData().getSign();
                                            msgApi.sendReq(request);
                                        } else {
                                            TipToast.show(apiResponse.getMsg());
                                        }
                                    }

                                    @Override
                                    public void onFailure(IOException e) {

                                    }
                                });
                            }
                        } else {
                            // A failed create shows the server message, or a fixed text when the
                            // message is null, and enables the submit button again.
                            TipToast.show(apiResponse.getMsg() == null ? "请求失败，响应msg为null" : apiResponse.getMsg());
                            tvSubmitOrder.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {
                        tvSubmitOrder.setEnabled(true);
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Address picker result: the extras are applied through reseatAddress and the preview is
        // reloaded. onResume runs after onActivityResult, so the preview is requested once more.
        if (requestCode == 222 && resultCode == 111) {
            String aname = data.getStringExtra("name");
            int ascope = data.getIntExtra("scope", 0);
            String astoried = data.getStringExtra("storied");
            String aaddress = data.getStringExtra("addresses");
            String asex = data.getStringExtra("sex");
            String aphone = data.getStringExtra("phone");
            String aisDefault = data.getStringExtra("label");
            int aid = data.getIntExtra("id", 0);
            int areaId = data.getIntExtra("areaId", 0);
            reseatAddress(aname, ascope, astoried, aaddress, asex, aphone, aisDefault, aid, areaId);//改变地址
            initData(activityAreaState, activityDurationState, coupons_id, 0);
        } else if (requestCode == COUNPONSE_STATES && resultCode == COUNPONSE_STATES) {
            int couponsId = data.getIntExtra("coupons_id", 0);
            textFold = data.getStringExtra("textFold");
            coupons_id = couponsId;
            activityAreaState = "false";
            activityDurationState = "false";
            initData("false", "false", coupons_id, 1);
        }
    }

    /**
     * Applies an address returned by the picker and marks it as user-chosen (isAddress = 2). A
     * null address string leaves everything unchanged. A label of "家" is shown as "家", and any
     * other value as "公司".
     */
    private void reseatAddress(String name, int scope, String storied, String addresses, String sex, String phone, String label, int id, int areaId) {
        if (addresses != null) {
            isAddress = 2;
            address_id = id;
            addressListAddress.setText(addresses);
            addressListName.setText(name);
            addressListPhone.setText(phone);
            addressLinear.setVisibility(View.VISIBLE);
            phoneLinear.setVisibility(View.VISIBLE);
            pleaseAddress.setVisibility(View.GONE);
            if ("家".equals(label)) {
                addressListLabel.setText("家");
            } else {
                addressListLabel.setText("公司");
            }
        }
    }

    /**
     * 0 until the picker supplies an address, then 2; initData checks for 2 so the preview's
     * address does not overwrite the picked one.
     */
    private int isAddress = 0;

    /**
     * Both hooks answer false to BaseActivity's status-bar handling.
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
