/*
 * Logs in with a phone number and SMS code in two steps. sendCode asks UserApi for a code and, on
 * a 200 reply, starts a 60-second CountdownTextView countdown that blocks resending. login checks
 * the number length, a non-empty code and the agreement box, then calls UserApi.simpleLogin with a
 * generated device id. On a 200 reply with user data it saves the user, marks the login in
 * UserManager and finishes, first starting MainActivity when opened through startActivityReset.
 * Each button is disabled while its request is pending.
 */
package com.renravia.gfruser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bu_ish.utils.TipToast;
import com.renravia.gfruser.R;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.UserApi;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.bean.Null;
import com.renravia.gfruser.custom_view.AgreeProtocolAndPrivacyLayout;
import com.renravia.gfruser.custom_view.CountdownTextView;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.model.User;
import com.renravia.gfruser.utils.AppUtils;

import java.io.IOException;

/**
 * Phone number + SMS code login. A successful login stores the user and closes the screen.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent flag telling login() that the task was cleared and the home screen must be started
     * again.
     */
    private static final String EXTRA_RESET = "reset";
    /**
     * Seconds before a new code can be requested; also the first number shown by onStart.
     */
    private static final long RESEND_SECONDS = 60;

    private ImageView backClose;
    private EditText etPhone;
    private EditText etCode;
    private CountdownTextView tvSendCode;
    private TextView tvLogin;
    private AgreeProtocolAndPrivacyLayout agreeLayout;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK or Android throws an exception.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Used after the server rejected the session: the task is cleared, so after the login the
     * home screen is opened again.
     */
    public static void startActivityReset(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_RESET, true);
        // CLEAR_TASK takes effect only together with NEW_TASK; the pair leaves the login screen as
        // the only activity of the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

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
        setContentView(R.layout.activity_login);
        initFind();
    }

    private void initFind() {
        backClose = findViewById(R.id.back_close);
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        tvSendCode = findViewById(R.id.tv_send_code);
        tvLogin = findViewById(R.id.tv_login);
        agreeLayout = findViewById(R.id.agree_layout);

        backClose.setOnClickListener(this);
        tvSendCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_close:
                finish();
                break;
            case R.id.tv_send_code:
                sendCode();
                break;
            case R.id.tv_login:
                login();
                break;
        }
    }

    private void sendCode() {
        String phone = etPhone.getText().toString().trim();
        // Only the length is checked, so any 11 characters pass here.
        if (phone.length() != 11) {
            TipToast.show(getString(R.string.login_phone_error));
            return;
        }
        // Disabled during the request; on success the countdown keeps it disabled, on failure it
        // is enabled again at once.
        tvSendCode.setEnabled(false);
        UserApi.postVerificationCode(phone, new ApiCallbackV2<Null>() {
            @Override
            public void onFailure(IOException e) {
                tvSendCode.setEnabled(true);
                TipToast.show(e.getMessage());
            }

            @Override
            public void onResponse(ApiResponseV2<Null> apiResponse) {
                if (apiResponse.getCode() == 200) {
                    TipToast.show(getString(R.string.login_code_sent));
                    startCountdown();
                } else {
                    tvSendCode.setEnabled(true);
                    TipToast.show(apiResponse.getMsg());
                }
            }
        });
    }

    private void startCountdown() {
        tvSendCode.start(RESEND_SECONDS, new CountdownTextView.CountdownCallback() {
            @Override
            public void onStart() {
                tvSendCode.setEnabled(false);
                // The first label shows the full 60 seconds before the first tick arrives.
                tvSendCode.setText(getString(R.string.login_countdown, RESEND_SECONDS));
            }

            @Override
            public void onTick(long remainingSeconds) {
                tvSendCode.setText(getString(R.string.login_countdown, remainingSeconds));
            }

            @Override
            public void onFinish() {
                // After the countdown ends a new code can be requested.
                tvSendCode.setEnabled(true);
                tvSendCode.setText(R.string.login_resend_code);
            }
        });
    }

    private void login() {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        if (phone.length() != 11) {
            TipToast.show(getString(R.string.login_phone_error));
            return;
        }
        if (code.isEmpty()) {
            TipToast.show(getString(R.string.login_code_empty));
            return;
        }
        // Checked last, so number and code errors are reported before the agreement tip.
        if (!agreeLayout.isAgreed()) {
            agreeLayout.showTip();
            TipToast.show(getString(R.string.login_need_agree));
            return;
        }
        tvLogin.setEnabled(false);
        UserApi.simpleLogin(phone, code, AppUtils.generRandromAndroidId(), new ApiCallbackV2<User>() {
            @Override
            public void onFailure(IOException e) {
                tvLogin.setEnabled(true);
                TipToast.show(e.getMessage());
            }

            @Override
            public void onResponse(ApiResponseV2<User> apiResponse) {
                // Re-enabled before the result is checked so a refused login can be retried.
                tvLogin.setEnabled(true);
                // A 200 reply without user data is treated like a refusal and shows the server
                // message.
                if (apiResponse.getCode() == 200 && apiResponse.getData() != null) {
                    UserManager.getInstance().saveUser(apiResponse.getData());
                    UserManager.getInstance().doneLogin();
                    if (getIntent().getBooleanExtra(EXTRA_RESET, false)) {
                        // The reset cleared the task, so the home screen is started again.
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    }
                    // Without the reset extra the user simply returns to the screen that opened
                    // the login.
                    finish();
                } else {
                    TipToast.show(apiResponse.getMsg());
                }
            }
        });
    }
}
