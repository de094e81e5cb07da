/*
 * Shows a two-pane goods catalogue: categories on the left, goods grouped by category on the
 * right, with a cart bar at the bottom and a cart popup above it. goodsList fetches the goods,
 * reorders them into newgoodsDTOS by category order and wires the adapters' click listeners.
 * carList fetches the cart and fills both the bar and the popup. Each cart change (addCar,
 * changNum, clear) calls the server and then refetches both the cart and the goods. Scrolling the
 * right list selects the matching left category, except while a left tap drives the scroll:
 * is_Scroll stays false until the list goes idle.
 */
package com.renravia.gfruser.activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.bu_ish.utils.TipToast;
import com.bumptech.glide.Glide;
import com.renravia.gfruser.R;
import com.renravia.gfruser.adapter.CarRecyclerAdapter;
import com.renravia.gfruser.adapter.LeftRecyclerAdapter;
import com.renravia.gfruser.adapter.RightRecyclerAdapter;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.CarApi;
import com.renravia.gfruser.api.GoodsApi;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.bean.CartClearData;
import com.renravia.gfruser.bean.CartListData;
import com.renravia.gfruser.bean.GetDeliveryTimeListBean;
import com.renravia.gfruser.bean.GoodsListData;
import com.renravia.gfruser.custom_view.LinearTopSmoothScroller;
import com.renravia.gfruser.custom_view.StatusBarPlaceholder;
import com.renravia.gfruser.dialog.FirstOrderDialog;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.model.SpSaveData;
import com.renravia.gfruser.utils.DimenUtil;
import com.renravia.gfruser.utils.UrlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表
 */
public class ListGoodsActivity extends BaseActivity implements View.OnClickListener {

    private StatusBarPlaceholder statusBar;
    private TextView name;
    private TextView originalPrice;
    private TextView shippingFee;
    private TextView tvCartCount;
    private ImageView ivCart;
    private TextView submitOrder;
    private TextView presentPrice;
    private RecyclerView leftRecycler;
    private RecyclerView rightRecycler;
    private RecyclerView goodsLeftRecycler;
    private RecyclerView goodsRightRecycler;
    private ImageView closeBack;
    private TextView merchantActivity;
    private TextView prompt;
    TextView package_fee;
    private LinearLayout carList;
    private LinearLayout topLocation;
    private LinearLayout bottomRealytive;
    /**
     * Position of the last tapped goods row, set by the right list's click listener.
     */
    private int clickPosition;
    private int area_id;
    private String extra;

