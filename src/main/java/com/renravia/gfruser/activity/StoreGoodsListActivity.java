/*
 * Shows one store's goods beside a category column and keeps a cart bar and a cart sheet in step
 * with the server. The launch helpers put the store id, fetch type, table number, fetch time and
 * address into the intent. Each resume copies any extras present into SpSaveData, clears them,
 * then loads goods and cart through StoreApi. The goods reply rebuilds goodsDTOs in category
 * order, and the cart reply stamps cart line ids onto those rows so quantity changes can address
 * cart lines; after each change both lists are fetched again. Dragging the goods list highlights
 * the matching category, and tapping a category scrolls the goods list to its first good.
 */
package com.renravia.gfruser.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.bu_ish.utils.TipToast;
import com.renravia.gfruser.R;
import com.renravia.gfruser.adapter.StoreCartRecyclerViewAdapter;
import com.renravia.gfruser.adapter.StoreGoodsCategoryRecyclerViewAdapter;
import com.renravia.gfruser.adapter.StoreGoodsItemRecyclerViewAdapter;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.StoreApi;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.base.LocationManager;
import com.renravia.gfruser.bean.CartListData;
import com.renravia.gfruser.bean.Store;
import com.renravia.gfruser.bean.StoreGoodsListData;
import com.renravia.gfruser.custom_view.LinearTopSmoothScroller;
import com.renravia.gfruser.dialog.FirstOrderDialog;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.model.SpSaveData;
import com.renravia.gfruser.utils.DimenUtil;
import com.renravia.gfruser.utils.UrlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StoreGoodsListActivity extends BaseActivity {

    /**
     * Fetch-type codes carried in the intent and kept by SpSaveData. initData treats 0 as no
     * value, and any code other than these three makes handleFetchTypeAndTableNo open the picker.
     */
    public static final int STORE_FETCH_TYPE_DINE_IN = 1;
    public static final int STORE_FETCH_TYPE_TAKE_AWAY = 3;
    public static final int STORE_FETCH_TYPE_DELIVERY = 4;
    /**
     * Labels written into tvFetchType by handleFetchTypeAndTableNo, one for each of the three
     * codes above.
     */
    public static final String STORE_FETCH_TYPE_DESC_DINE_IN = "店内用餐";
    public static final String STORE_FETCH_TYPE_DESC_TAKE_AWAY = "用户自提";
    public static final String STORE_FETCH_TYPE_DESC_DELIVERY = "外卖配送";
    /**
     * Intent extra keys written by the start helpers and read once per launch in initData, which
     * then drops the extras.
     */
    public static final String INTENT_EXTRA_STORE_FETCH_TYPE = "INTENT_EXTRA_STORE_FETCH_TYPE";
    public static final String INTENT_EXTRA_STORE_TABLE_NO = "INTENT_EXTRA_STORE_TABLE_NO";
    public static final String INTENT_EXTRA_STORE_FETCH_TIME = "INTENT_EXTRA_STORE_FETCH_TIME";
    public static final String INTENT_EXTRA_STORE_DELIVERY_ADDRESS = "INTENT_EXTRA_STORE_DELIVERY_ADDRESS";
    public static final String INTENT_EXTRA_STORE_ID = "INTENT_EXTRA_STORE_ID";
    private RecyclerView rvCategory;
    private RecyclerView rvGoods;
    private RecyclerView rvPopupWindowStoreCart;
    private StoreGoodsCategoryRecyclerViewAdapter rvCategoryAdapter;
    private StoreGoodsItemRecyclerViewAdapter rvGoodsAdapter;
    private StoreCartRecyclerViewAdapter storeCartRecyclerViewAdapter;
    private View viewStoreFetchTypePopupWindow;
    private View viewStoreCartPopupWindow;
    private PopupWindow popupWindowStoreCart;
    private LinearLayout llPopupWindowStoreFetchTypeDineIn;
    private LinearLayout llPopupWindowStoreFetchTypeTakeAway;
    private LinearLayout llPopupWindowStoreFetchTypeDelivery;
    private ImageView ivPopupWindowStoreFetchTypeDineIn;
    private TextView tvPopupWindowStoreFetchTypeDineIn;
    private ImageView ivPopupWindowStoreFetchTypeTakeAway;
    private TextView tvPopupWindowStoreFetchTypeTakeAway;
    private ImageView ivPopupWindowStoreFetchTypeDelivery;
    private TextView tvPopupWindowStoreFetchTypeDelivery;
    private TextView tvPopupWindowStoreFetchTypeConfirm;
    private TextView tvSubmitOrder;
    private TextView tvMerchantActivity;
    private LinearLayout llCartInfo;
    private TextView tvPresentPrice;
    private TextView tvOriginalPrice;
    private TextView tvShippingFee;
    private TextView tvCartItemCount;
    private ImageView ivCart;
    private TextView tvPopupWindowStoreCartMerchantActivity;
    private TextView tvPopupWindowStoreCartClear;
    private TextView tvPopupWindowStoreCartPackageFee;
    private ImageView ivPopupWindowStoreCart;
    private TextView tvPopupWindowStoreCartItemCount;
    private TextView tvPopupWindowStoreCartPresentPrice;
    private TextView tvPopupWindowStoreCartOriginalPrice;
    private TextView tvPopupWindowStoreCartShippingFee;
    private TextView tvPopupWindowStoreCartSubmitOrder;
    private PopupWindow popupWindowStoreFetchType;
    private View viewMask;
    private TextView tvStoreTitle;
    private TextView tvStoreDistance;
    private TextView tvStoreOpenTime;
    private TextView tvFetchType;
    private TextView tvTableNo;
    /**
     * Latest cart reply. It is null until the first cart reply arrives, and it stays null while
     * logged out because cartList returns early. The submit checks read it, and goods replies read
     * its lines to tag rows with cart ids.
     */
    private ApiResponseV2<CartListData> cartListDataApiResponseV2;
    /**
     * Latest goods reply. Its category list is the one the category adapter shows and that
     * checkLeft and checkLeftClick mark.
     */
    private ApiResponseV2<StoreGoodsListData> listGoodsApiResponses;
    /**
     * Goods rows regrouped in category order, with a trailing sentinel row. Goods adapter
     * positions index this list, and quantity changes write into its rows.
     */
    private List<StoreGoodsListData.GoodsDTOSBean> goodsDTOs;
    /**
     * Starts true and is set true on every finger drag, so scrolling updates the highlighted
     * category. A category tap sets it false, so the smooth scroll that tap starts does not
     * re-mark categories.
     */
    private boolean isScroll=true;

    /**
     * Dine-in is the only launch mode that carries a store id and a table number; the other two
     * helpers leave the saved store id in place.
     */
    public static void startDineIn(Context context, long storeId, String tableNo, String storeFetchTiming) {
        Intent intent = new Intent(context, StoreGoodsListActivity.class);
        intent.putExtra(INTENT_EXTRA_STORE_ID, storeId);
        intent.putExtra(INTENT_EXTRA_STORE_FETCH_TYPE, STORE_FETCH_TYPE_DINE_IN);
        intent.putExtra(INTENT_EXTRA_STORE_TABLE_NO, tableNo);
        intent.putExtra(INTENT_EXTRA_STORE_FETCH_TIME, storeFetchTiming);
        context.startActivity(intent);
    }

    /**
     * Carries no store id or address, so initData keeps whatever store and address were saved
     * earlier.
     */
    public static void startTakeAway(Context context, String storeFetchTiming) {
        Intent intent = new Intent(context, StoreGoodsListActivity.class);
        intent.putExtra(INTENT_EXTRA_STORE_FETCH_TYPE, STORE_FETCH_TYPE_TAKE_AWAY);
        intent.putExtra(INTENT_EXTRA_STORE_FETCH_TIME, storeFetchTiming);
        context.startActivity(intent);
    }

    /**
     * Carries the address but no store id, so the saved store stays the one used for goods and
     * cart.
     */
    public static void startDelivery(Context context, String deliveryAddress, String storeFetchTiming) {
        Intent intent = new Intent(context, StoreGoodsListActivity.class);
        intent.putExtra(INTENT_EXTRA_STORE_FETCH_TYPE, STORE_FETCH_TYPE_DELIVERY);
        intent.putExtra(INTENT_EXTRA_STORE_DELIVERY_ADDRESS, deliveryAddress);
        intent.putExtra(INTENT_EXTRA_STORE_FETCH_TIME, storeFetchTiming);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ORs the light-status-bar flag into the current decor flags, so the other flags already
        // set are kept.
        setDecorViewSystemUiVisibility(getDecorViewSystemUiVisibility() |
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_goods_list);
        // Order matters: initView finds the views that initListener and the popup setups use. Both
        // popups must also exist before initData, which runs on resume, can open the fetch-type
        // picker or fill the cart sheet views.
        initView();
        initListener();
        initStoreFetchTypePopupWindow();
        initCartPopupWindow();
        initFirstOrder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the store header, goods and cart after returning
        // from another screen, such as the store list or order preview.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener that initData registered, so later location updates no longer call
        // goodsList on a finished activity.
        LocationManager.getInstance(getApplicationContext()).removeListener(mLocationListener);
    }

    private void initFirstOrder() {
        // The dialog shows only when the saved flag reads false; the flag is then set true, so
        // later launches skip it.
        boolean isFirst=SpSaveData.getInstallation(this);
        if (!isFirst){
            new FirstOrderDialog(this).show();
            SpSaveData.setInstallation(this,true);
        }
    }

    /**
     * Finds the page views and builds both adapters. The adapters are attached to their lists only
     * when a goods reply arrives for a type 1 load.
     */
    private void initView() {
        rvCategory = findViewById(R.id.goods_left_recycler);
        rvCategory.setLayoutManager(new LinearLayoutManager(this));
        rvCategoryAdapter = new StoreGoodsCategoryRecyclerViewAdapter(this);

        rvGoods = findViewById(R.id.goods_right_recycler);
        rvGoods.setLayoutManager(new LinearLayoutManager(this));
        rvGoodsAdapter = new StoreGoodsItemRecyclerViewAdapter(this);
        tvMerchantActivity = findViewById(R.id.merchant_activity);
        tvSubmitOrder = findViewById(R.id.submit_order);
        llCartInfo = findViewById(R.id.ll_cart_info);
        viewMask = findViewById(R.id.view_mask);
        tvPresentPrice = findViewById(R.id.present_price);
        tvOriginalPrice = findViewById(R.id.original_price);
        tvShippingFee = findViewById(R.id.shipping_fee);
        tvCartItemCount = findViewById(R.id.tv_cart_count);
        ivCart = findViewById(R.id.iv_cart);
        tvStoreTitle = findViewById(R.id.tv_store_title);
        tvStoreDistance = findViewById(R.id.tv_store_distance);
        tvStoreOpenTime = findViewById(R.id.tv_store_open_time);
        tvFetchType = findViewById(R.id.tv_fetch_type);
        tvTableNo = findViewById(R.id.tv_table_no);
    }

    private void initListener() {
        findViewById(R.id.close_back).setOnClickListener(view -> finish());
        tvSubmitOrder.setOnClickListener(view -> submitOrder());
        llCartInfo.setOnClickListener(view -> showSelectPromotionTypePop());
        // Keeps the category column in step with the goods the user scrolls to. This applies only
        // while isScroll is true, meaning after a drag and not after a category tap.
        rvGoods.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a finger drag turns syncing back on; the settling that follows a smooth
                // scroll started by code leaves isScroll unchanged.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    isScroll=true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Takes the first visible goods row and marks the category whose id equals that
                // row's cid. For example, with categories 7 and 9 and a top row of cid 9, the loop
                // matches at i = 1 and checkLeft(9) selects the second category and clears the
                // first.
                if (isScroll){
                    LinearLayoutManager manager= (LinearLayoutManager) rvGoods.getLayoutManager();
                    int firstVisibleItemPosition=manager.findFirstVisibleItemPosition();
                    for (int i=0;i<listGoodsApiResponses.getData().getGoodsClassDTOS().size();i++){
                        if (goodsDTOs.get(firstVisibleItemPosition).getCid()==listGoodsApiResponses.getData().getGoodsClassDTOS().get(i).getId()){
                            checkLeft(goodsDTOs.get(firstVisibleItemPosition).getCid());
                        }
                    }
                }

            }
        });
        // Opens the store list; the resume that follows on return reloads goods and cart for
        // whatever store id is then saved.
        findViewById(R.id.ll_store_title).setOnClickListener(view -> {
            Intent intent = new Intent(this, StoreListActivity.class);
            startActivity(intent);
        });
        tvFetchType.setOnClickListener(view -> {
            showSelectStoreDishTypePopupWindow();
        });
    }

    /**
     * Builds the cart sheet 440 dp tall, focusable and closed by outside touches. Closing it hides
     * the mask and reloads the cart and the goods (type 2, no adapter reattach), so edits made in
     * the sheet appear on the page.
     */
    private void initCartPopupWindow() {
        viewStoreCartPopupWindow = LayoutInflater.from(this).inflate(R.layout.popwindow_store_cart_layout, null);
        int dialogHeight = DimenUtil.dp2px(this, 440);
        popupWindowStoreCart = new PopupWindow(viewStoreCartPopupWindow, ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight, true);
        popupWindowStoreCart.setContentView(viewStoreCartPopupWindow);
        popupWindowStoreCart.setOutsideTouchable(true);
        popupWindowStoreCart.setAnimationStyle(R.style.take_photo_anim);
        popupWindowStoreCart.setOnDismissListener(() -> {
            viewMask.setVisibility(View.GONE);
            cartList();
            goodsList(2, "");
        });
        tvPopupWindowStoreCartMerchantActivity = viewStoreCartPopupWindow.findViewById(R.id.merchant_activity);
        tvPopupWindowStoreCartClear = viewStoreCartPopupWindow.findViewById(R.id.clear_text);
        tvPopupWindowStoreCartPackageFee = viewStoreCartPopupWindow.findViewById(R.id.package_fee);
        ivPopupWindowStoreCart = viewStoreCartPopupWindow.findViewById(R.id.iv_cart);
        tvPopupWindowStoreCartItemCount = viewStoreCartPopupWindow.findViewById(R.id.tv_cart_count);
        tvPopupWindowStoreCartPresentPrice = viewStoreCartPopupWindow.findViewById(R.id.present_price);
        tvPopupWindowStoreCartOriginalPrice = viewStoreCartPopupWindow.findViewById(R.id.original_price);
        tvPopupWindowStoreCartShippingFee = viewStoreCartPopupWindow.findViewById(R.id.shipping_fee);
        tvPopupWindowStoreCartSubmitOrder = viewStoreCartPopupWindow.findViewById(R.id.submit_order);
        rvPopupWindowStoreCart = viewStoreCartPopupWindow.findViewById(R.id.popwindow_car_recycler);
        rvPopupWindowStoreCart.setLayoutManager(new LinearLayoutManager(this));
        tvPopupWindowStoreCartSubmitOrder = viewStoreCartPopupWindow.findViewById(R.id.submit_order);
        // Opens order preview only when a cart reply exists and reports a goods count above zero;
        // otherwise the tap does nothing.
        tvPopupWindowStoreCartSubmitOrder.setOnClickListener(view -> {
            if (cartListDataApiResponseV2 != null && cartListDataApiResponseV2.getData().getGoodsCount() > 0) {
                StoreOrderPreviewActivity.start(StoreGoodsListActivity.this);
            }
        });
        // Clears the user's whole cart on the server, then reloads only the cart. Goods rows catch
        // up when the sheet is dismissed, and a failed call leaves the sheet unchanged.
        tvPopupWindowStoreCartClear.setOnClickListener(view -> {
            StoreApi.cartClear(UserManager.getInstance().loadUser().getUid(), new ApiCallbackV2<Boolean>() {
                @Override
                public void onResponse(ApiResponseV2<Boolean> apiResponse) {
                    cartList();
                }

                @Override
                public void onFailure(IOException e) {
                }
            });
        });
    }

    /**
     * Builds the fetch-type picker, which is neither focusable nor closed by outside touches; in
     * this code only the confirm button dismisses it. Closing it hides the mask and redraws the
     * fetch-type label and table number from the saved values.
     */
    private void initStoreFetchTypePopupWindow() {
        viewStoreFetchTypePopupWindow = LayoutInflater.from(this).inflate(R.layout.popwindow_store_fetch_type_layout, null);
        int dialogHeight = DimenUtil.dp2px(this, 440);
        popupWindowStoreFetchType = new PopupWindow(viewStoreFetchTypePopupWindow, ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight, true);
        popupWindowStoreFetchType.setContentView(viewStoreFetchTypePopupWindow);
        popupWindowStoreFetchType.setOutsideTouchable(false);
        popupWindowStoreFetchType.setFocusable(false);
        popupWindowStoreFetchType.setTouchable(true);
        popupWindowStoreFetchType.setAnimationStyle(R.style.take_photo_anim);
        popupWindowStoreFetchType.setOnDismissListener(() -> {
            viewMask.setVisibility(View.GONE);
            handleFetchTypeAndTableNo(SpSaveData.getStoreFetchType(StoreGoodsListActivity.this),
                    SpSaveData.getStoreTableNo(StoreGoodsListActivity.this));
        });
        llPopupWindowStoreFetchTypeDineIn = viewStoreFetchTypePopupWindow.findViewById(R.id.ll_store_fetch_type_dine_in);
        llPopupWindowStoreFetchTypeTakeAway = viewStoreFetchTypePopupWindow.findViewById(R.id.ll_store_fetch_type_take_away);
        llPopupWindowStoreFetchTypeDelivery = viewStoreFetchTypePopupWindow.findViewById(R.id.ll_store_fetch_type_delivery);
        ivPopupWindowStoreFetchTypeDineIn = viewStoreFetchTypePopupWindow.findViewById(R.id.iv_store_fetch_type_dine_in);
        tvPopupWindowStoreFetchTypeDineIn = viewStoreFetchTypePopupWindow.findViewById(R.id.tv_store_fetch_type_dine_in);
        ivPopupWindowStoreFetchTypeTakeAway = viewStoreFetchTypePopupWindow.findViewById(R.id.iv_store_fetch_type_take_away);
        tvPopupWindowStoreFetchTypeTakeAway = viewStoreFetchTypePopupWindow.findViewById(R.id.tv_store_fetch_type_take_away);
        ivPopupWindowStoreFetchTypeDelivery = viewStoreFetchTypePopupWindow.findViewById(R.id.iv_store_fetch_type_delivery);
        tvPopupWindowStoreFetchTypeDelivery = viewStoreFetchTypePopupWindow.findViewById(R.id.tv_store_fetch_type_delivery);
        // Each option repaints the picker and saves its code immediately, so the choice is already
        // stored before confirm is pressed.
        llPopupWindowStoreFetchTypeDineIn.setOnClickListener(view -> {
            onStoreFetchTypeSelected(STORE_FETCH_TYPE_DINE_IN);
            SpSaveData.setStoreFetchType(StoreGoodsListActivity.this, STORE_FETCH_TYPE_DINE_IN);
        });
        llPopupWindowStoreFetchTypeTakeAway.setOnClickListener(view -> {
            onStoreFetchTypeSelected(STORE_FETCH_TYPE_TAKE_AWAY);
            SpSaveData.setStoreFetchType(StoreGoodsListActivity.this, STORE_FETCH_TYPE_TAKE_AWAY);
        });
        llPopupWindowStoreFetchTypeDelivery.setOnClickListener(view -> {
            onStoreFetchTypeSelected(STORE_FETCH_TYPE_DELIVERY);
            SpSaveData.setStoreFetchType(StoreGoodsListActivity.this, STORE_FETCH_TYPE_DELIVERY);
        });
        tvPopupWindowStoreFetchTypeConfirm = viewStoreFetchTypePopupWindow.findViewById(R.id.tv_fetch_type_confirm);
        tvPopupWindowStoreFetchTypeConfirm.setOnClickListener(view -> {
            // Any mode other than dine-in drops the saved table number, so the label hides it and
            // a later dine-in choice starts without one.
            if (SpSaveData.getStoreFetchType(this) != STORE_FETCH_TYPE_DINE_IN) {
                SpSaveData.setStoreTableNo(this, null);
            }
            popupWindowStoreFetchType.dismiss();
        });
    }

    /**
     * Highlights one option and dims the others. For example, code 3 gives take-away the selected
     * state, the selected icon and white text, while the other two get unselected icons and the
     * background colour. A code matching none, such as 0, shows all three unselected.
     */
    private void onStoreFetchTypeSelected(int storeFetchType) {
        int white = getResources().getColor(R.color.color_white2, null);
        int black = getResources().getColor(R.color.color_background, null);
        llPopupWindowStoreFetchTypeDineIn.setSelected(storeFetchType == STORE_FETCH_TYPE_DINE_IN);
        llPopupWindowStoreFetchTypeTakeAway.setSelected(storeFetchType == STORE_FETCH_TYPE_TAKE_AWAY);
        llPopupWindowStoreFetchTypeDelivery.setSelected(storeFetchType == STORE_FETCH_TYPE_DELIVERY);
        ivPopupWindowStoreFetchTypeDineIn.setImageResource(storeFetchType == STORE_FETCH_TYPE_DINE_IN ?
                R.mipmap.store_fetch_type_dine_in_selected : R.mipmap.store_fetch_type_dine_in_unselected);
        tvPopupWindowStoreFetchTypeDineIn.setTextColor(storeFetchType == STORE_FETCH_TYPE_DINE_IN ? white : black);
        ivPopupWindowStoreFetchTypeTakeAway.setImageResource(storeFetchType == STORE_FETCH_TYPE_TAKE_AWAY ?
                R.mipmap.store_fetch_type_take_away_selected : R.mipmap.store_fetch_type_take_away_unselected);
        tvPopupWindowStoreFetchTypeTakeAway.setTextColor(storeFetchType == STORE_FETCH_TYPE_TAKE_AWAY ? white : black);
        ivPopupWindowStoreFetchTypeDelivery.setImageResource(storeFetchType == STORE_FETCH_TYPE_DELIVERY ?
                R.mipmap.store_fetch_type_delivery_selected : R.mipmap.store_fetch_type_delivery_unselected);
        tvPopupWindowStoreFetchTypeDelivery.setTextColor(storeFetchType == STORE_FETCH_TYPE_DELIVERY ? white : black);
    }

    private void initData() {
        // Each extra is saved only when present, 0 for ids and types, null for strings. The extras
        // are dropped once saved, so a later resume keeps what the user picked since.
        long storeId = getIntent().getLongExtra(INTENT_EXTRA_STORE_ID, 0L);
        if (storeId != 0L) {
            SpSaveData.setStoreId(this, storeId);
        }
        int storeFetchType = getIntent().getIntExtra(INTENT_EXTRA_STORE_FETCH_TYPE, 0);
        if (storeFetchType != 0) {
            SpSaveData.setStoreFetchType(this, storeFetchType);
        }
        String storeTableNo = getIntent().getStringExtra(INTENT_EXTRA_STORE_TABLE_NO);
        if (storeTableNo != null) {
            SpSaveData.setStoreTableNo(this, storeTableNo);
        }
        String storeFetchTime = getIntent().getStringExtra(INTENT_EXTRA_STORE_FETCH_TIME);
        // Unlike the other string extras, an empty fetch time counts as absent and does not
        // overwrite the saved time.
        if (storeFetchTime != null && !storeFetchTime.isEmpty()) {
            SpSaveData.setStoreFetchTime(this, storeFetchTime);
        }
        String storeDeliveryAddress = getIntent().getStringExtra(INTENT_EXTRA_STORE_DELIVERY_ADDRESS);
        if (storeDeliveryAddress != null) {
            SpSaveData.setStoreDeliveryAddress(this, storeDeliveryAddress);
        }
        getIntent().replaceExtras((Bundle) null);
        // Reads the saved values rather than the extras, so a launch without a fetch type still
        // shows the last one; with no known code saved, the picker opens.
        handleFetchTypeAndTableNo(SpSaveData.getStoreFetchType(this), SpSaveData.getStoreTableNo(this));
        // When a fix is already known it is applied at once through the listener, which loads
        // goods; otherwise locating starts and the listener loads goods once a fix arrives. The
        // goodsList call below also runs in both cases.
        LocationManager.getInstance(getApplicationContext()).addListener(mLocationListener);
        AMapLocation location = LocationManager.getInstance(getApplicationContext()).getLocation();
        if (location != null) {
            mLocationListener.onLocationChanged(location);
        } else {
            LocationManager.getInstance(this.getApplicationContext()).startLocation();
        }
        // Type 1 attaches the adapters to both lists when the reply arrives; cartList returns
        // without a request while logged out.
        goodsList(1, "");
        cartList();
    }

    /**
     * Sets the label from the code and shows the table number only for dine-in with a non-empty
     * number. For example, dine-in with "12" shows it, and take-away with "12" hides it. INVISIBLE
     * keeps the number's space in the layout.
     */
    private void handleFetchTypeAndTableNo(int storeFetchType, String storeTableNo) {
        switch (storeFetchType) {
            case STORE_FETCH_TYPE_DINE_IN:
                tvFetchType.setText(STORE_FETCH_TYPE_DESC_DINE_IN);
                break;
            case STORE_FETCH_TYPE_TAKE_AWAY:
                tvFetchType.setText(STORE_FETCH_TYPE_DESC_TAKE_AWAY);
                break;
            case STORE_FETCH_TYPE_DELIVERY:
                tvFetchType.setText(STORE_FETCH_TYPE_DESC_DELIVERY);
                break;
            // Any other code, such as the 0 that initData treats as absent, leaves the label as it
            // was and opens the picker so the user has to choose.
            default:
                showSelectStoreDishTypePopupWindow();
                break;
        }
        if (storeTableNo == null || storeTableNo.isEmpty() || (storeFetchType != STORE_FETCH_TYPE_DINE_IN)) {
            tvTableNo.setVisibility(View.INVISIBLE);
        } else {
            tvTableNo.setText(String.format("桌号：%s", storeTableNo));
            tvTableNo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the same rule to the page bar and to the cart sheet: no lines, or a single line that
     * is the placeholder row, disables submit, shows the empty cart icon and hides the badge.
     * Anything else enables submit. Prices and the delivery fee are written in every case, while
     * the sheet's activity text is set only in the non-empty case.
     */
    private void onCartUpdated(CartListData cartListData) {
        if (cartListData.getCartDTOS().size() == 0) {
            tvSubmitOrder.setEnabled(false);
            ivCart.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.food_car_image_not, null));
            tvCartItemCount.setVisibility(View.GONE);
        } else if (cartListData.getCartDTOS().get(0).getGname().equals(UrlUtils.placeholderName) && cartListData.getCartDTOS().size() == 1) {
            tvSubmitOrder.setEnabled(false);
            ivCart.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.food_car_image_not, null));
            tvCartItemCount.setVisibility(View.GONE);
        } else {
            tvSubmitOrder.setEnabled(true);
            ivCart.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.food_car_image, null));
            tvCartItemCount.setVisibility(View.VISIBLE);
        }
        tvPresentPrice.setVisibility(View.VISIBLE);
        tvOriginalPrice.setVisibility(View.VISIBLE);
        tvPresentPrice.setText(String.format("¥%s", cartListData.getExpectedPrice()));
        tvOriginalPrice.setText(String.format("¥%s", cartListData.getOriginalPrice()));
        tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvShippingFee.setText(String.format("预估配送费¥%s", cartListData.getDeliveryFee()));
        if (cartListData.getCartDTOS().size() == 0) {
            tvPopupWindowStoreCartSubmitOrder.setEnabled(false);
            ivPopupWindowStoreCart.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.food_car_image_not, null));
            tvPopupWindowStoreCartItemCount.setVisibility(View.GONE);
        } else if (cartListData.getCartDTOS().size() == 1 && cartListData.getCartDTOS().get(0).getGname().equals(UrlUtils.placeholderName)) {
            tvPopupWindowStoreCartSubmitOrder.setEnabled(false);
            ivPopupWindowStoreCart.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.food_car_image_not, null));
            tvPopupWindowStoreCartItemCount.setVisibility(View.GONE);
        } else {
            tvPopupWindowStoreCartSubmitOrder.setEnabled(true);
            ivPopupWindowStoreCart.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.food_car_image, null));
            tvPopupWindowStoreCartItemCount.setVisibility(View.VISIBLE);
            // The activity message is left as it was when the cart reads as empty, so text from an
            // earlier non-empty cart stays in the sheet.
            tvPopupWindowStoreCartMerchantActivity.setText(cartListData.getActivityMsg());
        }
        tvPopupWindowStoreCartPresentPrice.setVisibility(View.VISIBLE);
        tvPopupWindowStoreCartPresentPrice.setText(String.format("%s", cartListData.getExpectedPrice()));
        tvPopupWindowStoreCartOriginalPrice.setVisibility(View.VISIBLE);
        tvPopupWindowStoreCartOriginalPrice.setText(String.format("¥%s", cartListData.getOriginalPrice()));
        tvPopupWindowStoreCartOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvPopupWindowStoreCartShippingFee.setText(String.format("预估配送费¥%s", cartListData.getDeliveryFee()));
    }

    /**
     * Each location update reloads goods with type 1, sending the new latitude and longitude, and
     * the reply's store distance then refreshes the header.
     */
    public LocationManager.OnLocationChangedListener mLocationListener = location -> {
        goodsList(1, "");
    };

    /**
     * Logged-out users go to login. Logged-in users reach order preview only when the last cart
     * reply counts more than zero goods.
     */
    private void submitOrder() {
        if (!UserManager.getInstance().hasLogin()) {
            LoginActivity.startActivity(this);
        } else {
            if(cartListDataApiResponseV2!=null&&cartListDataApiResponseV2.getData().getGoodsCount()>0){
                StoreOrderPreviewActivity.start(this);
            }
        }
    }

    /**
     * Marks as selected the category whose id equals id and clears the others; if no category
     * matches, all are cleared. The whole category list is then redrawn.
     */
    private void checkLeft(int id) {
        for (int i = 0; i < listGoodsApiResponses.getData().getGoodsClassDTOS().size(); i++) {
            listGoodsApiResponses.getData().getGoodsClassDTOS().get(i).setCheck(listGoodsApiResponses.getData().getGoodsClassDTOS().get(i).getId() == id);
        }
        rvCategoryAdapter.notifyDataSetChanged();
    }

    /**
     * Same as checkLeft but by position, for taps on the category column. For example, position 2
     * of 4 marks only the third category.
     */
    private void checkLeftClick(int position) {
        for (int i = 0; i < listGoodsApiResponses.getData().getGoodsClassDTOS().size(); i++) {
            listGoodsApiResponses.getData().getGoodsClassDTOS().get(i).setCheck(i == position);
        }
        rvCategoryAdapter.notifyDataSetChanged();
    }

    /**
     * type 1 attaches fresh adapters to both lists; any other value only redraws the goods list.
     * gname is passed to StoreApi.goodsList unchanged, and every call here passes an empty string.
     * Latitude and longitude are sent as null when there is no fix.
     */
    public void goodsList(int type, String gname) {
        AMapLocation location = LocationManager.getInstance(this.getApplicationContext()).getLocation();
        Double latitude = null;
        Double longitude = null;
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        Long storeId = SpSaveData.getStoreId(this);
        // With no saved store the store list is opened, and the request below still goes out with
        // id 0.
        if (storeId == 0L) {
            StoreListActivity.start(StoreGoodsListActivity.this);
        }
        // A logged-out user is sent with an empty uid, so goods can be browsed before login.
        StoreApi.goodsList(UserManager.getInstance().loadUser() == null ? "" : UserManager.getInstance().loadUser().getUid()
                , storeId, gname, latitude, longitude, new ApiCallbackV2<StoreGoodsListData>() {
                    @Override
                    public void onResponse(ApiResponseV2<StoreGoodsListData> apiResponse) {
                        // A reply without data leaves the page as it was.
                        if (apiResponse.getData() == null) {
                            return;
                        }
                        handleStoreInfo(apiResponse.getData().getStore());
                        listGoodsApiResponses = apiResponse;
                        // 按分类顺序整理商品列表
                        goodsDTOs = new ArrayList<>();
                        // Rows follow category order rather than server order. For example,
                        // categories [9, 7] and goods with cids [7, 9, 7] give the cid-9 good
                        // first, then both cid-7 goods in server order. Goods whose cid matches no
                        // category are left out.
                        for (int i = 0; i < apiResponse.getData().getGoodsClassDTOS().size(); i++) {
                            for (int j = 0; j < apiResponse.getData().getGoodsDTOS().size(); j++) {
                                if (apiResponse.getData().getGoodsClassDTOS().get(i).getId() ==
                                        apiResponse.getData().getGoodsDTOS().get(j).getCid()) {
                                    goodsDTOs.add(apiResponse.getData().getGoodsDTOS().get(j));
                                }
                            }
                        }
                        // The sentinel is appended after all real rows, so the positions of real
                        // goods match their grouped order and the list is never empty.
                        StoreGoodsListData.GoodsDTOSBean goodsDTOSBean = new StoreGoodsListData.GoodsDTOSBean();
                        goodsDTOSBean.setGname("-1");
                        goodsDTOs.add(goodsDTOSBean);

                        // The sentinel row appended just above has a default id, so goods are only
                        // tagged with a cart id when a response with at least one cart entry has
                        // already arrived; a cart reply that comes later copies them itself.
                        if(cartListDataApiResponseV2!=null&&cartListDataApiResponseV2.getData().getCartDTOS().size()!=0) {
                            for (int j = 0; j < goodsDTOs.size(); j++) {
                                for (int i = 0; i < cartListDataApiResponseV2.getData().getCartDTOS().size(); i++) {
                                    if (goodsDTOs.get(j).getId() == cartListDataApiResponseV2.getData().getCartDTOS().get(i).getGid()) {
                                        goodsDTOs.get(j).setCarId(cartListDataApiResponseV2.getData().getCartDTOS().get(i).getId());
                                    }
                                }
                            }
                        }
                        // The category tap stops scroll syncing, marks the tapped position, then
                        // smooth-scrolls the goods list to that category's first good.
                        rvCategoryAdapter.setData(apiResponse.getData().getGoodsClassDTOS());
                        // 左侧item点击事件
                        rvCategoryAdapter.setOnItemClickListener(position -> {
                            isScroll=false;
                            checkLeftClick(position);
                            addMerCategoryListByCid(position);
                        });
                        rvGoodsAdapter.setData(goodsDTOs);
                        // 右侧item点击事件
                        rvGoodsAdapter.setOnItemClickListener((position, clickType) -> {
                            if (clickType == UrlUtils.CLICK_ADD) {
                                int updateNum = goodsDTOs.get(position).getAmount() + 1;
                                if(updateNum==1) {
                                    addCart(position);
                                }else {
                                    changNum(updateNum,goodsDTOs.get(position).getCarId(),position);
                                }
                            } else if (clickType == UrlUtils.CLICK_REDUCE) {
                                int updateNum = goodsDTOs.get(position).getAmount() - 1;
                                changNum(updateNum,goodsDTOs.get(position).getCarId(),position);
                            }else if (clickType == UrlUtils.CLICK_CHOOSE){
                                Intent intent = new Intent(StoreGoodsListActivity.this, PackageDetailsActivity.class);
                                intent.putExtra("id",goodsDTOs.get(position).getId());
                                intent.putExtra("num",goodsDTOs.get(position).getNum());
                                startActivityForResult(intent,111);
                            }
                            // Redraws right away; the server's numbers arrive later through the
                            // reloads these calls start.
                            rvGoodsAdapter.notifyDataSetChanged();
                        });
                        // Only type 1 attaches adapters. Later loads keep the attached adapters
                        // and only redraw, because setting an adapter again would reset the list's
                        // scroll position.
                        if (type == 1) {
                            rvGoods.setAdapter(rvGoodsAdapter);
                            rvCategory.setAdapter(rvCategoryAdapter);
                        } else {
                            rvGoodsAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {

                    }
                });
    }

    /**
     * The distance line is shown only when the store carries a distance; the opening hours line is
     * always written from the start and end times.
     */
    private void handleStoreInfo(Store store) {
        tvStoreTitle.setText(store.getName());
        if (store.getDistance() != null) {
            tvStoreDistance.setText(String.format("距您%s", store.getDistance()));
            tvStoreDistance.setVisibility(View.VISIBLE);
        } else {
            tvStoreDistance.setVisibility(View.GONE);
        }
        tvStoreOpenTime.setText(String.format("营业时间：%s-%s", store.getStartTime(), store.getEndTime()));
    }

    /**
     * Does nothing while logged out. The reply is kept for the submit checks and goods tagging,
     * and the bar and sheet are updated. Zero-amount lines are then removed, a placeholder line is
     * appended, and a new sheet adapter is built over that list.
     */
    public void cartList() {
        if (!UserManager.getInstance().hasLogin()) {
            return;
        }
        Long storeId = SpSaveData.getStoreId(this);
        if (storeId == 0L) {
            StoreListActivity.start(StoreGoodsListActivity.this);
        }
        StoreApi.cartList(UserManager.getInstance().loadUser().getUid(), storeId, new ApiCallbackV2<CartListData>() {
            @Override
            public void onResponse(ApiResponseV2<CartListData> apiResponse) {
                if (apiResponse.getData() == null) {
                    return;
                }
                tvPopupWindowStoreCartPackageFee.setText(String.format("打包费¥%s", apiResponse.getData().getPackageFee()));
                cartListDataApiResponseV2 = apiResponse;
                // The goods rows already shown take this cart's line ids, as the goods reply does
                // when the cart reply came first.
                if (goodsDTOs != null) {
                    for (StoreGoodsListData.GoodsDTOSBean goods : goodsDTOs) {
                        for (CartListData.CartDTOSBean line : apiResponse.getData().getCartDTOS()) {
                            if (goods.getId() == line.getGid()) {
                                goods.setCarId(line.getId());
                            }
                        }
                    }
                }
                onCartUpdated(apiResponse.getData());
                // The badge count is the sum of amounts over all lines; for example, lines of 2
                // and 3 give 5. The same sum is then computed again for the sheet's badge.
                int itemCount = 0;
                for (int i = 0; i < apiResponse.getData().getCartDTOS().size(); i++) {
                    itemCount += apiResponse.getData().getCartDTOS().get(i).getAmount();
                }
                tvCartItemCount.setText(String.valueOf(itemCount));
                itemCount = 0;
                for (int i = 0; i < apiResponse.getData().getCartDTOS().size(); i++) {
                    itemCount += apiResponse.getData().getCartDTOS().get(i).getAmount();
                }
                tvPopupWindowStoreCartItemCount.setText(String.valueOf(itemCount));
                // Removes zero-amount lines in place. The index steps back after each removal, so
                // the line that shifts into the slot is checked too; for example, amounts [0, 0,
                // 2] leave [2].
                for (int i = 0; i < apiResponse.getData().getCartDTOS().size(); i++) {
                    if (apiResponse.getData().getCartDTOS().get(i).getAmount()==0){
                        apiResponse.getData().getCartDTOS().remove(i);
                        i--;
                    }
                }
                // The placeholder goes into the same list the reply holds, so the positions the
                // sheet handlers look up with getCartDTOS() match adapter positions, including the
                // placeholder at the end.
                List<CartListData.CartDTOSBean> cartDTOSBeans=apiResponse.getData().getCartDTOS();
                CartListData.CartDTOSBean cartDTOSBean=new CartListData.CartDTOSBean();
                cartDTOSBean.setGname(UrlUtils.placeholderName);
                cartDTOSBeans.add(cartDTOSBean);
                storeCartRecyclerViewAdapter = new StoreCartRecyclerViewAdapter(StoreGoodsListActivity.this, cartDTOSBeans);
                // Sheet buttons address cart lines by their position in the filtered list.
                // Reducing to 0 first sets num to 0 on the goods rows whose cart id equals tag,
                // then sends 0 for that line.
                storeCartRecyclerViewAdapter.setOnItemClickListener((position, clickType, amount, tag) -> {
                    if (clickType == UrlUtils.CLICK_ADD) {
                        changNum(amount+1,apiResponse.getData().getCartDTOS().get(position).getId(),position);
                    } else if (clickType == UrlUtils.CLICK_REDUCE) {
                        int updateNum = amount - 1;
                        if (updateNum==0){
                            for (int i=0;i<goodsDTOs.size();i++){
                                if (goodsDTOs.get(i).getCarId()==tag){
                                    goodsDTOs.get(i).setNum(0);
                                }
                            }
                        }
                        changNum(updateNum,apiResponse.getData().getCartDTOS().get(position).getId(),position);
                    }
                });
                rvPopupWindowStoreCart.setAdapter(storeCartRecyclerViewAdapter);
                // Runs again once the placeholder is in the list. An empty cart now holds one
                // placeholder line, and onCartUpdated still treats that as empty.
                onCartUpdated(apiResponse.getData());
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 111 in either the request or the result reloads cart and goods, which covers the
        // package-details screen started with 111. Code 333 in both saves the returned area id as
        // a string, or "0" when the extra is missing.
        if (requestCode==111||resultCode==111){
            cartList();
            goodsList(2, "");
        }else if (requestCode==333&&resultCode==333){
            int areaId=data.getIntExtra("areaId",0);
            SpSaveData spSaveData=new SpSaveData();
            spSaveData.setAreaId(this,areaId+"");
        }
    }

    /**
     * The quantity is sent as a string; on success the local count of the goods on this cart line
     * is set first (found by cart id, as a cart-sheet position is no goods row), then cart and
     * goods are reloaded to match the server.
     */
    private void changNum(int num, int cartId,int position) {
        // num and cartId are sent as decimal strings; for example, 2 and 42 become "2" and "42".
        StoreApi.changeNum(num+"", UserManager.getInstance().loadUser().getUid(), cartId+ "",
                new ApiCallbackV2<Boolean>() {

            @Override
                    public void onResponse(ApiResponseV2<Boolean> apiResponse) {
                        for (StoreGoodsListData.GoodsDTOSBean goods : goodsDTOs) {
                            if (goods.getCarId() == cartId) {
                                goods.setNum(num);
                            }
                        }
                        cartList();
                        goodsList(2, "");
                        rvGoodsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(IOException e) {

                    }
                });
    }
    /**
     * Adds one unit of the good at this row as a new cart line, and sends logged-out users to
     * login instead. A successful reply sets the row's num to 1 and reloads cart and goods; any
     * other reply shows a toast.
     */
    public void addCart(int position){
        if (!UserManager.getInstance().hasLogin()) {
            LoginActivity.startActivity(this);
            return;
        }
        StoreApi.cartAdd("1",goodsDTOs.get(position).getId()+"","",""
                , UserManager.getInstance().loadUser().getUid(), new ApiCallbackV2<Boolean>() {
            @Override
            public void onResponse(ApiResponseV2<Boolean> apiResponse) {
                if (apiResponse.isSuccess()){
                    goodsDTOs.get(position).setNum(1);
                    cartList();
                    goodsList(2, "");
                    rvGoodsAdapter.notifyDataSetChanged();
                }else {
                    TipToast.show("加入失败");
                }
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    private void showSelectStoreDishTypePopupWindow() {
        // Posting to a view's queue delays showAtLocation until the view hierarchy has been laid
        // out, so the picker can also be opened from onResume. It then repaints the options for
        // the saved code.
        findViewById(R.id.iv_cart).post(() -> {
            popupWindowStoreFetchType.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            viewMask.setVisibility(View.VISIBLE);
            onStoreFetchTypeSelected(SpSaveData.getStoreFetchType(this));
        });
    }

    /**
     * Logged-out users go to login instead. The cart reload starts as the sheet opens, and the
     * sheet's contents update when that reply arrives.
     */
    private void showSelectPromotionTypePop() {
        if (!UserManager.getInstance().hasLogin()) {
            LoginActivity.startActivity(this);
            return;
        }
        cartList();
        popupWindowStoreCart.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        viewMask.setVisibility(View.VISIBLE);
    }

    private void addMerCategoryListByCid(int position) {
        // 找到该分类的第一个商品在商品列表中的位置
        final String checkGcid = "" + listGoodsApiResponses.getData().getGoodsClassDTOS().get(position).getId();
        // Ids are compared as strings. Because goodsDTOs is grouped by category, the first row
        // with the category's cid is that category's first good. targetIndex stays -1 when the
        // category has no goods, and then no scroll happens.
        int targetIndex = -1;
        for (int i = 0; i < goodsDTOs.size(); i++) {
            StoreGoodsListData.GoodsDTOSBean bigCidBean = goodsDTOs.get(i);
            if (!TextUtils.isEmpty(checkGcid) && checkGcid.equals("" + bigCidBean.getCid())) {
                targetIndex = i;
                break;
            }
        }
        merchandiseScroll(targetIndex);
    }

    private void merchandiseScroll(int targetPosition) {
        if (targetPosition != -1) { // "targetPosition"是找到的商品的位置
            // 平滑地滚动到指定的位置
            LinearSmoothScroller linearSmoothScroller = new LinearTopSmoothScroller(this);
            linearSmoothScroller.setTargetPosition(targetPosition);
            // 判断列表布局管理器是否为空
            RecyclerView.LayoutManager layoutManager = rvGoods.getLayoutManager();
            if (layoutManager != null) {
                // 让列表滚到指定的位置
                layoutManager.startSmoothScroll(linearSmoothScroller);
            }
        }
    }

    /**
     * Both hooks return false to the base class; onCreate sets the light status-bar flag on the
     * decor itself.
     */
    @Override
    protected boolean shouldMakeStatusBarView() {
        return false;
    }

    @Override
    protected boolean shouldMakeStatusBarContentBlack() {
        return false;
    }
}
