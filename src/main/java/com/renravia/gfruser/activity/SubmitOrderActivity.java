/*
 * Builds the order confirmation page: each preview request sends the saved delivery time, area,
 * activity flags and coupon to the server, then redraws goods, fees, discounts, address and
 * activity boxes from the reply. Fields hold the shared state: the two activity flag strings, the
 * coupon id, the address and area ids, and the last preview reply, which the remark dialogs and
 * the coupon page read. Every preview also asks for advertisements, and that answer decides what
 * the submit and video buttons do: submit directly, offer a video first, or offer a membership
 * purchase paid through WeChat. Submitting creates the order and opens the payment page with its
 * id. The address and coupon pages return results that update the fields and request a new
 * preview.
 */
package com.renravia.gfruser.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bu_ish.utils.TipToast;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renravia.gfruser.R;
import com.renravia.gfruser.adapter.SubmitGoodsAdapter;
import com.renravia.gfruser.api.AdvertisementApi;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.OrderApi;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.bean.AdvertisementBean;
import com.renravia.gfruser.bean.CreateSignData;
import com.renravia.gfruser.bean.GetDeliveryTimeListBean;
import com.renravia.gfruser.bean.OrderPreviewData;
import com.renravia.gfruser.dialog.AdvertisementDialog;
import com.renravia.gfruser.dialog.GetDrinkDialog;
import com.renravia.gfruser.dialog.showBottomDialog;
import com.renravia.gfruser.dialog.showTimeDialog;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.model.SpSaveData;
import com.renravia.gfruser.utils.AppUtils;
import com.renravia.gfruser.utils.UrlUtils;

import java.io.IOException;
import java.util.List;

