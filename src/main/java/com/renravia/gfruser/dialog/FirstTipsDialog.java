/*
 * Shows a consent dialog that cannot be cancelled, whose body is HTML text with two links, and
 * reports the user's choice to a listener the caller registers. onCreate inflates the layout,
 * looks up the three text views, fills the tips text and then wires the buttons, so the lookups
 * must run before the other two steps. The HTML is parsed once, and each parsed link is replaced
 * by a clickable span that opens its URL in WebViewActivity. Decline reports 0 and leaves the
 * dialog open; agree reports 1 and dismisses it.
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

import com.renravia.gfruser.R;
import com.renravia.gfruser.activity.WebViewActivity;

public class FirstTipsDialog extends BaseDialog {

	private final Context context;

	private TextView      tvTips, tvDecline, tvAgree;

	public FirstTipsDialog(Context context) {
		super(context);
		// With cancelling off, the back key and outside taps do not close the dialog, so the two
		// buttons are the only way to leave it.
		setCancelable(false);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_first_tips);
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
		// A transparent highlight keeps a tapped link from getting a pressed-state background.
		tvTips.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
		// Without a movement method, the TextView passes no taps to the ClickableSpans set below.
		tvTips.setMovementMethod(LinkMovementMethod.getInstance());
		tvTips.setText(createSpannableStringBuilder());
	}

	private void initViewListeners() {
		tvDecline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog stays open on decline, so the listener decides what happens next.
				clickListener.onItmeClickListener(0);
			}
		});
		tvAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickListener.onItmeClickListener(1);
				dismiss();
			}
		});
	}

	/**
	 * Both button handlers call this without a check, so it must be set through
	 * setOnItmeClickListener before the user can tap.
	 */
	private ClickListener clickListener;

	private SpannableStringBuilder createSpannableStringBuilder() {
		String str = "<font color='#333333'>亲爱的用户，欢迎您使用果蔬家APP，同时也感谢您对果蔬家的信任！<br />我们非常重视您的个人信息和隐私保护，为了更好地保证您的个人权益，我们根据相关的法律制定了<a href='" + "https://terms.example/service.html" + "'>《果蔬家用户协议》</a>和<a href='" + "https://terms.example/privacy.html" + "'>《果蔬家隐私政策》</a>，请您充分阅读并了解在使用本软件过程中我们可能会收集、使用您的个人信息，并希望您着重关注：" + ":<br />1、为了给您提供服务，我们将根据您的授权收集一些必要的信息（例如您的联系电话、位置、配送地址等）。<br />2、您可以对上述信息进行访问、更正、删除以及注销账户，我们也将采取网络安全保护等措施保障您的信息安全。<br />3、未经您的授权同意，我们不会将以上信息共享给第三方或您未授权的其他用户。4.为了保证您的账号安全，我们将根据您的授权获取本机识别码来保护您的账号安全。</font>";

		Spanned span = Html.fromHtml(str);

		SpannableStringBuilder updated = new SpannableStringBuilder(span);
		// Drops every parsed span, including the default URLSpans, so the text carries only the
		// clickable spans added below.
		updated.clearSpans();

		int len = span.length();
		// Reads the links from the untouched parse result, because updated has no spans left; the
		// offsets still line up since both hold the same text.
		for (final URLSpan u : span.getSpans(0, len, URLSpan.class)) {
			final String url = u.getURL();
			ClickableSpan click = new ClickableSpan() {

				private long lastClickedTime = 0;

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(context.getResources().getColor(R.color.not_send_sms_color));
					ds.setUnderlineText(false); // 去掉下划线
				}

				@Override
				public void onClick(View v) {
					long time = System.currentTimeMillis();
					// lastClickedTime starts at 0, so the first tap always passes. It is updated
					// even for an ignored tap: taps at 1000, 1300 and 1600 ms open the page only
					// at 1000, because each later gap is 300 ms.
					if (time - lastClickedTime > 500) {
						v.playSoundEffect(SoundEffectConstants.CLICK);

						Intent intent = new Intent(getContext(), WebViewActivity.class);
						intent.putExtra("uri", url);
						getContext().startActivity(intent);
					}
					lastClickedTime = time;
				}
			};
			// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a link out of the link.
			updated.setSpan(click, span.getSpanStart(u), span.getSpanEnd(u), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return updated;
	}

	public void setOnItmeClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface ClickListener {

		void onItmeClickListener(int position);
	}
}
