/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass each intent to the IWXAPI, which
 * calls onReq or onResp. For type 5 responses, onResp stores a pay state in SpSaveData, 2 on
 * success and 1 otherwise. Unless the stored order type contains MemberOrder, it then opens
 * MainActivity with order set to 1. Each response ends by finishing the activity without
 * animation.
 */
package com.renravia.gfruser.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.bu_ish.utils.TipToast;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renravia.gfruser.activity.MainActivity;
import com.renravia.gfruser.model.SpSaveData;
import com.renravia.gfruser.utils.UrlUtils;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private static final String TAG = WXPayEntryActivity.class.getName();

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册API
        api = WXAPIFactory.createWXAPI(this, UrlUtils.wxAppid);

        // handleIntent parses the intent and calls back onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e("adfasdfasdfasdf", baseReq + "");
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == 5) {
            // Read before the outcome branches because it picks the follow-up screen below.
            String payOrderType = SpSaveData.getPayOrderType(this);
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                //付款成功
                SpSaveData.savePayStates(this, 2);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                //取消付款
                Log.d(TAG, "Payment Canceled");
                SpSaveData.savePayStates(this, 1);
            } else {
                TipToast.show("参数错误");
                Log.e(TAG, "resp.errCode: " + resp.errCode);
                Log.e(TAG, "baseResp.errStr: " + resp.errStr);
                SpSaveData.savePayStates(this, 1);
            }

            // Only the MemberOrder check changes anything: StoreOrder and every other type open
            // MainActivity with order 1.
            if (payOrderType.contains("MemberOrder") == true) {
                // Member orders open no further screen.
            } else if (payOrderType.contains("StoreOrder") == true) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("order", 1);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("order", 1);
                startActivity(intent);
            }

        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            String extraData = ((WXLaunchMiniProgram.Resp) resp).extMsg;
        }

        // Reached for every response type, so the activity closes after each callback.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the api created in onCreate when the activity is destroyed.
        api.detach();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the one in onResp, so the activity closes without
        // animation.
        overridePendingTransition(0, 0);
    }
}