public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener {

    private TextView name, addressListLabel, addressListAddress, addressListName, addressListPhone, timePreferential, distributionPreferential, deliveryTime, outShipping, nowShipping, lookActivity, deliveryText, totalPrice, submitText, lookVideo;
    private TextView buildingPreferential, preferentialText, preferentialPrice, packagingFeePrice, sumPriceTotal, sumPricePreferential, buildingText, couponsPreferentialText, foldFeePrice;
    private ImageView closeBack, addressListEditext, choosePreferential;
    private CheckBox cbAgree, cbAgreeBuilding, chooseAll;
    private EditText noteText;
    private RelativeLayout packagingFeeRelative, distributionRelative, preferentialRelative, sendTimeRelaytive, chooseAddress, buildingRelative, foldFeeRelative;
    private LinearLayout addressLinear, noteRelative, phoneLinear;
    private RecyclerView orderGoodsRecycler;
    private TextView pleaseAddress;
    /**
     * Zero means no coupon. It is set from the coupon page result and reset to 0 whenever either
     * activity box is ticked, or unticked with the other box also clear.
     */
    private int coupons_id = 0;
    /**
     * Used both as the request code for the coupon page and as the result code expected back from
     * it.
     */
    int COUNPONSE_STATES = 444;
    /**
     * Strings "true" or "false", sent as the area and duration activity flags with later previews
     * and with order creation. The box listeners keep at most one of the two at "true".
     */
    String activityAreaState = "false";
    String activityDurationState = "false";
    private String textFold;
    /**
     * Last preview reply with code 200, or null until one arrives. onResume treats null as the
     * first visit, and the remark dialogs and coupon page check it before reading.
     */
    private ApiResponseV2<OrderPreviewData> apiResponses;
    /**
     * Set to 2 once the user picks an address. From then on, the default address in later preview
     * replies no longer overwrites the one shown.
     */
    private int isAddress = 0;
    /**
     * Zero means no address yet, and submitOrder refuses to create an order in that case.
     */
    private int address_id;
    /**
     * Zero means no known area, so requests fall back to the area id in saved data.
     */
    private int area_id;
    /**
     * Points at the most recently created instance of this page, assigned in onCreate.
     */
    public static SubmitOrderActivity instance;
    private showBottomDialog showBottomDialog;
    private showTimeDialog showTimeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);
        instance = this;

        // initFind must run before initView, because initView attaches listeners to the checkboxes
        // that initFind looks up.
        initFind();
        initView();
        showBottomDialog = new showBottomDialog();
        showTimeDialog = new showTimeDialog();
        // The drink check runs on its own. The first preview is not requested here but in
        // onResume, which follows onCreate.
        initDrinkApi();
    }

    /**
     * Asks the server about the saved dish list for the current area. A false answer opens the
     * drink dialog. A failure, or a reply without an answer, is ignored and no dialog is shown.
     */
    private void initDrinkApi() {
        String drinkList = SpSaveData.getDish(SubmitOrderActivity.this);
        // The saved area id is turned into a string by concatenation, and the saved dish list is
        // sent with it.
        OrderApi.getOrderDrink("" + new SpSaveData().getAreaId(SubmitOrderActivity.this),
                drinkList, new ApiCallbackV2<Boolean>() {
                    @Override
                    public void onResponse(ApiResponseV2<Boolean> apiResponse) {
                        // Comparing against Boolean.FALSE means a null answer opens nothing, as
                        // does true.
                        if (Boolean.FALSE.equals(apiResponse.getData())) {
                            initDrink();
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {

                    }
                });
    }

    /**
     * Each drink's cart reply from the drink dialog calls onResume, so the preview is requested
     * again with the current coupon once that drink is in the cart.
     */
    private void initDrink() {
        GetDrinkDialog getDrinkDialog = new GetDrinkDialog(SubmitOrderActivity.this);
        getDrinkDialog.setOnItmeClickListener(() -> {
            onResume();
        });
        getDrinkDialog.show();
    }

    /**
     * The preview is refreshed every time the page returns to the foreground, for example after
     * payment, the video screen, or the coupon and address pages. The first one offers the duration
     * activity and may tick it; later ones keep the activity and coupon choices as they stand.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (apiResponses == null) {
            initData("false", "true", coupons_id, 0);
        } else {
            initData(activityAreaState, activityDurationState, coupons_id, 1);
        }
    }

    private void initView() {
        // The two activity boxes are exclusive. Ticking one clears the chosen coupon, requests a
        // preview with only that activity on, and unticks the other box. Unticking while the other
        // box is not ticked requests a preview with both activities off and isCreate 1, so the
        // duration box is not ticked again automatically.
        cbAgree.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                activityAreaState = "false";
                activityDurationState = "true";
                coupons_id = 0;
                // The coupon is already cleared here, so the request sends an empty coupon id.
                // isCreate 0 asks for the duration box to be ticked, but it is ticked already, so
                // the reply does not fire this listener again.
                initData("false", "true", 0, 0);
                // Unticking the building box fires its listener with false. Because cbAgree is
                // ticked by now, that listener's else branch is skipped and no second request goes
                // out.
                cbAgreeBuilding.setChecked(false);
            } else if (!cbAgreeBuilding.isChecked()) {
                activityAreaState = "false";
                activityDurationState = "false";
                coupons_id = 0;
                initData("false", "false", 0, 1);
            }
        });

        cbAgreeBuilding.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                activityAreaState = "true";
                activityDurationState = "false";
                coupons_id = 0;
                // Unlike the duration box, isCreate 1 is passed, so the reply cannot tick cbAgree
                // back on.
                initData("true", "false", 0, 1);
                // Same cross-untick as above: cbAgree's listener sees cbAgreeBuilding ticked and
                // sends nothing.
                cbAgree.setChecked(false);
            } else if (!cbAgree.isChecked()) {
                activityAreaState = "false";
                activityDurationState = "false";
                coupons_id = 0;
                initData("false", "false", 0, 1);
            }

        });
    }

    /**
     * Requests an order preview from the server and redraws the whole page from it. areaState and
     * durationState are the "true"/"false" strings for the area and duration activities. A
     * couponID of 0 means no coupon and is sent as an empty string. isCreate 0 lets a duration
     * activity tick cbAgree by itself, while 1 keeps whatever state the user left it in.
     */
    private void initData(String areaState, String durationState, int couponID, int isCreate) {
        String couponId;
        // For example, couponID 12 is sent as "12", and 0 is sent as "".
        if (couponID == 0) {
            couponId = "";
        } else {
            couponId = "" + couponID;
        }

        String areaId;
        // area_id stays 0 until a preview reply or a picked address supplies one.
        if (area_id == 0) {
            areaId = new SpSaveData().getAreaId(this);
        } else {
            areaId = "" + area_id;
        }

        // The saved delivery time gives both the value and the extra sent here. Its label is read
        // again when the reply is drawn.
        GetDeliveryTimeListBean deliveryTimeBean = SpSaveData.getTime(this);
        OrderApi.orderPreview(deliveryTimeBean.getValue(), deliveryTimeBean.getExtra(),
                areaState, durationState, "" + areaId, "" + couponId,
                UserManager.getInstance().loadUser().getUid(), new ApiCallbackV2<OrderPreviewData>() {
                    @Override
                    public void onResponse(ApiResponseV2<OrderPreviewData> apiResponse) {
                        // Any code other than 200 leaves the page and apiResponses as they were.
                        if (apiResponse.getCode() == 200) {
                            // A fresh layout manager and adapter are built for every reply, so the
                            // goods list always matches the latest preview.
                            if (apiResponse.getData().getCartDTOS() != null) {
                                //订单商品数据展示
                                orderGoodsRecycler.setLayoutManager(new LinearLayoutManager(SubmitOrderActivity.this));
                                SubmitGoodsAdapter adapter = new SubmitGoodsAdapter(SubmitOrderActivity.this, apiResponse.getData().getCartDTOS());
                                orderGoodsRecycler.setAdapter(adapter);
                            }

                            // Stored before the views are filled, so the remark dialogs and coupon
                            // checks in onClick read this reply.
                            apiResponses = apiResponse;
                            lookActivity.setText(apiResponse.getData().getActivityMsg());
                            totalPrice.setText(String.format("合计¥%s", apiResponse.getData().getTotalPrice()));
                            preferentialPrice.setText("优惠");
                            preferentialText.setText(String.format("¥%s", apiResponse.getData().getDiscountPrice()));
                            packagingFeePrice.setText(String.format("¥%s", apiResponse.getData().getPackageFee()));
                            outShipping.setText(String.format("¥%s", apiResponse.getData().getOriginalDeliveryFee()));
                            // Draws the original delivery fee with a line through it, next to the
                            // current fee below.
                            outShipping.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            nowShipping.setText(String.format("¥%s", apiResponse.getData().getDeliveryFee()));
                            GetDeliveryTimeListBean timeBean = SpSaveData.getTime(SubmitOrderActivity.this);
                            deliveryTime.setText(String.format("预计%s送达", timeBean.getLabel()));
                            timePreferential.setText(apiResponse.getData().getActivityDuration());
                            sumPriceTotal.setText(String.format("合计¥%s", apiResponse.getData().getTotalPrice()));
                            sumPricePreferential.setText(String.format("¥%s", apiResponse.getData().getDiscountPrice()));

                            //默认地址数据
                            if (apiResponse.getData().getPreviewAddressDTO() != null) {
                                // A user-picked address (isAddress 2) wins over the server's
                                // default, so this whole block is skipped.
                                if (isAddress != 2) {
                                    // An id of 0 means the server has no default address. The page
                                    // then shows the "please choose" prompt instead of the address
                                    // rows.
                                    if (apiResponse.getData().getPreviewAddressDTO().getId() != 0) {
                                        // Taking the area from the address makes later previews,
                                        // advertisement calls and the order itself use that area
                                        // instead of the saved one.
                                        area_id = apiResponse.getData().getPreviewAddressDTO().getAreaId();
                                        address_id = apiResponse.getData().getPreviewAddressDTO().getId();
                                        addressListAddress.setText(apiResponse.getData().getPreviewAddressDTO().getAddress());
                                        addressListName.setText(apiResponse.getData().getPreviewAddressDTO().getContacts());
                                        addressListPhone.setText(apiResponse.getData().getPreviewAddressDTO().getPhone());
                                        addressLinear.setVisibility(View.VISIBLE);
                                        phoneLinear.setVisibility(View.VISIBLE);
                                        pleaseAddress.setVisibility(View.GONE);
                                        // Calls equals on the label itself, so this branch expects
                                        // the server to send a label whenever the id is non-zero.
                                        if ((apiResponse.getData().getPreviewAddressDTO().getLabel()).equals("家")) {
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


                            if (apiResponse.getData().isActivityDurationStatus()) {
                                // On a first preview, ticking the box fires cbAgree's listener if
                                // the box was clear. That clears the coupon and sends one more
                                // preview with isCreate 0, whose reply finds the box already
                                // ticked and fires nothing.
                                if (isCreate == 0) {
                                    cbAgree.setChecked(true);
                                }
                                cbAgree.setVisibility(View.VISIBLE);
                                // The saving is shown only while the box is ticked, prefixed with
                                // a minus: a duration price of 3 appears as "-3".
                                if (cbAgree.isChecked()) {
                                    foldFeePrice.setVisibility(View.VISIBLE);
                                    foldFeePrice.setTextColor(getResources().getColor(R.color.order_color));
                                    foldFeePrice.setText(String.format("-%s", apiResponse.getData().getActivityDurationPrice()));
                                } else {
                                    foldFeePrice.setVisibility(View.GONE);
                                    foldFeePrice.setTextColor(getResources().getColor(R.color.color_edittext_hint));
                                }
                                cbAgree.setEnabled(true);
                                foldFeeRelative.setVisibility(View.VISIBLE);
                            } else {
                                // When the server reports no duration activity, the box is both
                                // hidden and disabled and the whole row is hidden.
                                cbAgree.setVisibility(View.GONE);
                                foldFeePrice.setText("暂无可用");
                                cbAgree.setEnabled(false);
                                foldFeePrice.setTextColor(getResources().getColor(R.color.color_edittext_hint));
                                foldFeeRelative.setVisibility(View.GONE);
                            }

                            // The area activity is never ticked by a reply; only the user can tick
                            // it.
                            if (apiResponse.getData().isActivityAreaStatus()) {
                                cbAgreeBuilding.setVisibility(View.VISIBLE);
                                // A price of 2 is shown as "-2", in the order colour, only while
                                // the building box is ticked.
                                if (cbAgreeBuilding.isChecked()) {
                                    buildingText.setVisibility(View.VISIBLE);
                                    buildingText.setTextColor(getResources().getColor(R.color.order_color));
                                    buildingText.setText(String.format("-%s", apiResponse.getData().getActivityAreaPrice()));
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

                            // With no coupon chosen, the chooser stays visible only when the
                            // server reports usable coupons. Otherwise it shows the "none
                            // available" text.
                            if (coupons_id == 0) {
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
                                // With a coupon chosen, the coupon price is shown with a minus,
                                // for example 5 as "-5", in the order colour.
                                choosePreferential.setVisibility(View.VISIBLE);
                                couponsPreferentialText.setText(String.format("-%s", apiResponse.getData().getCouponPrice()));
                                couponsPreferentialText.setTextColor(getResources().getColor(R.color.order_color));
                                preferentialRelative.setVisibility(View.GONE);
                            }
                        }
                    }


                    @Override
                    public void onFailure(IOException e) {

                    }
                });

        // The video entry stays hidden until the advertisement call answers. The listeners set
        // below replace the ones set in initFind, so what the submit button does depends on this
        // response; a failed call leaves it submitting the order directly.
        lookVideo.setVisibility(View.GONE);
        // Runs on every preview with the same area id, so the submit and video listeners are set
        // again after each refresh.
        AdvertisementApi.getAdvertisement(areaId, new ApiCallbackV2<List<AdvertisementBean>>() {
            @Override
            public void onFailure(IOException e) {
                lookVideo.setVisibility(View.GONE);
                submitText.setOnClickListener(v -> submitOrder());
            }

            @Override
            public void onResponse(ApiResponseV2<List<AdvertisementBean>> apiResponse) {
                // A 200 reply needs a non-empty list. The list and its first entry are stored in
                // static fields on AdvertisementApi, and both buttons open the dialog offering a
                // free order for watching.
                if (apiResponse.getCode() == 200 && apiResponse.getData() != null && apiResponse.getData().size() > 0) {
                    lookVideo.setVisibility(View.VISIBLE);
                    AdvertisementApi.canGetPrize = true;
                    AdvertisementApi.advertisementList = apiResponse.getData();
                    AdvertisementApi.advertisementBean = apiResponse.getData().get(0);
                    lookVideo.setOnClickListener(v -> showStartAdvertisementDialog());
                    submitText.setOnClickListener(v -> showStartAdvertisementDialog());
                } else if (apiResponse.getCode() == 201) {
                    lookVideo.setVisibility(View.VISIBLE);
                    AdvertisementApi.canGetPrize = false;
                    lookVideo.setOnClickListener(v -> showMembershipAdvertisementDialog());
                    submitText.setOnClickListener(v -> showMembershipAdvertisementDialog());
                } else if (apiResponse.getCode() == 600) {
                    lookVideo.setVisibility(View.VISIBLE);
                    AdvertisementApi.canGetPrize = false;
                    AdvertisementApi.advertisementList = apiResponse.getData();
                    AdvertisementApi.advertisementBean = apiResponse.getData().get(0);
                    lookVideo.setOnClickListener(v -> showNoPrizeAdvertisementDialog());
                    submitText.setOnClickListener(v -> submitOrder());
                } else {
                    AdvertisementApi.canGetPrize = false;
                    lookVideo.setVisibility(View.GONE);
                    submitText.setOnClickListener(v -> submitOrder());
                }
            }
        });
    }

    private void showMembershipAdvertisementDialog() {
        AdvertisementDialog advertisementDialog = new AdvertisementDialog(this,
                "",
                "开通霸王卡可享受看视频免单特权",
                "去开通",
                "直接下单");
        // The first button starts the membership purchase and the second submits the order without
        // it.
        advertisementDialog.setOnClickListener(v -> chargeMembership(), v -> submitOrder());
        advertisementDialog.show();
    }

    private void showStartAdvertisementDialog() {
        AdvertisementDialog advertisementDialog = new AdvertisementDialog(this,
                "",
                "看视频可享受免单特权",
                "观看视频",
                "直接下单");
        // The first button opens the video screen and the second submits the order directly.
        advertisementDialog.setOnClickListener(v -> watchAdvertisement(), v -> submitOrder());
        advertisementDialog.show();
    }

    /**
     * The message comes from the last preview response, so nothing shows before a preview has
     * arrived.
     */
    private void showNoPrizeAdvertisementDialog() {
        if (apiResponses == null) {
            return;
        }
        // The message shown in the dialog comes from the server's preview data, not from the
        // advertisement reply.
        String advertForFreeMsg = apiResponses.getData().getAdvertForFreeMsg();

        AdvertisementDialog advertisementDialog = new AdvertisementDialog(this,
                "",
                advertForFreeMsg,
                "观看视频",
                "直接下单");
        // The buttons match the start dialog: watch the video, or submit directly.
        advertisementDialog.setOnClickListener(v -> watchAdvertisement(), v -> submitOrder());
        advertisementDialog.show();
    }

    /**
     * Creates a membership order and then asks the server to sign it for WeChat app payment. A
     * failure or a non-200 order or sign result stops the flow, and only the non-200 results show
     * their message.
     */
    private void chargeMembership() {
        OrderApi.createMemberOrder(new ApiCallbackV2<String>() {
            @Override
            public void onFailure(IOException e) {

            }

            @Override
            public void onResponse(ApiResponseV2<String> apiResponse) {
                if (apiResponse.getCode() != 200) {
                    TipToast.show(apiResponse.getMsg());
                    return;
                }
                // The data of a successful reply is the new membership order id, which is then
                // passed to the sign request.
                String orderIdTest = apiResponse.getData();
                // Asks for a signature for this order as a membership order, using the WeChat app
                // payment channel.
                OrderApi.createSign(orderIdTest, "MEMBER_ORDER", "wx_app", new ApiCallbackV2<CreateSignData>() {
                    @Override
                    public void onResponse(ApiResponseV2<CreateSignData> apiResponse) {
                        if (apiResponse.getCode() == 200) {
                            // Records the pay order type string in saved data before the payment
                            // request goes out.
                            SpSaveData.savePayOrderType(SubmitOrderActivity.this,"SubmitOrderActivity|MemberOrder");
                            // The WeChat API object is created and registered with the app id
                            // before it can send the payment request.
                            final IWXAPI msgApi = WXAPIFactory.createWXAPI(SubmitOrderActivity.this, UrlUtils.wxAppid, false);
                            // 将该app注册到微信
                            msgApi.registerApp(UrlUtils.wxAppid);
                            PayReq request = new PayReq();
                            //微信开放平台审核通过的应用APPID
                            request.appId = UrlUtils.wxAppid;

                            //微信支付分配的商户号
                            request.partnerId = "YOUR_PARTNER_ID";
                            //微信返回的支付交易会话ID
                            request.prepayId = apiResponse.getData().getPrepayId();
                            //扩展字段
                            request.packageValue = apiResponse.getData().getPackageValue();
                            //随机字符串
                            request.nonceStr = apiResponse.getData().getNonceStr();
                            //时间戳
                            request.timeStamp = apiResponse.getData().getTimeStamp();
                            //签名
                            request.sign = apiResponse.getData().getSign();
                            // Hands the request to the WeChat app. The result of the payment does
                            // not come back through this callback.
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
        });
    }

    private void initFind() {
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
        noteText = findViewById(R.id.note_text);
        chooseAll = findViewById(R.id.choose_all);
        submitText = findViewById(R.id.submit_text);
        totalPrice = findViewById(R.id.total_price);
        couponsPreferentialText = findViewById(R.id.coupons_preferential_text);
        cbAgreeBuilding = findViewById(R.id.cbAgree_building);
        choosePreferential = findViewById(R.id.choose_preferential);
        pleaseAddress = findViewById(R.id.please_address);
        deliveryTime = findViewById(R.id.delivery_time);
        foldFeePrice = findViewById(R.id.fold_fee_price);
        cbAgree = findViewById(R.id.cbAgree);
        timePreferential = findViewById(R.id.time_preferential);
        // The remark text views open bottom dialogs through onClick, which reads the last preview
        // reply.
        timePreferential.setOnClickListener(this);
        distributionPreferential = findViewById(R.id.distribution_preferential);
        buildingPreferential = findViewById(R.id.building_preferential);
        buildingText = findViewById(R.id.building_text);
        preferentialText = findViewById(R.id.preferential_text);
        foldFeeRelative = findViewById(R.id.fold_fee_relative);
        buildingRelative = findViewById(R.id.building_relative);
        buildingPreferential.setOnClickListener(this);
        choosePreferential.setOnClickListener(this);
        deliveryTime.setOnClickListener(this);
        // onClick has no case for this button, so submit does nothing until the advertisement
        // reply replaces this listener.
        submitText.setOnClickListener(this);
        chooseAddress = findViewById(R.id.choose_address);
        orderGoodsRecycler = findViewById(R.id.order_goods_recycler);
        lookActivity = findViewById(R.id.look_activity);
        deliveryText = findViewById(R.id.delivery_text);
        sumPriceTotal = findViewById(R.id.sum_price_total);
        sumPricePreferential = findViewById(R.id.sum_price_preferential);
        sendTimeRelaytive = findViewById(R.id.send_time_relaytive);
        lookVideo = findViewById(R.id.look_video);

        chooseAddress.setOnClickListener(this);
        preferentialRelative.setOnClickListener(this);
        deliveryText.setOnClickListener(this);
        closeBack.setOnClickListener(this);
        sendTimeRelaytive.setOnClickListener(this);
        // Until the first advertisement reply arrives, the video entry opens the video screen
        // directly. initData also hides it when it sends the advertisement request.
        lookVideo.setOnClickListener(v -> {
            watchAdvertisement();
        });
    }


    @Override
    protected boolean shouldMakeStatusBarView() {
        // Both BaseActivity hooks are answered false for this page.
        return false;
    }

    @Override
    protected boolean shouldMakeStatusBarContentBlack() {
        return false;
    }

    /**
     * The remark dialogs and the coupon page read the last preview response, apiResponses, and do
     * nothing before one has arrived. The submit button has no case here; it acts once the
     * advertisement call has set its own listener.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.time_preferential:
                if (apiResponses != null) {
                    showBottomDialog.BottomDialog(this, UrlUtils.REMARK_DURATION, apiResponses.getData().getActivityDurationRemark());
                }
                break;
            case R.id.building_preferential:
                if (apiResponses != null) {
                    showBottomDialog.BottomDialog(this, UrlUtils.REMARK_AREA, apiResponses.getData().getActivityAreaRemark());
                }
                break;
            case R.id.choose_preferential:
            // The arrow and the whole row open the same coupon page, and only when the last
            // preview says coupons can be used.
            case R.id.preferential_relative:
                //选择优惠券
                if (apiResponses != null && apiResponses.getData().isCouponStatus()) {
                    Intent intent = new Intent(this, CouponsActivity.class);
                    // Opens the coupon page with type 2. Its answer is handled in onActivityResult
                    // under COUNPONSE_STATES.
                    intent.putExtra("type", 2);
                    startActivityForResult(intent, COUNPONSE_STATES);
                }
                break;
            case R.id.choose_address:
                //选择地址
                Intent intent = new Intent(this, AddressMangerActivity.class);
                // Opens the address manager with type 2. A picked address comes back with result
                // code 111 on request 222.
                intent.putExtra("type", 2);
                startActivityForResult(intent, 222);
                break;
            case R.id.close_back:
                //关闭页面
                finish();
                break;
            case R.id.delivery_text:
                //提示弹窗
                if (apiResponses != null) {
                    // Shows the order deadline text from the last preview in the deadline remark
                    // dialog.
                    showBottomDialog.BottomDialog(this, UrlUtils.REMARK_DEADLINE, apiResponses.getData().getOrderDeadLine());
                }
                break;

        }
    }

    private void watchAdvertisement() {
        // Started without a result. Coming back still runs onResume, which refreshes the preview.
        Intent intent = new Intent(SubmitOrderActivity.this, VideoActivity.class);
        startActivity(intent);
    }

    private void submitOrder() {
        // No order is created without an address id, whether it came from the preview's default or
        // from the address page.
        if (address_id == 0) {
            Toast.makeText(this, "请选择地址", Toast.LENGTH_SHORT).show();
        } else {
            String couponsId;
            // Same conversion as in initData: no coupon is sent as an empty string.
            if (coupons_id == 0) {
                couponsId = "";
            } else {
                couponsId = "" + coupons_id;
            }
            String areaId;
            // Same fallback as in initData: area id 0 uses the saved area.
            if (area_id == 0) {
                areaId = new SpSaveData().getAreaId(this);
            } else {
                areaId = "" + area_id;
            }
            GetDeliveryTimeListBean deliveryTimeBean = SpSaveData.getTime(this);
            // Sends the activity flags as they stand in the fields, so the order uses the same
            // choices as the last preview request from the boxes or the coupon result.
            OrderApi.orderCreate(activityAreaState, activityDurationState, "" + address_id, "" + areaId,
                    "" + couponsId, AppUtils.generRandromAndroidId(), noteText.getText().toString(),
                    UserManager.getInstance().loadUser().getUid(), deliveryTimeBean.getValue(), deliveryTimeBean.getExtra(), new ApiCallbackV2<String>() {
                        @Override
                        public void onResponse(ApiResponseV2<String> apiResponse) {
                            // On success the reply data is the new order id, which is passed to
                            // the payment page as "orderId" with order type NormalOrder.
                            if (apiResponse.getCode() == 200) {
                                Intent pay_intent = new Intent(SubmitOrderActivity.this, PayOrderActivity.class);
                                pay_intent.putExtra("addressId", "" + address_id);
                                pay_intent.putExtra("areaId", "1");
                                // Unlike the request above, the coupon id here is sent as "0" when
                                // none is chosen.
                                pay_intent.putExtra("couponId", "" + coupons_id);
                                // generRandromAndroidId is called again for this extra, separately
                                // from the call used in the order request.
                                pay_intent.putExtra("deviceId", AppUtils.generRandromAndroidId());
                                pay_intent.putExtra("remark", "" + noteText.getText().toString());
                                pay_intent.putExtra("uid", "" + "1");
                                pay_intent.putExtra("time", "mine");
                                pay_intent.putExtra("orderType", "NormalOrder");
                                pay_intent.putExtra("orderId", apiResponse.getData());
                                startActivity(pay_intent);
                            } else {
                                TipToast.show(apiResponse.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(IOException e) {

                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The address manager answers request 222 with result 111. After the new address is
        // applied, the preview is requested again with the current activity and coupon state, and
        // isCreate 1 so the duration box is not ticked over them.
        if (requestCode == 222 && resultCode == 111) {
            // The address fields come from the intent extras. A missing id or areaId reads as 0.
            reseatAddress(data.getStringExtra("name"),
                    data.getIntExtra("scope", 0),
                    data.getStringExtra("storied"),
                    data.getStringExtra("addresses"),
                    data.getStringExtra("sex"),
                    data.getStringExtra("phone"),
                    data.getStringExtra("label"),
                    data.getIntExtra("id", 0),
                    data.getIntExtra("areaId", 0));

            initData(activityAreaState, activityDurationState, coupons_id, 1);
        } else if ((requestCode == COUNPONSE_STATES && resultCode == COUNPONSE_STATES)) {//优惠券
            // A missing extra reads as 0, which means no coupon.
            coupons_id = data.getIntExtra("coupons_id", 0);
            //优惠券金额变化后刷新减免
            textFold = data.getStringExtra("textFold");
            // Choosing a coupon switches both activity flags off, so the refresh sends the coupon
            // alone. isCreate 1 keeps the duration box from being ticked over it.
            activityAreaState = "false";
            activityDurationState = "false";
            initData("false", "false", coupons_id, 1);
        }
    }

    /**
     * Shows the address picked in the address manager and marks it as user-chosen with isAddress =
     * 2. A null address string leaves the page unchanged, so the preview default stays. A label of
     * "家" is shown as "家" and every other value as "公司".
     */
    private void reseatAddress(String name, int scope, String storied, String addresses, String sex, String phone, String label, int id, int areaId) {
        if (addresses != null) {
            // Marks the address as user-chosen, so later preview replies keep it instead of the
            // server's default.
            isAddress = 2;
            // An areaId of 0 from the result makes later requests fall back to the saved area.
            area_id = areaId;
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
}
