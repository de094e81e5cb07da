/*
 * Loads one shop order by the id in the launching intent and fills a detail page with store info
 * and a call button, pickup code, optional table number, goods list, fees, total and times. An
 * order still waiting for payment gets a one-second countdown from the server's remaining seconds;
 * any other order shows the status text passed in the intent. The reply is kept in
 * orderApiResponse so that click and permission handlers can reach the order number and store
 * phone later. Back, order-number and customer-service clicks go through one onClick, and the
 * countdown is cancelled in onDestroy.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bu_ish.utils.TipToast;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renravia.gfruser.R;
import com.renravia.gfruser.adapter.StoreOrderGoodsDetailRecyclerViewAdapter;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.StoreApi;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.bean.Store;
import com.renravia.gfruser.bean.StoreOrderDetailData;
import com.renravia.gfruser.dialog.showBottomDialog;
import com.renravia.gfruser.utils.TimeFenMUtils;
import com.renravia.gfruser.utils.UrlUtils;

import java.io.IOException;

public class StoreOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvStoreOrderSerialNo;
    private RelativeLayout rlStoreOrderTableNo;
    private TextView tvStoreTableNo;
    private TextView tvStoreName;
    private TextView tvStoreAddress;
    private ImageView ivPhone;
    private TextView tvStoreFetchType;
    private TextView tvStoreFetchTime;
    /**
     * Read from the intent in initView, defaulting to 0.
     */
    private int position;

    private RecyclerView goodsRecycler;
    private TextView countdownStatus;
    ImageView closeBack;
    private EditText etStoreOrderRemark;
    private TextView packagingFeePrice;
    private TextView outShipping;
    private TextView sumPrice;
    private RelativeLayout orderNumberRalative;
    private TextView orderNumberText;
    private TextView timeText;
    private TextView countdownTime;
    private TextView customerServiceText;
    private com.renravia.gfruser.dialog.showBottomDialog showBottomDialog;
    /**
     * Created only for WAIT_PAY orders and null otherwise, which is why onFinish and onDestroy
     * test it.
     */
    public CountDownTimer myCountDownTimer;
    /**
     * Null until the detail request answers. It is set even when the reply carries no data.
     */
    private ApiResponseV2<StoreOrderDetailData> orderApiResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the light-status-bar flag to the flags already set, so the status bar draws dark
        // icons.
        setDecorViewSystemUiVisibility(getDecorViewSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_store_order_detail);
        initView();
        initData();
        showBottomDialog = new showBottomDialog();
    }

    private void initData() {
        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        // The caller has to supply orderStatus, because the reply handler calls equals on it;
        // orderStatusDesc is shown as-is for non-WAIT_PAY orders.
        String orderStatus = intent.getStringExtra("orderStatus");
        String orderStatusDesc = intent.getStringExtra("orderStatusDesc");

        StoreApi.orderDetail(id, new ApiCallbackV2<StoreOrderDetailData>() {
            @Override
            public void onResponse(ApiResponseV2<StoreOrderDetailData> apiResponse) {
                // Stored before the null check, so later users of orderApiResponse have to test
                // getData themselves.
                orderApiResponse = apiResponse;
                if (apiResponse.getData() == null) return;
                handleStoreInfo(apiResponse.getData().getStore());
                if (orderStatus.equals("WAIT_PAY")) {
                    countdownTime.setVisibility(View.VISIBLE);
                    countdownStatus.setVisibility(View.GONE);
                    String deadLine = TimeFenMUtils.formatDateTime(apiResponse.getData().getDeadLine());
                    countdownTime.setText("剩余支付时间" + deadLine);
                    // The deadline is in remaining seconds: 900 becomes a timer of 900000 ms that
                    // ticks every 1000 ms.
                    myCountDownTimer = new CountDownTimer(apiResponse.getData().getDeadLine() * 1000L, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Each tick writes the remaining whole seconds back into the loaded
                            // data and then shows them as mm:ss. With 125000 ms left, the text
                            // gets "02:05".
                            apiResponse.getData().setDeadLine((int) millisUntilFinished / 1000);
                            countdownTime.setText(getString(R.string.order_remanent_pay_time, formatTime(millisUntilFinished)));
                        }

                        @Override
                        public void onFinish() {
                            // On expiry the countdown text is hidden, but its space in the layout
                            // stays (INVISIBLE, not GONE).
                            countdownTime.setVisibility(View.INVISIBLE);
                            if (myCountDownTimer != null) {
                                myCountDownTimer.cancel();
                            }
                        }
                    }.start();
                } else {
                    countdownTime.setVisibility(View.GONE);
                    countdownStatus.setVisibility(View.VISIBLE);
                    countdownStatus.setText(orderStatusDesc);
                }
                // Goods rows come from the order's cart entries, in the order the server sent
                // them.
                StoreOrderGoodsDetailRecyclerViewAdapter goodsRecyclerViewAdapter = new StoreOrderGoodsDetailRecyclerViewAdapter(StoreOrderDetailActivity.this, apiResponse.getData().getCartDTOS());
                goodsRecycler.setLayoutManager(new LinearLayoutManager(StoreOrderDetailActivity.this));
                goodsRecycler.setAdapter(goodsRecyclerViewAdapter);
                handleStoreOrderDetail(apiResponse.getData());
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    /**
     * The phone button gets its listener only here, after the detail has loaded, so a tap before
     * the reply does nothing. The phone number is captured when the listener is set.
     */
    private void handleStoreInfo(Store store) {
        tvStoreName.setText(store.getName());
        tvStoreAddress.setText(store.getPickUpAddress());
        String phone = store.getPhone();
        ivPhone.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CALL_PHONE},
                        1);
            } else {
                call(phone);
            }
        });
    }

    private void call(String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }

    private void handleStoreOrderDetail(StoreOrderDetailData data) {
        tvStoreOrderSerialNo.setText(data.getSerialNumber());
        // A non-empty code is the dine-in table's: it shows in the table-number row.
        if (data.getCode() != null && !data.getCode().isEmpty()) {
            rlStoreOrderTableNo.setVisibility(View.VISIBLE);
            tvStoreTableNo.setText(data.getCode());
        } else {
            rlStoreOrderTableNo.setVisibility(View.GONE);
        }
        // Fees are shown by string concatenation of whatever the getters return, with no currency
        // sign.
        packagingFeePrice.setText(data.getPackageFee() + "");
        outShipping.setText(data.getDeliveryFee() + "");
        outShipping.setText(data.getOriginalDeliveryFee() + "");
        // The delivery row ends up showing the original delivery fee, drawn struck through.
        outShipping.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        etStoreOrderRemark.setText(data.getRemark());
        // Puts the total after a fixed prefix, so 12.5 shows as "合计：¥12.5".
        sumPrice.setText(String.format("合计：¥%s", data.getTotalPrice()));
        orderNumberText.setText(data.getOrderSn());
        timeText.setText(data.getCtime());
        tvStoreFetchType.setText(data.getFetchTypeDescription());
        tvStoreFetchTime.setText(data.getFetchTime());
    }

    /**
     * Finds every view, reads position, and registers this activity as the click handler for the
     * back button, the order-number row and the customer-service text.
     */
    private void initView() {
        /**取货码**/
        tvStoreOrderSerialNo = findViewById(R.id.tv_store_order_serial_no);
        rlStoreOrderTableNo = findViewById(R.id.rl_store_order_table_no);
        tvStoreTableNo = findViewById(R.id.tv_store_table_no);

        tvStoreName = findViewById(R.id.tv_store_name);
        tvStoreAddress = findViewById(R.id.tv_store_address);
        ivPhone = findViewById(R.id.iv_phone);
        tvStoreFetchType = findViewById(R.id.tv_store_fetch_type);
        tvStoreFetchTime = findViewById(R.id.tv_store_fetch_time);

        position = getIntent().getIntExtra("position", 0);
        goodsRecycler = findViewById(R.id.goods_recycler);
        countdownStatus = findViewById(R.id.countdown_status);
        closeBack = findViewById(R.id.close_back);
        closeBack.setOnClickListener(this);

        packagingFeePrice = findViewById(R.id.packaging_fee_price);
        outShipping = findViewById(R.id.out_shipping);
        etStoreOrderRemark = findViewById(R.id.et_store_order_remark);
        sumPrice = findViewById(R.id.sum_price);
        orderNumberRalative = findViewById(R.id.order_number_ralative);
        orderNumberText = findViewById(R.id.order_number_text);
        timeText = findViewById(R.id.time_text);
        countdownTime = findViewById(R.id.countdown_time);
        customerServiceText = findViewById(R.id.customer_service_text);
        orderNumberRalative.setOnClickListener(this);
        customerServiceText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Branches on the clicked view's id; views registered elsewhere never reach here.
        int id = v.getId();
        if (id == R.id.close_back) {
            finish();
        } else if (id == R.id.order_number_ralative) {
            // the order detail may not have loaded yet
            if (orderApiResponse != null && orderApiResponse.getData() != null) {
                TipToast.show("订单号已复制剪切板");
                copyContentToClipboard(orderApiResponse.getData().getOrderSn(), this);
            }
        } else if (id == R.id.customer_service_text) {
            // Opens the customer-service chat through the WeChat SDK, using the app id, corp id
            // and URL constants from UrlUtils.
            IWXAPI api = WXAPIFactory.createWXAPI(this, UrlUtils.JUMPWXAPPID);
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = UrlUtils.CORPID; // 企业ID
            req.url = UrlUtils.CUSTOMERURL; // 客服URL
            api.sendReq(req);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 matches the dial button in handleStoreInfo, which is set only once the
        // detail has come; after a grant it dials the store phone.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                call(orderApiResponse.getData().getStore().getPhone());
            } else {
                Toast.makeText(this, "权限没有开启", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void call() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + UrlUtils.KEY_CUSTOMER_SERVICE_PHONE_NUMBER);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Places the content on the system clipboard as plain text under the label "Label". In onClick
     * the toast is shown before this copy runs.
     */
    public void copyContentToClipboard(String content, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", content);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Splits the milliseconds into days, hours, minutes and seconds, but returns only minutes and
     * seconds, each padded to two digits. For example, 3725000 ms is 1 h, 2 min and 5 s, and comes
     * out as "02:05".
     */
    private String formatTime(long millis) {
        long days = millis / (24 * 60 * 60 * 1000);
        millis -= days * 24 * 60 * 60 * 1000;
        long hours = millis / (60 * 60 * 1000);
        millis -= hours * 60 * 60 * 1000;
        long minutes = millis / (60 * 1000);
        millis -= minutes * 60 * 1000;
        long seconds = millis / 1000;
        return (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }

    @Override
    protected void onDestroy() {
        // The payment countdown stops with the page.
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
        super.onDestroy();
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
