/*
 * Pays for the order whose id comes in the "orderId" extra. initData saves that id, requests the
 * order's total to display, and may start a countdown that closes the page at zero. The two
 * checkboxes choose the payment channel. Pay first checks stock, then asks the server to sign a
 * payment for the chosen channel and hands the result either to the Alipay PayTask on a background
 * thread or to the WeChat API. Before either hand-off the pay order type is saved. Leaving through
 * back or close opens MainActivity with "order" set to 1.
 */
package com.renravia.gfruser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bu_ish.utils.TipToast;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renravia.gfruser.R;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.OrderApi;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.bean.CreateSignData;
import com.renravia.gfruser.bean.OrderDetailData;
import com.renravia.gfruser.manager.AlipayManager;
import com.renravia.gfruser.model.SpSaveData;
import com.renravia.gfruser.utils.AppExecutors;
import com.renravia.gfruser.utils.UrlUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Map;

/**
 * 支付订单
 */
public class PayOrderActivity extends BaseActivity implements View.OnClickListener {
    
    private TextView name;
    private ImageView closeBack;
    private TextView payPrice;
    private TextView overTime;
    private ImageView wechatPayBack;
    private CheckBox wechatCheck;
    private ImageView alipayPayBack;
    private CheckBox alipayCheck;
    private TextView enterPay;
    /**
     * Total from the order detail reply; onCreate writes the price text before that reply can
     * arrive, and the reply then overwrites it.
     */
    private BigDecimal price;
    private String orderId;
    private String orderType;
    /**
     * Stays null when the "time" extra is neither "mine" nor "Time", which is why onDestroy checks
     * it.
     */
    private CountDownTimer countDownTimer;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order);
        initFind();
        initData();
        payPrice.setText(String.format("¥%s", price));

        
    }
    
    private void initData() {
        orderType = getIntent().getStringExtra("orderType");
        // The "time" extra picks the countdown: "mine" runs a fixed 20 minutes, "Time" runs the
        // seconds in "deadLine", and any other value starts none.
        String time = getIntent().getStringExtra("time");
        orderId = getIntent().getStringExtra("orderId");
        // The order id is stored through SpSaveData before any payment starts, so it is already
        // saved when a payment result comes back.
        SpSaveData.saveOrderId(this,orderId);
        OrderApi.orderDetail(orderId, new ApiCallbackV2<OrderDetailData>() {
            @Override
            public void onResponse(ApiResponseV2<OrderDetailData> apiResponse) {
                // A reply without data (a failed call) leaves the price as shown.
                if (apiResponse.getData() == null) {
                    return;
                }
                // A reply with data replaces the price field and its text; a null reply returns
                // early and changes nothing.
                price=apiResponse.getData().getTotalPrice();
                payPrice.setText("¥"+String.valueOf(price));

            }
            
            @Override
            public void onFailure(IOException e) {
            
            }
        });
        if (time.equals("mine")){
            Calendar countTime = Calendar.getInstance();
            //倒计时时间
            int countMin = 20;
            countTime.set(Calendar.MINUTE,countTime.get(Calendar.MINUTE)+countMin);
            // 1200000 ms is 20 minutes, ticking once per second; the first tick shows about
            // "20:00" and the text counts down from there.
            countDownTimer = new CountDownTimer(1200000L,1000) {
                //countDownInterval：间隔时间，单位毫秒
                @Override
                public void onTick(long millisUntilFinished) {
                    //转换时分秒
                    overTime.setText(getString(R.string.order_remanent_pay_time, formatTime(millisUntilFinished)));
                }
                
                @Override
                public void onFinish() {
                    // At zero the page shows a timeout toast and closes itself, without going
                    // through back().
                    TipToast.show("支付超时");
                    finish();
                }
            }.start();
        }else if (time.equals("Time")){
            int deadLine=getIntent().getIntExtra("deadLine", 0);
            // The deadline is given in seconds, e.g. 90 becomes 90000 ms and first shows "01:30".
            // A missing extra gives 0, and CountDownTimer then calls onFinish at once, so the page
            // closes immediately.
            countDownTimer = new CountDownTimer(deadLine*1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    //转换时分秒
                    overTime.setText(getString(R.string.order_remanent_pay_time, formatTime(millisUntilFinished)));
                }
                
                @Override
                public void onFinish() {
                    TipToast.show("支付超时");
                    finish();
                }
            }.start();
        }
    }
    
    private void initFind() {
        name = (TextView) findViewById(R.id.name);
        closeBack = (ImageView) findViewById(R.id.close_back);
        payPrice = (TextView) findViewById(R.id.pay_price);
        overTime = (TextView) findViewById(R.id.over_tiem);
        wechatPayBack = (ImageView) findViewById(R.id.wechat_pay_back);
        wechatCheck = (CheckBox) findViewById(R.id.wechat_check);
        alipayPayBack = (ImageView) findViewById(R.id.alipay_pay_back);
        alipayCheck = (CheckBox) findViewById(R.id.alipay_check);
        enterPay = (TextView) findViewById(R.id.enter_pay);
        
        closeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon takes the same route as the system back key.
                back();
            }
        });
        payPrice.setOnClickListener(this);
        wechatCheck.setOnClickListener(this);
        alipayCheck.setOnClickListener(this);
        enterPay.setOnClickListener(this);
    }
    
    /**
     * Opens MainActivity with "order" set to 1 and closes this page, so leaving never goes back to
     * the screen that opened it.
     */
    private void back(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("order",1);
        startActivity(intent);
        finish();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechat_check:
                // Clicking one box sets the other to its opposite, so after any click on either
                // box exactly one of the two is checked.
                if (wechatCheck.isChecked()){
                    alipayCheck.setChecked(false);
                }else {
                    alipayCheck.setChecked(true);
                }
                break;
            case R.id.alipay_check:
                if (alipayCheck.isChecked()){
                    wechatCheck.setChecked(false);
                }else {
                    wechatCheck.setChecked(true);
                }
                break;
            case R.id.enter_pay:
                // Stock is checked first, and a signature is requested only when that check
                // answers code 200.
                OrderApi.checkOrderStock(orderId, new ApiCallbackV2<String>() {
                    @Override
                    public void onResponse(ApiResponseV2<String> apiResponse) {
                        if (apiResponse.getCode()==200){
                            // Alipay is tried first, then WeChat; if neither box is checked
                            // nothing is requested.
                            if (alipayCheck.isChecked()){
                                OrderApi.createSign(orderId, "COMMON_ORDER", "aliwap", new ApiCallbackV2<CreateSignData>() {
                                    @Override
                                    public void onResponse(ApiResponseV2<CreateSignData> apiResponse) {
                                        if (apiResponse.getCode() == 200){
                                            // Saves the pay order type for later, falling back to
                                            // "NormalOrder" when the extra is null or empty.
                                            SpSaveData.savePayOrderType(PayOrderActivity.this, (orderType != null && !orderType.isEmpty() ? orderType : "NormalOrder"));
                                            String aliPay = apiResponse.getData().getAlipay();
                                            /**
                                             * 必须异步调用
                                             */
                                            Runnable payRunnable = () -> {
                                                PayTask alipay = new PayTask(PayOrderActivity.this);
                                                //调用支付接口，获取支付结果
                                                Map<String, String> result = alipay.payV2(aliPay, true);
                                                Message msg = new Message();
                                                msg.what = 1;
                                                msg.obj = result;
                                                AlipayManager.getInstance().getHandler().sendMessage(msg);
                                            };
                                            AppExecutors.getInstance().diskIO(payRunnable);
                                        }else {
                                            // Shows the server message, or a fixed text when that
                                            // message is null.
                                            TipToast.show(apiResponse.getMsg() == null ? "请求失败，响应msg为null" : apiResponse.getMsg());
                                        }
                                    }
                                    
                                    @Override
                                    public void onFailure(IOException e) {
                                    
                                    }
                                });
                            }else if (wechatCheck.isChecked()){
                                OrderApi.createSign(orderId, "COMMON_ORDER", "wx_app", new ApiCallbackV2<CreateSignData>() {
                                    @Override
                                    public void onResponse(ApiResponseV2<CreateSignData> apiResponse) {
                                        if (apiResponse.getCode() == 200){
                                            SpSaveData.savePayOrderType(PayOrderActivity.this, (orderType != null && !orderType.isEmpty() ? orderType : "NormalOrder"));
                                            // Registers the app id with the WeChat API, fills the
                                            // pay request from the signed fields, and sendReq
                                            // hands it to the WeChat app.
                                            IWXAPI msgApi = WXAPIFactory.createWXAPI(PayOrderActivity.this, UrlUtils.wxAppid, false);
                                            msgApi.registerApp(UrlUtils.wxAppid);
                                            PayReq request = new PayReq();
                                            request.appId = UrlUtils.wxAppid;
                                            request.partnerId = "YOUR_PARTNER_ID";
                                            request.prepayId= apiResponse.getData().getPrepayId();
                                            request.packageValue = apiResponse.getData().getPackageValue();
                                            request.nonceStr = apiResponse.getData().getNonceStr();
                                            request.timeStamp = apiResponse.getData().getTimeStamp();
                                            request.sign= apiResponse.getData().getSign();
                                            msgApi.sendReq(request);
                                        }else {
                                            TipToast.show(apiResponse.getMsg());
                                        }
                                    }
                                    
                                    @Override
                                    public void onFailure(IOException e) {
                                    
                                    }
                                });
                            }
                        }else {
                            // A failed stock check shows the server's message, and no payment is
                            // started.
                            TipToast.show(apiResponse.getMsg());
                        }
                    }
                    
                    @Override
                    public void onFailure(IOException e) {
                    
                    }
                });
                
                break;
        }
    }
    
    /**
     * 格式化为 分:秒
     */
    private String formatTime(long timeMs) {
        // Whole hours are dropped, e.g. 1199000 ms is 1199 s, which gives "19:59", and 3700 s
        // gives "01:40".
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(minutes < 10 ? "0" + minutes : "" + minutes);
        stringBuilder.append(":");
        stringBuilder.append(seconds < 10 ? "0" + seconds : "" + seconds);
        return stringBuilder.toString();
    }
    
    @Override
    protected void onDestroy() {
        // The countdown stops with the page, so a page already left never times out.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // The system back key opens MainActivity instead of returning to the previous screen.
        back();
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
