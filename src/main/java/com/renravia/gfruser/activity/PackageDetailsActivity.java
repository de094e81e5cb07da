/*
 * Shows a set meal whose id comes in the "id" extra and lets the user pick its options and put
 * that combination in the cart. onCreate binds the views and listeners through initFind, then
 * initData requests the detail; its reply fills the header, the must-choose grid and the option
 * list. When the option adapter reports a click, the total is recomputed by changePrice and the
 * cart is asked how many of the current combination it already holds, which sets cartId and count.
 * Plus and minus send a new quantity through changNum, while the add button posts the combination
 * and closes the page with result 111.
 */
package com.renravia.gfruser.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.adapter.PackageAdapter;
import com.renravia.gfruser.adapter.PackageWillAdapter;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.CarApi;
import com.renravia.gfruser.api.GoodsApi;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.bean.DetailCountData;
import com.renravia.gfruser.bean.GoodsDetailData;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.utils.GlideImageManager;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

/**
 * 套餐详情
 */
public class PackageDetailsActivity extends BaseActivity implements View.OnClickListener {
    
    private ImageView foodBigIamge;
    private TextView packageName;
    private TextView packagePrice;
    private TextView packageIntroduction;
    private RecyclerView willChooseRecycler;
    private LinearLayout bottomLinear;
    private TextView sumPrice;
    private TextView addCar;
    private RecyclerView packageRecycler;
    private ImageView backClose;
    private ImageView minusSignImage;
    private ImageView plusSignImage;
    private LinearLayout willChooseLinear;
    private TextView originalPackagePrice;
    /**
     * Cart entry id of the current combination, taken from the detailCount reply; it stays null
     * until a reply carries one.
     */
    private String cartId;
    /**
     * Quantity of that entry, set by the detailCount reply and by changNum when the new quantity
     * is not zero.
     */
    private int count;
    /**
     * Null until the detail reply arrives; changePrice and the add button both read the loaded
     * option and must-choose lists from it.
     */
    private GoodsDetailData goodsDetailData;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the flags already set and adds the light status bar flag, so the status bar icons
        // are drawn dark.
        setDecorViewSystemUiVisibility(getDecorViewSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_package_details);
        initFind();
        initData();
    }
    
    private void initData() {
        Intent intent = getIntent();
        // A missing "id" extra gives 0, and that value is what the detail request and later the
        // detailCount request receive.
        int id = intent.getIntExtra("id", 0);
        int num = intent.getIntExtra("num", 0);
        GoodsApi.goodsDetail(id, new ApiCallbackV2<GoodsDetailData>() {
            @Override
            public void onResponse(ApiResponseV2<GoodsDetailData> apiResponse) {
                // A reply without data (a failed call) leaves the page empty.
                if (apiResponse.getData() == null) {
                    return;
                }
                // Stored before the option adapter gets its listener, so changePrice never runs
                // before this field is set.
                goodsDetailData = apiResponse.getData();
                GlideImageManager.loadImage(PackageDetailsActivity.this, apiResponse.getData().getMainGoods().getPic(), foodBigIamge);
                packagePrice.setText("¥" + apiResponse.getData().getMainGoods().getPrice());
                // The same main goods price is shown a second time, struck through by the paint
                // flag on the next line.
                originalPackagePrice.setText("¥" + apiResponse.getData().getMainGoods().getPrice());
                originalPackagePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                packageName.setText(apiResponse.getData().getMainGoods().getGname());
                packageIntroduction.setText(apiResponse.getData().getMainGoods().getContent());
                // The total starts at the main goods price alone, and changePrice replaces it once
                // an option is clicked.
                sumPrice.setText("¥" + apiResponse.getData().getMainGoods().getPrice());
                // The must-choose section is shown only when the list has items, laid out in a
                // grid of two columns.
                if (apiResponse.getData().getMastChoiceGoodsDTOS().size() != 0) {
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(PackageDetailsActivity.this, 2);
                    willChooseRecycler.setLayoutManager(gridLayoutManager);
                    PackageWillAdapter adapter = new PackageWillAdapter(PackageDetailsActivity.this, apiResponse.getData().getMastChoiceGoodsDTOS());
                    willChooseRecycler.setAdapter(adapter);
                    willChooseLinear.setVisibility(View.VISIBLE);
                } else {
                    willChooseLinear.setVisibility(View.GONE);
                }
                
                
                // With no option list the option recycler gets no adapter, so nothing ever calls
                // changePrice or detailCount.
                if (apiResponse.getData().getGoodsListDTOS() != null) {
                    List<GoodsDetailData.GoodsListDTOSBean> goodsListDTOS = apiResponse.getData().getGoodsListDTOS();
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PackageDetailsActivity.this);
                    packageRecycler.setLayoutManager(linearLayoutManager);
                    
                    PackageAdapter packageAdapter = new PackageAdapter(PackageDetailsActivity.this, goodsListDTOS);
                    packageRecycler.setAdapter(packageAdapter);
                    packageAdapter.setOnItmeClickListener(new PackageAdapter.ClickListener() {
                        @Override
                        public void onItmeClickListener() {
                            changePrice();
                            // Builds the comma-joined ids of every checked option followed by
                            // every must-choose item, e.g. checked 5 and 7 with must-choose 9 give
                            // "5,7,9," and then "5,7,9" once the last comma is cut.
                            String ids = "";
                            for (int i = 0; i < goodsListDTOS.size(); i++) {
                                for (int j = 0; j < goodsListDTOS.get(i).getGoodsDTOS().size(); j++) {
                                    if (goodsListDTOS.get(i).getGoodsDTOS().get(j).isIs_checked()) {
                                        ids += goodsListDTOS.get(i).getGoodsDTOS().get(j).getId() + ",";
                                    }
                                }
                            }
                            for (int i = 0; i < goodsDetailData.getMastChoiceGoodsDTOS().size(); i++) {
                                ids += goodsDetailData.getMastChoiceGoodsDTOS().get(i).getId() + ",";
                            }
                            ids = ids.substring(0, ids.length() - 1);
                            // Asks the cart about this user, this set meal and exactly this id
                            // list; the reply decides which bottom controls are shown.
                            CarApi.detailCount(UserManager.getInstance().loadUser().getUid(), id + "", ids, new ApiCallbackV2<DetailCountData>() {
                                @Override
                                public void onResponse(ApiResponseV2<DetailCountData> apiResponse) {
                                    // A returned cartId means the combination is already in the
                                    // cart. Its id and quantity are kept for the plus and minus
                                    // buttons, and the button text shows that quantity. Without
                                    // one, or without data (a failed call), the add button shows.
                                    if (apiResponse.getData() != null && apiResponse.getData().getCartId() != null) {
                                        cartId = apiResponse.getData().getCartId();
                                        count = apiResponse.getData().getCount();
                                        plusSignImage.setVisibility(View.VISIBLE);
                                        minusSignImage.setVisibility(View.VISIBLE);
                                        addCar.setText(apiResponse.getData().getCount() + "");
                                    } else {
                                        plusSignImage.setVisibility(View.GONE);
                                        minusSignImage.setVisibility(View.GONE);
                                        addCar.setText("加入购物车");
                                    }
                                }
                                
                                @Override
                                public void onFailure(IOException e) {
                                
                                }
                            });
                        }
                    });
                    
                }
                
            }
            
            @Override
            public void onFailure(IOException e) {
            
            }
        });
    }
    
    /**
     * Shows in sumPrice what the cart charges for the set meal: the main goods price plus the
     * checked options and the must-choose goods.
     */
    private void changePrice() {
        // Sums in BigDecimal starting from the main price, e.g. main 20.00, one checked option
        // 3.50 and must-choose 2.00 give "¥25.50"; the text keeps the scale that the BigDecimal
        // values carry.
        BigDecimal sum = goodsDetailData.getMainGoods().getPrice();
        List<GoodsDetailData.GoodsListDTOSBean> goodsListDTOS = goodsDetailData.getGoodsListDTOS();
        for (int i = 0; i < goodsListDTOS.size(); i++) {
            for (int j = 0; j < goodsListDTOS.get(i).getGoodsDTOS().size(); j++) {
                if (goodsListDTOS.get(i).getGoodsDTOS().get(j).isIs_checked()) {
                    sum = sum.add(goodsListDTOS.get(i).getGoodsDTOS().get(j).getPrice());
                }
            }
        }
        
        // Must-choose goods always count toward the total, whether checked or not.
        for (int i = 0; i < goodsDetailData.getMastChoiceGoodsDTOS().size(); i++) {
            sum = sum.add(goodsDetailData.getMastChoiceGoodsDTOS().get(i).getPrice());
        }
        
        sumPrice.setText("¥" + sum);
    }
    
    /**
     * Must run before initData, because the detail reply writes into these view fields.
     */
    private void initFind() {
        foodBigIamge = findViewById(R.id.food_big_iamge);
        packageName = findViewById(R.id.package_name);
        packagePrice = findViewById(R.id.package_price);
        packageIntroduction = findViewById(R.id.package_introduction);
        willChooseRecycler = findViewById(R.id.will_choose_recycler);
        bottomLinear = findViewById(R.id.bottom_linear);
        sumPrice = findViewById(R.id.sum_price);
        addCar = findViewById(R.id.add_car);
        packageRecycler = findViewById(R.id.paceage_recycler);
        backClose = findViewById(R.id.back_close);
        minusSignImage = findViewById(R.id.minus_sign_image);
        plusSignImage = findViewById(R.id.plus_sign_image);
        willChooseLinear = findViewById(R.id.will_choose_linear);
        originalPackagePrice = findViewById(R.id.original_package_price);
        
        // All four views share this activity as listener, and onClick tells them apart by view id.
        addCar.setOnClickListener(this);
        minusSignImage.setOnClickListener(this);
        plusSignImage.setOnClickListener(this);
        backClose.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_car:
                // Nothing to add before the set meal's detail has come.
                if (goodsDetailData == null) {
                    break;
                }
                // Builds the same id list as the option listener, but here the trailing comma is
                // kept, so "5,7,9," is what gets sent.
                List<GoodsDetailData.GoodsListDTOSBean> goodsListDTOS = goodsDetailData.getGoodsListDTOS();
                String ids = "";
                for (int i = 0; i < goodsListDTOS.size(); i++) {
                    for (int j = 0; j < goodsListDTOS.get(i).getGoodsDTOS().size(); j++) {
                        if (goodsListDTOS.get(i).getGoodsDTOS().get(j).isIs_checked()) {
                            ids += goodsListDTOS.get(i).getGoodsDTOS().get(j).getId() + ",";
                        }
                    }
                }
                
                for (int i = 0; i < goodsDetailData.getMastChoiceGoodsDTOS().size(); i++) {
                    ids += goodsDetailData.getMastChoiceGoodsDTOS().get(i).getId() + ",";
                }
                
                
                // Any reply, whatever its code or data, sets result 111 and closes the page;
                // onFailure leaves the page open.
                CarApi.cartAdd("1", goodsDetailData.getMainGoods().getId() + "", "", ids, UserManager.getInstance().loadUser().getUid(), new ApiCallbackV2<Boolean>() {
                    @Override
                    public void onResponse(ApiResponseV2<Boolean> apiResponse) {
                        Intent intent = new Intent();
                        setResult(111, intent);
                        finish();
                    }
                    
                    @Override
                    public void onFailure(IOException e) {
                    
                    }
                });
                break;
            case R.id.back_close:
                // Closes the page without setting a result.
                finish();
                break;
            case R.id.minus_sign_image:
                //减
                changNum(count - 1, Integer.parseInt(cartId));
                break;
            case R.id.plus_sign_image:
                //加
                changNum(count + 1, Integer.parseInt(cartId));
                break;
        }
    }
    
    /**
     * Sends the new quantity for the cart entry and updates the buttons only once the reply
     * arrives, so count never moves ahead of the server. For example, with count 2, minus sends 1,
     * and the reply sets count to 1 and the button text to "1". A second minus sends 0, and its
     * reply hides plus and minus and restores the add text while count stays 1.
     */
    private void changNum(int num, int id) {
        CarApi.changeNum(num + "", UserManager.getInstance().loadUser().getUid(), id + "", new ApiCallbackV2<Boolean>() {
            @Override
            public void onResponse(ApiResponseV2<Boolean> apiResponse) {
                if (num == 0) {
                    plusSignImage.setVisibility(View.GONE);
                    minusSignImage.setVisibility(View.GONE);
                    addCar.setText("加入购物车");
                } else {
                    count = num;
                    addCar.setText(num + "");
                    plusSignImage.setVisibility(View.VISIBLE);
                    minusSignImage.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void onFailure(IOException e) {
            
            }
        });
    }
    
    @Override
    protected boolean shouldMakeStatusBarView() {
        // Declines BaseActivity's status-bar view for this page.
        return false;
    }
    
    @Override
    protected boolean shouldMakeStatusBarContentBlack() {
        // Declines BaseActivity's black status-bar content for this page.
        return false;
    }
}