    /**
     * Last goods reply that carried data; its class list drives left-side selection and the scroll
     * target for a tapped category.
     */
    private ApiResponseV2<GoodsListData> listGoodsApiResponses;
    private LeftRecyclerAdapter leftRecyclerAdapter;
    private RightRecyclerAdapter rightRecyclerAdapter;
    /**
     * Goods rebuilt from each goods reply, grouped by category in class-list order, and ending
     * with one extra row whose name is set to "-1". Cart line ids (carId) are copied onto these
     * rows from the cart reply.
     */
    private List<GoodsListData.GoodsDTOSBean> newgoodsDTOS;
    private TextView submit_order;
    /**
     * Last cart reply that carried data; both submit buttons read its goods count before opening
     * the order screen.
     */
    private ApiResponseV2<CartListData> carApiResponse;
    private View viewMask;
    List<GoodsListData.ActivityMsgDTOSBean> activityMsgDTOS;
    /**
     * Gid of the cart line last tapped in the popup.
     */
    private int popwindow_id;
    /**
     * Rebuilt on every cart reply and attached to the popup list.
     */
    CarRecyclerAdapter carRecyclerAdapter;
    /**
     * The views from here down to submitOrder_view live inside the popup layout, not the activity
     * layout; initPopwindow finds them, and showSelectPromotionTypePop finds them again.
     */
    LinearLayout popActivity_view;
    TextView merchantActivity_view;
    TextView clearText_view;
    RecyclerView popwindowCarRecycler_view;
    LinearLayout bottomRelative_view;
    LinearLayout carList_view;
    RelativeLayout relaCart_view;
    ImageView ivCart_view;
    TextView tvCartCount_view;
    TextView presentPrice_view;
    TextView originalPrice_view;
    TextView shippingFee_view;
    TextView submitOrder_view;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    double latitude;
    double longitude;
    private View activityView;
    /**
     * Created once in initPopwindow and reused each time the cart bar is tapped.
     */
    private PopupWindow popupWindow;
    private View popView;
    private View pop_view;
    //解决点击右边使左边滚动导致冲突的问题
    boolean is_Scroll = true;
    /**
     * Static reference to the most recent instance, assigned in onCreate.
     */
    public static ListGoodsActivity instance=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //状态栏文字改为深色
        setDecorViewSystemUiVisibility(getDecorViewSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The light status bar flag is set before super.onCreate, and
        // shouldMakeStatusBarContentBlack further down returns false to BaseActivity.
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_list_goods);
        Intent intent = getIntent();
        // Read here but not used by the code below.
        extra = intent.getStringExtra("extra");
        initFind();
        initListener();
        // Layout managers and adapters must exist before onResume, because the goods callback
        // calls setData on both adapters and only attaches them on the first (type 1) load.
        rightRecycler.setLayoutManager(new LinearLayoutManager(this));
        rightRecyclerAdapter = new RightRecyclerAdapter(this);
        leftRecycler.setLayoutManager(new LinearLayoutManager(this));
        leftRecyclerAdapter = new LeftRecyclerAdapter(this);
        //购物车布局
        initPopwindow();
        //首单优惠券
        initFirstOrder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume refetches goods and cart, so counts changed on other screens show up on
        // return.
        initData();
    }

    private void initFirstOrder() {
        // Shows the first-order dialog only while the stored flag is false. The flag is set right
        // after showing, so the dialog appears once.
        boolean  installation = SpSaveData.getInstallation(this);
        if (!installation){
            FirstOrderDialog dialog = new FirstOrderDialog(this);
            dialog.show();
            SpSaveData.setInstallation(this,true);

        }
    }

    /**
     * Loads the goods with type 1, so the adapters get attached, and the cart if a user is logged
     * in. It then registers the right-list scroll listener that keeps the left selection in step.
     */
    private void initData() {
        String areaId = new SpSaveData().getAreaId(this);
        GetDeliveryTimeListBean time = SpSaveData.getTime(this);
        //商品列表
        goodsList(1, "");

        if (UserManager.getInstance().hasLogin()) {
            //获取购物车列表
            CarApi.cartList(areaId, UserManager.getInstance().loadUser().getUid(),time.getValue(),time.getExtra(), new ApiCallbackV2<CartListData>() {
                @Override
                public void onResponse(ApiResponseV2<CartListData> apiResponse) {
                    if (apiResponse.getData()!=null){
                        carApiResponse = apiResponse;
                        // Cart ids go onto goods rows first, so + and − taps on rows already shown
                        // use the current cart lines.
                        setCarIds(apiResponse.getData());
                        merchantActivity.setText(apiResponse.getData().getActivityMsg());
                        package_fee.setText("打包费¥"+apiResponse.getData().getPackageFee());
                        presentPrice.setText(apiResponse.getData().getExpectedPrice()+"");
                        originalPrice.setText("¥"+apiResponse.getData().getOriginalPrice());
                        // The original price is shown struck through beside the discounted
                        // expected price.
                        originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        shippingFee.setText("预估配送费¥" + apiResponse.getData().getDeliveryFee());
                        // Badge count is the sum of line amounts, not the number of lines: amounts
                        // 2 and 3 show 5.
                        int goods_count=0;
                        for (int i = 0; i <apiResponse.getData().getCartDTOS().size() ; i++) {
                            goods_count+=1* apiResponse.getData().getCartDTOS().get(i).getAmount();

                        }
                        tvCartCount.setText(""+goods_count);
                        // Applied last, so an empty cart hides the badge and price set just above.
                        isSettlement(apiResponse.getData());
                    }
                }

                @Override
                public void onFailure(IOException e) {

                }
            });
        }
        rightRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Sync turns back on only when the list stops. A smooth scroll started by a left
                // tap keeps it off for the whole animation, so rows passing by do not flip the
                // left selection.
                if (newState== RecyclerView.SCROLL_STATE_IDLE){
                    is_Scroll=true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!is_Scroll){

                }else {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager)rightRecycler.getLayoutManager();
                    //返回第一个可见item的下标。
                    int position = linearLayoutManager.findFirstVisibleItemPosition();
                    for (int i = 0; i < listGoodsApiResponses.getData().getGoodsClassDTOS().size(); i++) {
                        if (newgoodsDTOS.get(position).getCid() == listGoodsApiResponses.getData().getGoodsClassDTOS().get(i).getId()) {
                            checkLeft(newgoodsDTOS.get(position).getCid());
                        }
                    }
                }

            }
        });
    }

    /**
     * Switches the bar between empty and filled states. A cart with no lines, or with a single
     * line named UrlUtils.placeholderName, counts as empty: submit hidden, grey icon, badge and
     * struck price hidden, fee text reset to zero.
     */
    private void isSettlement(CartListData data) {
        if (data.getCartDTOS().size() == 0) {
            submitOrder.setVisibility(View.GONE);
            ivCart.setImageDrawable(getResources().getDrawable(R.mipmap.food_car_image_not));
            tvCartCount.setVisibility(View.GONE);
            originalPrice.setVisibility(View.GONE);
            shippingFee.setText("预估配送费¥0");
        } else {
            // Both the name check and the size check must hold, so a placeholder alongside real
            // lines still shows the filled state.
            if (data.getCartDTOS().get(0).getGname().equals(UrlUtils.placeholderName) && data.getCartDTOS().size() == 1) {
                submitOrder.setVisibility(View.GONE);
                ivCart.setImageDrawable(getResources().getDrawable(R.mipmap.food_car_image_not));
                tvCartCount.setVisibility(View.GONE);
                originalPrice.setVisibility(View.GONE);
                shippingFee.setText("预估配送费¥0");
            } else {
                ivCart.setImageDrawable(getResources().getDrawable(R.mipmap.food_car_image));
                submitOrder.setVisibility(View.VISIBLE);
                tvCartCount.setVisibility(View.VISIBLE);
                originalPrice.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Handles the back arrow, the main submit button and the cart bar; initFind registers this
        // listener on each of them.
        switch (v.getId()) {
            //返回键
            case R.id.close_back:
                finish();
                break;
            //提交订单
            case R.id.submit_order:
                if (UserManager.getInstance().hasLogin()) {
                    // Ordering only goes ahead when the last cart response reported a positive
                    // goods count. Otherwise, or before any cart response, the tap does nothing.
                    if (carApiResponse != null && carApiResponse.getData().getGoodsCount() > 0) {
                        Intent intent = new Intent(this, SubmitOrderActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // A guest is sent to login instead, and nothing else happens for this tap.
                    LoginActivity.startActivity(this);
                    return;
                }
                break;
            case R.id.car_list:
                // Opens the cart popup, which itself redirects guests to login.
                showSelectPromotionTypePop();
                break;
        }
    }


    /**
     * 根据分类id选中左侧分类
     */
    private void checkLeft(int cid) {
        // Checks exactly the class whose id equals cid and unchecks the rest; if no id matches,
        // every class ends up unchecked.
        for (int i = 0; i < listGoodsApiResponses.getData().getGoodsClassDTOS().size(); i++) {
            if (listGoodsApiResponses.getData().getGoodsClassDTOS().get(i).getId() == cid) {
                listGoodsApiResponses.getData().getGoodsClassDTOS().get(i).setCheck(true);
            } else {
                listGoodsApiResponses.getData().getGoodsClassDTOS().get(i).setCheck(false);
            }
        }
        leftRecyclerAdapter.notifyDataSetChanged();

    }
    /**
     * Same as checkLeft but selects by list index. It is used for taps, where the index is known.
     */
    private void checkLeftClick(int position) {
        for (int i = 0; i < listGoodsApiResponses.getData().getGoodsClassDTOS().size(); i++) {
            if (i == position) {
                listGoodsApiResponses.getData().getGoodsClassDTOS().get(i).setCheck(true);
            } else {
                listGoodsApiResponses.getData().getGoodsClassDTOS().get(i).setCheck(false);
            }
        }
        leftRecyclerAdapter.notifyDataSetChanged();

    }

    /**
     * 购物车列表
     */
    public void carList() {
        if (!UserManager.getInstance().hasLogin()){
            LoginActivity.startActivity(this);
            return;
        }
        String areaId = new SpSaveData().getAreaId(this);
        GetDeliveryTimeListBean time = SpSaveData.getTime(this);
        CarApi.cartList(areaId, UserManager.getInstance().loadUser().getUid(),time.getValue(),time.getExtra(), new ApiCallbackV2<CartListData>() {
            @Override
            public void onResponse(ApiResponseV2<CartListData> apiResponse) {
                // A reply without data (a failed call) leaves the cart as last shown.
                if (apiResponse.getData() == null) {
                    return;
                }
                // The package fee text lives only in the popup, so it updates only here and in
                // initData's cart callback.
                package_fee.setText("打包费¥"+apiResponse.getData().getPackageFee());
                carApiResponse = apiResponse;
                setCarIds(apiResponse.getData());
                isSettlement(apiResponse.getData());
                merchantActivity.setText(apiResponse.getData().getActivityMsg());
                presentPrice.setText(apiResponse.getData().getExpectedPrice()+"");
                originalPrice.setText("¥"+apiResponse.getData().getOriginalPrice());
                shippingFee.setText("预估配送费¥" + apiResponse.getData().getDeliveryFee());
                int goods_count=0;
                for (int i = 0; i <apiResponse.getData().getCartDTOS().size() ; i++) {
                    goods_count+=1* apiResponse.getData().getCartDTOS().get(i).getAmount();

                }
                tvCartCount.setText(""+goods_count);
                // Builds an image request for the cart banner from IMAGE_API plus the returned
                // path.
                Glide.with(ListGoodsActivity.this).load(UrlUtils.IMAGE_API +apiResponse.getData().getBannerUrl());

                //购物车:
                merchantActivity_view.setText(apiResponse.getData().getActivityMsg());
                presentPrice_view.setText(apiResponse.getData().getExpectedPrice()+"");
                originalPrice_view.setText("¥"+apiResponse.getData().getOriginalPrice());

                originalPrice_view.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                shippingFee_view.setText("预估配送费¥" + apiResponse.getData().getDeliveryFee());
                int goods_count_view=0;
                for (int i = 0; i <apiResponse.getData().getCartDTOS().size() ; i++) {
                    goods_count_view+=1* apiResponse.getData().getCartDTOS().get(i).getAmount();

                }
                tvCartCount_view.setText(""+goods_count_view);
                // Drops lines with amount 0. The i-- re-checks the element that shifted into the
                // freed slot: amounts [0,0,2] lose both zeros and keep [2].
                for (int i = 0; i < apiResponse.getData().getCartDTOS().size(); i++) {
                    if (apiResponse.getData().getCartDTOS().get(i).getAmount()==0){
                        apiResponse.getData().getCartDTOS().remove(i);
                        i--;
                    }
                }
                List<CartListData.CartDTOSBean> cartDTOS = apiResponse.getData().getCartDTOS();
                // An empty row named UrlUtils.placeholderName is appended to the list the popup
                // shows, after the zero lines are removed.
                CartListData.CartDTOSBean cartDTOSBean  = new CartListData.CartDTOSBean();
                cartDTOSBean.setGname(UrlUtils.placeholderName);
                cartDTOS.add(cartDTOSBean);
                carRecyclerAdapter = new CarRecyclerAdapter(ListGoodsActivity.this ,cartDTOS);
                popwindowCarRecycler_view.setAdapter(carRecyclerAdapter);

                //购物车
                if (apiResponse.getData().getCartDTOS().size() == 0) {
                    submitOrder_view.setVisibility(View.GONE);
                    ivCart_view.setImageDrawable(getResources().getDrawable(R.mipmap.food_car_image_not));
                    tvCartCount.setVisibility(View.GONE);
                    originalPrice.setVisibility(View.GONE);
                    shippingFee.setText("预估配送费¥0");
                    shippingFee_view.setText("预估配送费¥0");
                    tvCartCount_view.setVisibility(View.GONE);
                } else {
                    ivCart_view.setImageDrawable(getResources().getDrawable(R.mipmap.food_car_image));
                    submitOrder_view.setVisibility(View.VISIBLE);
                    tvCartCount.setVisibility(View.VISIBLE);
                    originalPrice.setVisibility(View.VISIBLE);
                    tvCartCount_view.setVisibility(View.VISIBLE);
                }
                // A cart holding only the placeholder row counts as empty, the same rule
                // isSettlement uses.
                if (apiResponse.getData().getCartDTOS().size() == 1 && apiResponse.getData().getCartDTOS().get(0).getGname().equals(UrlUtils.placeholderName)){
                    submitOrder_view.setVisibility(View.GONE);
                    ivCart_view.setImageDrawable(getResources().getDrawable(R.mipmap.food_car_image_not));
                    tvCartCount.setVisibility(View.GONE);
                    originalPrice.setVisibility(View.GONE);
                    shippingFee.setText("预估配送费¥0");
                    shippingFee_view.setText("预估配送费¥0");
                    tvCartCount_view.setVisibility(View.GONE);
                }
                // Popup + sends the line's amount plus one for that cart line id. Popup − sends
                // amount minus one. On reaching zero it also zeroes num on every goods row whose
                // carId equals c_gid, so the catalogue row drops its count before the refetch.
                carRecyclerAdapter.setOnItmeClickListener((position, item_type,amount,c_gid)->{
                    popwindow_id = apiResponse.getData().getCartDTOS().get(position).getGid();
                    if (item_type == UrlUtils.CLICK_ADD) {
                        changNum(amount + 1, apiResponse.getData().getCartDTOS().get(position).getId(),position);
                    } else if (item_type == UrlUtils.CLICK_REDUCE) {
                        int updateNum = amount - 1;
                        if (updateNum==0) {
                            for (int i = 0; i < newgoodsDTOS.size(); i++) {
                                if (newgoodsDTOS.get(i).getCarId()==c_gid){
                                    newgoodsDTOS.get(i).setNum(0);
                                }
                            }
                        }
                        changNum(updateNum, apiResponse.getData().getCartDTOS().get(position).getId(),position);
                    }
                });
                // The layout manager is set after the adapter on each reply.
                popwindowCarRecycler_view.setLayoutManager(new LinearLayoutManager(ListGoodsActivity.this));
                // Re-applies the main bar state from the same data, so it overrides the visibility
                // set above.
                isSettlement(apiResponse.getData());
            }

            @Override
            public void onFailure(IOException e) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 in either code refreshes the cart and then the goods; 111 is the request code used
        // when opening PackageDetailsActivity.
        if (requestCode == 111 || resultCode==111) {
            // 获取购物车状态
            carList();
            goodsList(2, "");
        }
        // Only a result with both codes 333 is read. Only the area id is saved; later goodsList
        // and carList calls read it back from SpSaveData.
        if (requestCode == 333 && resultCode == 333) {
            String addressName = data.getStringExtra("areaName");
            int city_Id = data.getIntExtra("areaId", 0);
            String latitude = data.getStringExtra("latitude");
            String longitude = data.getStringExtra("longitude");
            SpSaveData spSaveData = new SpSaveData();
            spSaveData.setAreaId(ListGoodsActivity.this, city_Id + "");
        }
    }

    /**
     * 商品列表
     */
    public void goodsList(int type, String keyWord) {
        String areaId = new SpSaveData().getAreaId(this);
        GetDeliveryTimeListBean time = SpSaveData.getTime(this);
        GoodsApi.goodsList(UserManager.getInstance().loadUser() == null ? "" : UserManager.getInstance().loadUser().getUid(), areaId, time.getExtra(), time.getValue(), keyWord, new ApiCallbackV2<GoodsListData>() {
            @Override
            public void onResponse(ApiResponseV2<GoodsListData> apiResponse) {
                if (apiResponse.getData() != null) {
                    prompt.setText(apiResponse.getData().getTimeReminder());
                    // Groups the goods by category in class-list order. Classes [A, B] and goods
                    // [b1, a1, b2] give [a1, b1, b2]. A goods row whose cid matches no class is
                    // left out.
                    newgoodsDTOS = new ArrayList<>();
                    for (int k = 0; k < apiResponse.getData().getGoodsClassDTOS().size(); k++) {
                        for (int i = 0; i < apiResponse.getData().getGoodsDTOS().size(); i++) {
                            if (apiResponse.getData().getGoodsClassDTOS().get(k).getId() == apiResponse.getData().getGoodsDTOS().get(i).getCid()) {
                                newgoodsDTOS.add(apiResponse.getData().getGoodsDTOS().get(i));
                            }
                        }
                    }
                    // Cart line ids are copied onto goods by matching goods id to cart gid, from
                    // the last cart response; when the cart reply comes after this one, it copies
                    // them itself (setCarIds). If a goods id appears in several cart lines, the
                    // last match wins.
                    if (carApiResponse!=null){
                        if (carApiResponse.getData().getCartDTOS().size()!=0){
                            for (int m = 0; m < newgoodsDTOS.size(); m++) {
                                for (int n = 0; n < carApiResponse.getData().getCartDTOS().size(); n++) {
                                    if (newgoodsDTOS.get(m).getId()==carApiResponse.getData().getCartDTOS().get(n).getGid()){
                                        newgoodsDTOS.get(m).setCarId(carApiResponse.getData().getCartDTOS().get(n).getId());
                                    }
                                }
                            }
                        }
                    }
                    // Stored but not read by the code shown here.
                    activityMsgDTOS = apiResponse.getData().getActivityMsgDTOS();
                    leftRecyclerAdapter.setData(apiResponse.getData().getGoodsClassDTOS());
                    // The "-1" row is added after grouping and cart-id copying, so it is always
                    // the last row and carries no cid match.
                    GoodsListData.GoodsDTOSBean goodsDTOSBean = new GoodsListData.GoodsDTOSBean();
                    goodsDTOSBean.setGname("-1");
                    newgoodsDTOS.add(goodsDTOSBean);
                    // Assigned before the listeners below run, so left taps and the scroll
                    // listener see this reply's class list.
                    listGoodsApiResponses = apiResponse;
                    rightRecyclerAdapter.setData(newgoodsDTOS);
                    // A left tap first disables scroll sync, so the scroll it starts cannot
                    // reselect another class. It then checks the tapped class and scrolls to its
                    // first goods row.
                    leftRecyclerAdapter.setOnItmeClickListener((position) -> {
                        is_Scroll = false;
                        checkLeftClick(position);
                        addMerCategoryListByCid(position);
                    });

                    rightRecyclerAdapter.setOnItemClickListener((position, clickType) -> {
                        clickPosition = position;
                        // Amount 0 going to 1 creates a new cart line through addCar. Higher
                        // amounts update the existing line through its carId.
                        if (clickType == UrlUtils.CLICK_ADD) {
                            int num = newgoodsDTOS.get(position).getAmount();
                            int updateNum = num + 1;
                            if (updateNum == 1) {
                                addCar(apiResponse, position);
                            } else {
                                changNum(updateNum, newgoodsDTOS.get(position).getCarId(),position);
                            }
                        } else if (clickType == UrlUtils.CLICK_REDUCE) {
                            int num = newgoodsDTOS.get(position).getAmount();
                            // Reduce always goes through changNum, including down to 0; the cart
                            // reply then drops zero-amount lines.
                            int updateNum = num - 1;
                            changNum(updateNum, newgoodsDTOS.get(position).getCarId(),position);
                        } else if (clickType == UrlUtils.CLICK_CHOOSE) {
                            // Opens the details screen with the goods id and current num. Its
                            // result (request 111) triggers the cart and goods refresh in
                            // onActivityResult.
                            Intent intent = new Intent(ListGoodsActivity.this, PackageDetailsActivity.class);
                            intent.putExtra("id", newgoodsDTOS.get(position).getId());
                            intent.putExtra("num", newgoodsDTOS.get(position).getNum());
                            startActivityForResult(intent,111);
                        }
                        rightRecyclerAdapter.notifyDataSetChanged();
                    });
                    // Adapters are attached only on the first load; later calls reuse the attached
                    // adapters and just notify.
                    if (type == 1) {
                        rightRecycler.setAdapter(rightRecyclerAdapter);
                        leftRecycler.setAdapter(leftRecyclerAdapter);
                    } else {
                        rightRecyclerAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {


            }
        });
    }


    private void initFind() {
        leftRecycler = findViewById(R.id.goods_left_recycler);
        rightRecycler = findViewById(R.id.goods_right_recycler);
        merchantActivity = findViewById(R.id.merchant_activity);
        // submit_order and submitOrder both hold the view with the same id, so this listener is
        // the main bar's submit.
        submit_order = findViewById(R.id.submit_order);
        prompt = findViewById(R.id.prompt);
        carList = findViewById(R.id.car_list);
        viewMask = findViewById(R.id.view_mask);
        submit_order.setOnClickListener(this);
        carList.setOnClickListener(this);
        topLocation = findViewById(R.id.top_location);
        statusBar = findViewById(R.id.status_bar);
        name = findViewById(R.id.name);
        closeBack = findViewById(R.id.close_back);
        bottomRealytive = findViewById(R.id.bottom_realytive);
        presentPrice = findViewById(R.id.present_price);
        originalPrice = findViewById(R.id.original_price);
        shippingFee = findViewById(R.id.shipping_fee);
        tvCartCount = findViewById(R.id.tv_cart_count);
        ivCart = findViewById(R.id.iv_cart);
        submitOrder = findViewById(R.id.submit_order);
        closeBack.setOnClickListener(this);
        activityView = findViewById(R.id.activity_view);
        // Sets the activity view's opacity to 0.61.
        activityView.setAlpha(0.61f);
    }


    private void initListener() {

    }

    /**
     * Copies the cart's line ids onto the goods rows already shown, as the goods reply does; a
     * cart reply that comes after the goods reply would otherwise leave them missing or stale.
     */
    private void setCarIds(CartListData cart) {
        // Before the first goods reply there are no rows to update.
        if (newgoodsDTOS == null) {
            return;
        }
        for (GoodsListData.GoodsDTOSBean goods : newgoodsDTOS) {
            // If one goods id is in several cart lines, the last matching line's id wins.
            for (CartListData.CartDTOSBean line : cart.getCartDTOS()) {
                if (goods.getId() == line.getGid()) {
                    goods.setCarId(line.getId());
                }
            }
        }
    }

    /**
     * 更新购物车
     */
    private void changNum(int num, int id,int position) {
        CarApi.changeNum(num + "", UserManager.getInstance().loadUser().getUid(), id + "", new ApiCallbackV2<Boolean>() {
            @Override
            public void onResponse(ApiResponseV2<Boolean> apiResponse) {
                // The goods rows of this cart line take the new count. Rows are found by cart id,
                // since a call from the cart popup passes a cart-line position, not a goods row.
                for (GoodsListData.GoodsDTOSBean goods : newgoodsDTOS) {
                    if (goods.getCarId() == id) {
                        goods.setNum(num);
                    }
                }
                // After the local update, both lists are refetched so prices, badge and carIds
                // follow the server.
                carList();
                goodsList(2, "");
                rightRecyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    /**
     * 加入购物车
     */
    public void addCar(ApiResponseV2<GoodsListData> apiResponse, int position) {
        // Guests go to login and no cart request is sent.
        if (!UserManager.getInstance().hasLogin()) {
            LoginActivity.startActivity(this);
            return;
        }
        // Adds one unit of the goods at position in newgoodsDTOS; the apiResponse parameter is not
        // read.
        CarApi.cartAdd("1", newgoodsDTOS.get(position).getId() + "", "", "", UserManager.getInstance().loadUser().getUid(), new ApiCallbackV2<Boolean>() {
            @Override
            public void onResponse(ApiResponseV2<Boolean> apiResponses) {
                if (apiResponses.isSuccess()) {
                    // Sets num to 1 on success, so the row shows 1 before the refetch completes. A
                    // failure only shows a toast.
                    newgoodsDTOS.get(position).setNum(1);
                    carList();
                    goodsList(2, "");
                    rightRecyclerAdapter.notifyDataSetChanged();
                } else {
                    TipToast.show("加入失败");
                }

            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }
    private void initPopwindow() {
        // Inflates the cart popup once; the popup views and package_fee are found here.
        pop_view = LayoutInflater.from(this).inflate(R.layout.popwindow_car_layout,null);
        int height = DimenUtil.dp2px(this,440);
        // Full width and 440dp tall. The final true makes the popup focusable, and with outside
        // touch on, a tap outside it dismisses it.
        popupWindow = new PopupWindow(pop_view, ViewGroup.LayoutParams.MATCH_PARENT,height,true);
        popupWindow.setContentView(pop_view);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        popActivity_view = pop_view.findViewById(R.id.pop_activity);
        merchantActivity_view = pop_view.findViewById(R.id.merchant_activity);
        clearText_view = pop_view.findViewById(R.id.clear_text);
        package_fee = pop_view.findViewById(R.id.package_fee);
        popwindowCarRecycler_view = pop_view.findViewById(R.id.popwindow_car_recycler);
        bottomRelative_view = pop_view.findViewById(R.id.bottom_realytive);
        carList_view = pop_view.findViewById(R.id.car_list);
        relaCart_view = pop_view.findViewById(R.id.rela_cart);
        ivCart_view = pop_view.findViewById(R.id.iv_cart);
        tvCartCount_view = pop_view.findViewById(R.id.tv_cart_count);
        presentPrice_view = pop_view.findViewById(R.id.present_price);
        originalPrice_view= pop_view.findViewById(R.id.original_price);
        shippingFee_view = pop_view.findViewById(R.id.shipping_fee);
        submitOrder_view = pop_view.findViewById(R.id.submit_order);
    }
    /**
     * Opens the cart popup for a logged-in user: finds the popup views again, sets the popup's
     * submit and clear actions, starts a cart fetch, and shows the popup at the bottom with the
     * dim mask.
     */
    private void showSelectPromotionTypePop() {
        if (!UserManager.getInstance().hasLogin()){
            LoginActivity.startActivity(this);
            return;
        }
        popActivity_view = pop_view.findViewById(R.id.pop_activity);
        merchantActivity_view = pop_view.findViewById(R.id.merchant_activity);
        clearText_view = pop_view.findViewById(R.id.clear_text);
        popwindowCarRecycler_view = pop_view.findViewById(R.id.popwindow_car_recycler);
        bottomRelative_view = pop_view.findViewById(R.id.bottom_realytive);
        carList_view = pop_view.findViewById(R.id.car_list);
        relaCart_view = pop_view.findViewById(R.id.rela_cart);
        ivCart_view = pop_view.findViewById(R.id.iv_cart);
        tvCartCount_view = pop_view.findViewById(R.id.tv_cart_count);
        presentPrice_view = pop_view.findViewById(R.id.present_price);
        originalPrice_view= pop_view.findViewById(R.id.original_price);
        shippingFee_view = pop_view.findViewById(R.id.shipping_fee);
        submitOrder_view = pop_view.findViewById(R.id.submit_order);
        submitOrder_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same gate as the main submit: only a positive goods count from the last cart
                // reply opens the order screen.
                if (carApiResponse != null && carApiResponse.getData().getGoodsCount() > 0) {
                    Intent intent = new Intent(ListGoodsActivity.this, SubmitOrderActivity.class);
                    startActivity(intent);
                }
            }
        });
        clearText_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the whole cart on the server, then reloads the cart whatever the reply
                // contains.
                CarApi.cartClear(UserManager.getInstance().loadUser().getUid(), new ApiCallbackV2<CartClearData>() {
                    @Override
                    public void onResponse(ApiResponseV2<CartClearData> apiResponse) {

                        carList();
                    }

                    @Override
                    public void onFailure(IOException e) {

                    }
                });
            }
        });

        // Starts the fetch before showing, so the popup fills in when the reply arrives.
        carList();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    viewMask.setVisibility(View.GONE);
                    carList();
                    goodsList(2, "");
                }
            });
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        viewMask.setVisibility(View.VISIBLE);
        }
    /**
     * 通过分类下标获取右侧列表中该分类的位置
     */
    private void addMerCategoryListByCid(int position) {
        // Turns a left-list index into the row of the first goods with that category, compared as
        // strings. Example: class ids [5, 8] and goods cids [5, 5, 8]: index 1 gives "8" and row
        // 2. A category with no goods gives -1.
        String cid = "" + listGoodsApiResponses.getData().getGoodsClassDTOS().get(position).getId();
        int scrollPosition = -1;
        for (int i = 0; i < newgoodsDTOS.size(); i++) {
            GoodsListData.GoodsDTOSBean merchandiseBean = newgoodsDTOS.get(i);
            String tabCid = merchandiseBean.getCid() + "";
            if (!TextUtils.isEmpty(cid) && cid.equals(tabCid)) {
                scrollPosition = i;
                break;
            }
        }
        merchandiseScroll(scrollPosition);
    }
    /**
     * 滚动到指定位置
     */
    private void merchandiseScroll(int index) {
        // -1 means no row was found, so nothing scrolls.
        if (index != -1) {
            // The scroller gets the target row and runs through the right list's layout manager,
            // which is skipped if not yet set.
            LinearSmoothScroller linearSmoothScroller = new LinearTopSmoothScroller(ListGoodsActivity.this);
            linearSmoothScroller.setTargetPosition(index);
            RecyclerView.LayoutManager layoutManager = rightRecycler.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.startSmoothScroll(linearSmoothScroller);
            }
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
