/*
 * Shows a non-cancelable prompt whose text links to the user agreement and the privacy policy,
 * each link opening WebViewActivity. onCreate inflates the layout, finds the three text views,
 * builds the linked text and attaches the button handlers. Decline reports 0 and agree reports 1
 * to the ClickListener, which must be set before either button is tapped. Neither button dismisses
 * the dialog, so the caller closes it.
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

public class PolicyAgreementDeclineConfirmDialog extends BaseDialog {
    private final Context context;
    private TextView tvTips;
    private TextView tvDecline;
    private TextView tvAgree;

    public PolicyAgreementDeclineConfirmDialog(Context context) {
        super(context);
        // Back presses and outside taps cannot close it.
        setCancelable(false);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_two_tips);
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
        // A transparent highlight keeps a tapped link from being tinted; LinkMovementMethod is
        // what routes taps to the ClickableSpans.
        tvTips.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        tvTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvTips.setText(createSpannableStringBuilder());
    }

    private void initViewListeners() {
        tvDecline.setOnClickListener(view -> clickListener.onItemClickListener(0));

        tvAgree.setOnClickListener(view -> clickListener.onItemClickListener(1));
    }

    private SpannableStringBuilder createSpannableStringBuilder() {
        Spanned spanned = Html.fromHtml("<font color='#333333'><br />您可再次阅读<a href=\"" + UrlUtils.AGREEMENT_URL + "\">《悦享购用户协议》</a>和<a href=\"" + UrlUtils.PRIVACY_URL + "\">《悦享购隐私政策》</a>，如您同意我们的政策内容后，您可继续使用悦享购。</font>");
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);

        // 清空所有样式
        builder.clearSpans();

        // 遍历获取span并为其点击事件
        int length = spanned.length();
        // The spans are read from the original spanned, which still holds them after the builder's
        // copy was cleared. Both have the same text, so the start and end offsets carry over
        // unchanged. clearSpans also dropped the font color, and only the link spans are put back.
        URLSpan[] urlSpans = spanned.getSpans(0, length, URLSpan.class);
        for (URLSpan span : urlSpans) {
            String url = span.getURL();
            builder.setSpan(new ClickableSpan() {
                private long lastClickedTime;

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(context.getResources().getColor(R.color.not_send_sms_color));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    long now = System.currentTimeMillis();
                    // Each link keeps its own lastClickedTime and updates it on every tap, even
                    // ignored ones. Taps at 0, 300 and 700 ms open the page once, because 700 is
                    // only 400 after 300. The first tap always opens, since the field starts at 0.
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
