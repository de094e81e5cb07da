/*
 * Shows a non-cancelable notice about how personal information is used, in which the user
 * agreement and privacy policy links open WebViewActivity. onCreate inflates the layout, finds the
 * views, builds the linked text and attaches the buttons. Decline reports 0 and leaves the dialog
 * open, while agree reports 1 and then dismisses it. The ClickListener must be set before either
 * button is tapped.
 */
package com.renravia.gfruser.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renravia.gfruser.R;
import com.renravia.gfruser.activity.WebViewActivity;
import com.renravia.gfruser.utils.UrlUtils;

public class PolicyAgreementDialog extends BaseDialog {
    private final Context context;
    private TextView tvTips;
    private TextView tvDecline;
    private TextView tvAgree;

    public PolicyAgreementDialog(Context context) {
        super(context);
        // Back presses and outside taps cannot close it, so here only agree dismisses it.
        setCancelable(false);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_first_tips);
        findViews();
        initViews();
        initViewListeners();
    }

    private void findViews() {
        tvTips = findViewById(R.id.tvTips);
        tvDecline = findViewById(R.id.tvDecline);
        tvAgree = findViewById(R.id.tvAgree);
    }

    private void initViews() {
        tvTips.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        // LinkMovementMethod routes taps to the ClickableSpans added below, and the transparent
        // highlight color stops the tapped link from being tinted.
        tvTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvTips.setText(createSpannableStringBuilder());
    }

    private void initViewListeners() {
        tvDecline.setOnClickListener(view -> clickListener.onItemClickListener(0));

        tvAgree.setOnClickListener(view -> {
            // The listener runs before dismiss, so it sees the dialog still showing.
            clickListener.onItemClickListener(1);
            dismiss();
        });
    }

    private SpannableStringBuilder createSpannableStringBuilder() {
        // Html.fromHtml turns each a tag into a URLSpan carrying its href, and the loop below
        // replaces each of them with a clickable span.
        Spanned spanned = Html.fromHtml("<font color='#333333'>亲爱的用户，欢迎您使用悦享购APP，同时也感谢您对悦享购的信任！<br />我们非常重视您的个人信息和隐私保护，为了更好地保证您的个人权益，我们根据相关的法律制定了<a href='" + UrlUtils.AGREEMENT_URL + "'>《悦享购用户协议》</a>和<a href='" + UrlUtils.PRIVACY_URL + "'>《悦享购隐私政策》</a>，请您充分阅读并了解在使用本软件过程中我们可能会收集、使用您的个人信息，并希望您着重关注：:<br />1、为了给您提供服务，我们将根据您的授权收集一些必要的信息（例如您的联系电话、位置、配送地址等）。<br />2、您可以对上述信息进行访问、更正、删除以及注销账户，我们也将采取网络安全保护等措施保障您的信息安全。<br />3、未经您的授权同意，我们不会将以上信息共享给第三方或您未授权的其他用户。4.为了保证您的账号安全，我们将根据您的授权获取本机识别码来保护您的账号安全。</font>");
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);

        // 清空所有样式
        builder.clearSpans();

        // 遍历获取span并为其点击事件
        int length = spanned.length();
        // Offsets come from the original spanned, whose spans survive the builder's clearSpans.
        // The text is identical, so a link at characters 60 to 70 stays at 60 to 70 in the
        // builder. The cleared font color is not restored.
        URLSpan[] urlSpans = spanned.getSpans(0, length, URLSpan.class);
        for (URLSpan span : urlSpans) {
            String url = span.getURL();
            builder.setSpan(new ClickableSpan() {
                private long lastClickedTime;

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Links are drawn in the not_send_sms_color resource without an underline,
                    // replacing the default link look.
                    ds.setColor(context.getResources().getColor(R.color.not_send_sms_color));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    long now = System.currentTimeMillis();
                    // A tap on one link that comes within 500 ms of its previous tap is ignored.
                    // The timestamp advances even then, so a steady run of quick taps opens the
                    // page just once.
                    if (now - lastClickedTime > 500) {
                        widget.playSoundEffect(SoundEffectConstants.CLICK);
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("uri", url);
                        getContext().startActivity(intent);
                    }
                    lastClickedTime = now;
                }
            }, spanned.getSpanStart(span), spanned.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private ClickListener clickListener;

    public interface ClickListener {
        void onItemClickListener(int position);
    }
}
