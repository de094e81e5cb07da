/*
 * Shows the detail page for one order. The order id and status arrive in the launching intent, the
 * detail is fetched, and the callback fills the goods list, fees, discounts and address from the
 * response. For a WAIT_PAY order it runs a one-second payment countdown that writes the seconds
 * left back into the response data; other statuses show a status text instead. The stored response
 * backs the click handlers, which copy the order number and open remark dialogs for the three
 * activity discounts. Other taps start a WeChat customer-service chat or close the page. The
 * countdown is cancelled when it ends or when the page is destroyed.
 */
package com.renravia.gfruser.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bu_ish.utils.TipToast;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renravia.gfruser.R;
import com.renravia.gfruser.adapter.OrderGoodsAdapter;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.OrderApi;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.bean.OrderDetailData;
import com.renravia.gfruser.dialog.showBottomDialog;
import com.renravia.gfruser.utils.TimeFenMUtils;
import com.renravia.gfruser.utils.UrlUtils;

import java.io.IOException;

/**
 * The activity is its own click listener, so a single onClick switch on view id serves every
 * tappable view bound in initFind.
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView goodsRecycler;
    private RelativeLayout packagingFeeRelative;
    private TextView packagingFeePrice;
    private RelativeLayout distributionRelative;
    private TextView outShipping;
    private TextView nowShipping;
    private RelativeLayout preferentialRelative;
    private TextView preferentialPrice;
    private RelativeLayout noteRelative;
    private TextView noteText;
    private TextView sumPrice;
    private RelativeLayout addressRelative;
    private TextView addressText;
    private RelativeLayout orderNumberRalative;
    private TextView orderNumberText;
    private RelativeLayout timeRelative;
    private TextView timeText;
    private RelativeLayout indistributionRelative;
    private TextView indistributionText;
    ImageView closeBack;
    /**
     * These two share the header: after a response with data, countdownTime is visible only for
     * WAIT_PAY and countdownStatus only for other statuses.
     */
    private TextView countdownTime;
    private TextView countdownStatus;
    /**
     * The price texts of the duration, area and random discounts, followed by the three tappable
     * labels that open the matching remark dialogs.
     */
    private TextView foldFeePrice,buildingText,freeChargeText,periodTime,buildingActivity,freeCharge;
    private int position;
    private TextView addressArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The OR keeps the flags already set on the decor view and adds only the light-status-bar
        // flag.
        setDecorViewSystemUiVisibility(getDecorViewSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_order_details);
        // initFind must run first, because initView starts the request whose callback writes into
        // the views that initFind binds.
        initFind();
        initView();
        // The dialog helper is created after the request has started. Click handlers only run
        // after onCreate returns, so the remark taps always find it set.
        showBottomDialog =new showBottomDialog();

    }

    private TextView customerServiceText;
    private ApiResponseV2<OrderDetailData> orderApiResponse;
    /**
     * Reads the id, status and status-description extras, then requests the detail. Everything
     * about the order is set in the callback, so the page shows layout defaults until the response
     * arrives.
     */
    private void initView() {
        Intent intent=getIntent();
        String orderId = intent.getStringExtra("id");
        String orderStatus = intent.getStringExtra("orderStatus");
        String orderStatusDesc = intent.getStringExtra("orderStatusDesc");
        OrderApi.orderDetail(orderId, new ApiCallbackV2<OrderDetailData>() {
            @Override
            public void onFailure(IOException e) {
                // On failure only a toast appears, and orderApiResponse stays null, so the guarded
                // taps in onClick do nothing.
                TipToast.show(e.getMessage());
            }

            @Override
            public void onResponse(ApiResponseV2<OrderDetailData> apiResponse) {
                // A response without data changes nothing on the page.
                if (apiResponse.getData() != null) {
                    // Kept only with its data, so the click handlers find either null or an order.
                    orderApiResponse = apiResponse;

                    // The branch is chosen by the status passed in the intent, not by any field of
                    // the response.
                    if (orderStatus.equals("WAIT_PAY")) {
                        countdownTime.setVisibility(View.VISIBLE);
                        countdownStatus.setVisibility(View.GONE);
                        // This first text comes from TimeFenMUtils. From the first tick on, the
                        // text comes from the string resource and formatTime instead.
                        String deadLineText = TimeFenMUtils.formatDateTime(apiResponse.getData().getDeadLine());
                        countdownTime.setText("剩余支付时间" + deadLineText);
                        // The deadline is multiplied by 1000 to get the timer length in
                        // milliseconds, with a tick every 1000 ms; for example, 900 gives 900000
                        // ms.
                        myCountDownTimer = new CountDownTimer(apiResponse.getData().getDeadLine() * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // The cast applies to millisUntilFinished before the division, so
                                // 899500 ms becomes 899. This keeps the held response's deadline
                                // in step with the seconds left.
                                apiResponse.getData().setDeadLine((int) millisUntilFinished / 1000);
                                // 每秒调用一次，刷新剩余支付时间
                                countdownTime.setText(getString(R.string.order_remanent_pay_time, formatTime(millisUntilFinished)));
                            }

                            // INVISIBLE keeps the header's space while countdownStatus stays
                            // hidden, so once the time runs out the header is blank.
                            @Override
                            public void onFinish() {
                                //倒计时结束时调用
                                countdownTime.setVisibility(View.INVISIBLE);
                                if (myCountDownTimer != null) {
                                    myCountDownTimer.cancel();
                                }
                            }
                        }.start();
                    } else {
                        countdownTime.setVisibility(View.GONE);
                        countdownStatus.setVisibility(View.VISIBLE);
                        if (orderStatus.equals("CANCELED")) {
                            countdownStatus.setText("已取消");
                        } else if (orderStatus.equals("WAIT_PAY")) {
                            countdownStatus.setText("待付款");
                        } else if (orderStatus.equals("MAKING")) {
                            countdownStatus.setText("制作中");
                        } else if (orderStatus.equals("ON_THE_WAY")) {
                            countdownStatus.setText("配送中");
                        } else if (orderStatus.equals("ARRIVED")) {
                            countdownStatus.setText("已送达");
                        } else if (orderStatus.equals("COMMENTED")) {
                            countdownStatus.setText("已评价");
                        }

                        countdownStatus.setText(orderStatusDesc);
                    }
                    // The goods list is built from the response's cart entries and laid out
                    // vertically by a new LinearLayoutManager on each response with data.
                    OrderGoodsAdapter orderGoodsAdapter = new OrderGoodsAdapter(OrderDetailsActivity.this, apiResponse.getData().getCartDTOS());
                    goodsRecycler.setLayoutManager(new LinearLayoutManager(OrderDetailsActivity.this));
                    goodsRecycler.setAdapter(orderGoodsAdapter);
                    // Runs after the header and the goods list are set, and reads the same data
                    // object.
                    initData(apiResponse.getData());
                }


            }
        });
    }

    /**
     * Fees become strings by concatenating them with an empty string. Each discount row depends on
     * whether its price is null.
     */
    private void initData(OrderDetailData orderDetailData) {
        packagingFeePrice.setText(orderDetailData.getPackageFee() + "");
        nowShipping.setText(orderDetailData.getDeliveryFee() + "");
        // Beside the charged fee, the original one, struck through.
        outShipping.setText(orderDetailData.getOriginalDeliveryFee() + "");
        outShipping.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//删除线
        noteText.setText(orderDetailData.getRemark());
        sumPrice.setText("合计：¥" + orderDetailData.getTotalPrice());
        // The order number and creation time are also set only inside this block, so without an
        // address object they keep their layout text.
        if (orderDetailData.getOrderAddressDTO() != null) {
            addressArea.setText(orderDetailData.getOrderAddressDTO().getAddress());
            addressText.setText(orderDetailData.getOrderAddressDTO().getContacts() + "(" + orderDetailData.getOrderAddressDTO().getGender() + ")" + orderDetailData.getOrderAddressDTO().getPhone());
            orderNumberText.setText(orderDetailData.getOrderSn());
            timeText.setText(orderDetailData.getCtime());
        }
        // All three discount blocks follow one pattern: a non-null price is shown with a leading
        // minus in order_color and its row is made visible, while a null price hides the row. For
        // example, a price of 3 shows -3.
        if (orderDetailData.getActivityDurationPrice() != null) {
            foldFeePrice.setText("-" + orderDetailData.getActivityDurationPrice());
            foldFeePrice.setTextColor(getResources().getColor(R.color.order_color));
            foldFeeRelative.setVisibility(View.VISIBLE);
        } else {
            foldFeeRelative.setVisibility(View.GONE);
        }
        if (orderDetailData.getCouponPrice() != null) {
            preferentialPrice.setText("-" + orderDetailData.getCouponPrice());
            preferentialPrice.setTextColor(getResources().getColor(R.color.order_color));
            preferentialRelative.setVisibility(View.VISIBLE);
        } else {
            preferentialRelative.setVisibility(View.GONE);
        }
        if (orderDetailData.getActivityAreaPrice() != null) {
            buildingText.setText("-" + orderDetailData.getActivityAreaPrice());
            buildingText.setTextColor(getResources().getColor(R.color.order_color));
            buildingRelative.setVisibility(View.VISIBLE);
        } else {
            buildingRelative.setVisibility(View.GONE);
        }
        // The random-activity price only gets its text and colour. No row visibility is changed
        // here, so that row keeps what the layout gives it.
        if (orderDetailData.getActivityRandomPrice() != null) {
            freeChargeText.setText("-" + orderDetailData.getActivityRandomPrice());
            freeChargeText.setTextColor(getResources().getColor(R.color.order_color));
        }

    }

    /**
     * The rows for the duration and area discounts, shown or hidden in initData.
     */
    private RelativeLayout foldFeeRelative,buildingRelative;
    /**
     * Set in the response callback only for WAIT_PAY orders and stays null otherwise. It is
     * cancelled in onFinish and in onDestroy.
     */
    public CountDownTimer myCountDownTimer;

    /**
     * Binds the views by id and makes this activity the listener of six views: the back button,
     * the order-number row, the three remark labels and the customer-service text.
     */
    private void initFind() {
        position = getIntent().getIntExtra("position", 0);
        goodsRecycler = findViewById(R.id.goods_recycler);
        countdownStatus = findViewById(R.id.countdown_status);
        closeBack = findViewById(R.id.close_back);
        addressArea = findViewById(R.id.address_area);
        closeBack.setOnClickListener(this);
        packagingFeeRelative = findViewById(R.id.packaging_fee_relative);
        packagingFeePrice = findViewById(R.id.packaging_fee_price);
        distributionRelative = findViewById(R.id.distribution_relative);
        outShipping = findViewById(R.id.out_shipping);
        nowShipping = findViewById(R.id.now_shipping);
        preferentialRelative = findViewById(R.id.preferential_relative);
        preferentialPrice = findViewById(R.id.preferential_price);
        noteRelative = findViewById(R.id.note_relative);
        noteText = findViewById(R.id.note_text);
        sumPrice = findViewById(R.id.sum_price);
        addressRelative = findViewById(R.id.address_relative);
        addressText = findViewById(R.id.address_text);
        orderNumberRalative = findViewById(R.id.order_number_ralative);
        orderNumberText = findViewById(R.id.order_number_text);
        timeRelative = findViewById(R.id.time_relative);
        timeText = findViewById(R.id.time_text);
        indistributionRelative = findViewById(R.id.indistribution_relative);
        indistributionText = findViewById(R.id.indistribution_text);
        countdownTime = findViewById(R.id.countdown_time);
        foldFeePrice = findViewById(R.id.fold_fee_price);
        buildingText = findViewById(R.id.building_text);
        freeChargeText = findViewById(R.id.free_charge_text);
        periodTime = findViewById(R.id.period_time);
        buildingActivity = findViewById(R.id.building_activity);
        freeCharge = findViewById(R.id.free_charge);
        customerServiceText = findViewById(R.id.customer_service_text);
        foldFeeRelative = findViewById(R.id.fold_fee_relative);
        buildingRelative = findViewById(R.id.building_relative);

        orderNumberRalative.setOnClickListener(this);
        periodTime.setOnClickListener(this);
        buildingActivity.setOnClickListener(this);
        freeCharge.setOnClickListener(this);
        customerServiceText.setOnClickListener(this);


    }



    @Override
    public void onClick(View v) {
        // Each case matches one view wired in initFind; any other id passes through with no
        // effect.
        switch (v.getId()){
            case R.id.close_back:
                finish();
                break;
            case R.id.order_number_ralative:
                // Clicks before the detail has come do nothing; the same holds for the three
                // activity-remark cases below.
                if (orderApiResponse != null) {
                    TipToast.show("订单号已复制剪切板");
                    copyContentToClipboard(orderApiResponse.getData().getOrderSn(),this);
                }
                break;
            case R.id.customer_service_text:
                //跳转微信客服

          IWXAPI  weixinAPI = WXAPIFactory.createWXAPI(this, UrlUtils.JUMPWXAPPID);
                // The app id, corp id and customer-service URL all come from UrlUtils. This tap
                // uses no order data, so it works even before the detail has loaded.
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = UrlUtils.CORPID;//企业ID
                req.url = UrlUtils.CUSTOMERURL;//客服URL
                weixinAPI.sendReq(req);
                break;
            // Each remark tap passes a UrlUtils constant and the matching remark from the detail
            // to the dialog helper: area for building_activity, duration for period_time and
            // random for free_charge.
            case R.id.building_activity:
                if (orderApiResponse != null) {
                    showBottomDialog.BottomDialog(this, UrlUtils.REMARK_AREA,orderApiResponse.getData().getActivityAreaRemark());
                }
                break;
            case R.id.period_time:
                if (orderApiResponse != null) {
                    showBottomDialog.BottomDialog(this, UrlUtils.REMARK_DURATION,orderApiResponse.getData().getActivityDurationRemark());
                }
                break;
            case R.id.free_charge:
                if (orderApiResponse != null) {
                    showBottomDialog.BottomDialog(this, UrlUtils.REMARK_RANDOM, orderApiResponse.getData().getActivityRandomRemark());
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,@NonNull int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                call();
            } else {
                Toast.makeText(this, "权限没有开启", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private showBottomDialog showBottomDialog;

    private void call() {
        // ACTION_CALL places the call straight away instead of opening the dialer, which is why it
        // runs only after the permission is granted.
        Intent dialIntent = new Intent(Intent.ACTION_CALL);
        dialIntent.setData(Uri.parse("tel:" + UrlUtils.KEY_CUSTOMER_SERVICE_PHONE_NUMBER));
        startActivity(dialIntent);
    }

    //    复制到剪切板
    public void copyContentToClipboard(String content, Context context) {
        // The clip carries the fixed label Label and becomes the primary clip, replacing what the
        // clipboard held.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", content);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Seconds are what remains after whole days, hours and minutes are taken off, and the string
     * holds only minutes and seconds, each padded to two digits. For 899500 ms: day 0, hour 0, min
     * 14, s 59, giving 14:59.
     */
    private String formatTime(long millis) {
        long day = millis / (24 * 60 * 60 * 1000);
        long hour = (millis / (60 * 60 * 1000) - day * 24);
        long min = ((millis / (60 * 1000)) - day * 24 * 60 - hour * 60);
        long s = (millis / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

        return new StringBuilder().append(min < 10 ? "0" + min : "" + min).append(":").append(s < 10 ? "0" + s : "" + s).toString();
    }

    @Override
    protected void onDestroy() {
        // The payment countdown stops with the page.
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
        // The timer is cancelled before the base teardown, so no tick writes to this page's views
        // once it is gone.
        super.onDestroy();
    }

    @Override
    protected boolean shouldMakeStatusBarView() {
        return false;
    }

    @Override
    protected boolean shouldMakeStatusBarContentBlack() {
        return false;
    }
}
