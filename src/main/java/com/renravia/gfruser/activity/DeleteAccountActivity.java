/*
 * Loads the deletion agreement page into a WebView and, on confirm, asks UserApi to delete the
 * account. Only a 200 reply clears the stored user data and the UserManager state. It then brings
 * MainActivity forward on its home tab and closes this screen. Any other reply, or an IOException,
 * re-enables the confirm button and shows a toast. The button stays disabled while a request is in
 * flight, so a second tap cannot send a duplicate delete.
 */
package com.renravia.gfruser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bu_ish.utils.TipToast;
import com.renravia.gfruser.R;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.UserApi;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.bean.DeleteAccountData;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.model.SpSaveData;
import com.renravia.gfruser.utils.UrlUtils;

import java.io.IOException;

/**
 * Shows the account deletion agreement; the confirm button deletes the account, logs out and
 * returns to the home tab.
 */
public class DeleteAccountActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backClose;
    private WebView webView;
    private TextView tvConfirm;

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
        setContentView(R.layout.activity_delete_account);
        backClose = findViewById(R.id.back_close);
        webView = findViewById(R.id.web_view);
        tvConfirm = findViewById(R.id.tv_confirm_delete);
        backClose.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        // A plain WebViewClient keeps links opened from the agreement page inside this WebView
        // instead of handing them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(UrlUtils.DELETE_AGREEMENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_close:
                finish();
                break;
            case R.id.tv_confirm_delete:
                deleteAccount();
                break;
        }
    }

    private void deleteAccount() {
        // Both callbacks enable the button again, so it blocks repeated taps only until the server
        // answers or the request fails.
        tvConfirm.setEnabled(false);
        UserApi.deleteAccount(new ApiCallbackV2<DeleteAccountData>() {
            @Override
            public void onFailure(IOException e) {
                tvConfirm.setEnabled(true);
                TipToast.show(e.getMessage());
            }

            @Override
            public void onResponse(ApiResponseV2<DeleteAccountData> apiResponse) {
                tvConfirm.setEnabled(true);
                // Only code 200 counts as deleted; any other code leaves the local login untouched
                // and shows the server's message.
                if (apiResponse.getCode() == 200) {
                    // Same local logout as the settings screen does.
                    new SpSaveData().setUserData(DeleteAccountActivity.this, 1, "null",
                            "", "", 1, "");
                    // The stored user is cleared first, then the login state kept by UserManager,
                    // so later checks on this process see a logged-out user.
                    UserManager.getInstance().clearUser();
                    UserManager.getInstance().clearLogin();
                    TipToast.show(getString(R.string.delete_account_done));
                    Intent intent = new Intent(DeleteAccountActivity.this, MainActivity.class);
                    // MainActivity reads "order" in onNewIntent: 2 selects the home tab.
                    intent.putExtra("order", 2);
                    // CLEAR_TOP removes the screens above an existing MainActivity in the task,
                    // this one included, so Back cannot return to the deleted account's pages.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    TipToast.show(apiResponse.getMsg());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity that owns it still
        // exists.
        webView.destroy();
        super.onDestroy();
    }
}
