/*
 * Shows the user's membership and starts its purchase. onResume fetches MembershipInfo each time
 * the screen comes to the front and fills the labels in one of three layouts. For a logged-in
 * user, the open button creates a member order, asks the server to sign it for WeChat app pay and
 * sends the resulting PayReq through the WeChat SDK. The pay result does not come back to this
 * screen; it learns of a new membership only through the next onResume fetch. The agreement link
 * opens the member URL from the app config in WebViewActivity.
 */
package com.renravia.gfruser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bu_ish.utils.TipToast;
import com.renravia.gfruser.R;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.OrderApi;
import com.renravia.gfruser.api.UserApi;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.bean.CreateSignData;
import com.renravia.gfruser.bean.MembershipInfo;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.model.SpSaveData;
import com.renravia.gfruser.utils.UrlUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

/**
 * The membership card "霸王卡": shows the member state and opens or renews it with WeChat pay.
 */
public class OverlordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backClose;
    private TextView tvState;
    private TextView tvEndTime;
    private TextView tvMoney;
    private TextView tvDesc;
    private TextView tvOpen;
    private TextView tvAgreement;

    @Override
    protected boolean shouldMakeStatusBarView() {
        return false;
    }

    @Override
    protected boolean shouldMakeStatusBarContentBlack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlord);
        backClose = findViewById(R.id.back_close);
        tvState = findViewById(R.id.tv_member_state);
        tvEndTime = findViewById(R.id.tv_member_end_time);
        tvMoney = findViewById(R.id.tv_member_money);
        tvDesc = findViewById(R.id.tv_member_desc);
        tvOpen = findViewById(R.id.tv_member_open);
        tvAgreement = findViewById(R.id.tv_member_agreement);
        backClose.setOnClickListener(this);
        tvOpen.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again after returning from the payment so a new membership shows at once.
        UserApi.getMembershipInfo(new ApiCallbackV2<MembershipInfo>() {
            @Override
            public void onFailure(IOException e) {
            }

            @Override
            public void onResponse(ApiResponseV2<MembershipInfo> apiResponse) {
                // Only the data is checked, not the code; on a failure or null data the labels
                // keep their previous text.
                if (apiResponse.getData() != null) {
                    showMembership(apiResponse.getData());
                }
            }
        });
    }

    /**
     * Same three states as the card on the Mine tab: member, expired member, never joined.
     */
    private void showMembership(MembershipInfo info) {
        // The member flag wins over the end time; an end time without the flag means expired, and
        // neither means never joined. Example: flag false with an end time present gives the
        // expired layout, with the price on the renew button.
        if (info.isMemberFlag()) {
            tvState.setText(R.string.overlord_member);
            tvEndTime.setText("有效期至：" + info.getEndTime());
            tvEndTime.setVisibility(View.VISIBLE);
            tvMoney.setText("抵用金：" + info.getMoney() + "元");
            tvMoney.setVisibility(View.VISIBLE);
            tvOpen.setText("¥" + info.getMemberPrice() + "续费");
        } else if (info.getEndTime() != null) {
            tvState.setText(R.string.overlord_expired);
            tvEndTime.setText("到期时间：" + info.getEndTime());
            tvEndTime.setVisibility(View.VISIBLE);
            tvMoney.setVisibility(View.GONE);
            tvOpen.setText("¥" + info.getMemberPrice() + "续费");
        } else {
            tvState.setText(R.string.overlord_not_member);
            tvEndTime.setVisibility(View.GONE);
            tvMoney.setVisibility(View.GONE);
            tvOpen.setText(R.string.overlord_open);
        }
        // Set in all three states, from the same reply.
        tvDesc.setText(info.getMemberDesc());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_close:
                finish();
                break;
            case R.id.tv_member_open:
                // Logged-out users go to login first; returning here runs onResume and a fresh
                // membership fetch.
                if (UserManager.getInstance().hasLogin()) {
                    chargeMembership();
                } else {
                    LoginActivity.startActivity(this);
                }
                break;
            case R.id.tv_member_agreement:
                // The member URL comes from the config held statically in UserApi.appConfig.
                WebViewActivity.start(this, UserApi.appConfig.getMemberUrl(), "霸王卡协议");
                break;
        }
    }

    /**
     * Creates the member order, has the server sign it for WeChat app pay and hands it to WeChat.
     * A refused order or sign shows the server's message.
     */
    private void chargeMembership() {
        // Two chained calls: the String data of the first reply is the order passed to createSign.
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
                // The order type and pay channel strings are fixed for membership orders paid
                // through the WeChat app.
                OrderApi.createSign(apiResponse.getData(), "MEMBER_ORDER", "wx_app", new ApiCallbackV2<CreateSignData>() {
                    @Override
                    public void onFailure(IOException e) {
                    }

                    @Override
                    public void onResponse(ApiResponseV2<CreateSignData> apiResponse) {
                        if (apiResponse.getCode() == 200) {
                            // WXPayEntryActivity opens no order list for a "MemberOrder".
                            SpSaveData.savePayOrderType(OverlordActivity.this, "OverlordActivity|MemberOrder");
                            // The API is created and registered with the app id before sending,
                            // and the same id goes into the request.
                            IWXAPI api = WXAPIFactory.createWXAPI(OverlordActivity.this, UrlUtils.wxAppid, false);
                            api.registerApp(UrlUtils.wxAppid);
                            PayReq request = new PayReq();
                            request.appId = UrlUtils.wxAppid;
                            request.partnerId = "YOUR_PARTNER_ID";
                            // Prepay id, package, nonce, timestamp and sign are copied unchanged
                            // from the server's signed data.
                            request.prepayId = apiResponse.getData().getPrepayId();
                            request.packageValue = apiResponse.getData().getPackageValue();
                            request.nonceStr = apiResponse.getData().getNonceStr();
                            request.timeStamp = apiResponse.getData().getTimeStamp();
                            request.sign = apiResponse.getData().getSign();
                            // Hands the request to WeChat; onResume refreshes the membership state
                            // when the user comes back.
                            api.sendReq(request);
                        } else {
                            TipToast.show(apiResponse.getMsg());
                        }
                    }
                });
            }
        });
    }
}
