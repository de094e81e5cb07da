/*
 * Settings screen that links to account management, an about page, a customer-service chat request
 * and logout. All clicks go through one onClick switch on view ids. Logout sends the stored phone
 * number to the logout API and clears local session data straight away without waiting for the
 * reply; the screen finishes only when the API responds. A permission result for request code 1
 * places a phone call to the customer-service number.
 */
package com.renravia.gfruser.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renravia.gfruser.R;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.UserApi;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.model.SpSaveData;
import com.renravia.gfruser.utils.UrlUtils;

import java.io.IOException;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backClose;
    private RelativeLayout userManagement, contackUs, aboutUs, logout;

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
        setContentView(R.layout.activity_setting);
        initFind();
    }

    private void initFind() {
        backClose = findViewById(R.id.back_close);
        userManagement = findViewById(R.id.user_management);
        contackUs = findViewById(R.id.contack_us);
        aboutUs = findViewById(R.id.about_us);
        logout = findViewById(R.id.logout);

        backClose.setOnClickListener(this);
        userManagement.setOnClickListener(this);
        contackUs.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_close:
                finish();
                break;
            case R.id.user_management:
                startActivity(new Intent(this,AccountActivity.class));
                break;
            case R.id.contack_us:
                // Builds an API client for the configured app id and sends an open
                // customer-service chat request for the configured corp id and URL; the return
                // value of sendReq is not checked.
                IWXAPI api = WXAPIFactory.createWXAPI(this, UrlUtils.JUMPWXAPPID);
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = UrlUtils.CORPID;
                req.url = UrlUtils.CUSTOMERURL;
                api.sendReq(req);
                break;
            case R.id.about_us:
                startActivity(new Intent(this,AboutActivity.class));
                break;
            case R.id.logout:
                SpSaveData spSaveData = new SpSaveData();
                // The request is asynchronous: finish() runs only in onResponse, and a failure
                // leaves the screen open with no message.
                UserApi.authLogput(spSaveData.getUserData(this).getUserPhone(), new ApiCallbackV2<Boolean>() {
                    @Override
                    public void onResponse(ApiResponseV2<Boolean> response) {
                        finish();
                    }

                    @Override
                    public void onFailure(IOException exception) {

                    }
                });

                // The phone number must be read above before this overwrite, or the placeholder
                // user would be sent to the logout call; the local reset runs whatever the
                // request's outcome.
                spSaveData.setUserData(this, 1, "null",
                        "", "", 1, "");
                UserManager.getInstance().clearUser();
                UserManager.getInstance().clearLogin();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled: a grant places the call, while an empty or denied result
        // shows a toast.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                call();
            } else {
                Toast.makeText(SettingActivity.this, "权限没有开启", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void call() {
        // ACTION_CALL dials immediately instead of opening the dialer, which needs the call
        // permission; that is why it runs only after a grant.
        Intent call = new Intent(Intent.ACTION_CALL);
        call.setData(Uri.parse("tel:" + UrlUtils.KEY_CUSTOMER_SERVICE_PHONE_NUMBER));
        startActivity(call);
    }
}
