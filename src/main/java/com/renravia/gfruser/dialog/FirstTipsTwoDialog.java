/*
 * Shows a second consent dialog that cannot be cancelled, with shorter HTML text that links to the
 * same two documents. It is built the same way: onCreate inflates the layout, looks up the views,
 * fills the text and then wires the buttons. Each parsed link is rebuilt as a clickable span that
 * opens WebViewActivity. Both buttons only report to the listener (0 for decline, 1 for agree) and
 * neither dismisses the dialog, so the caller must close it. checkPermission asks for location and
 * storage permissions when read and write storage are not both granted.
 */
package com.renravia.gfruser.dialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.TextView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.activity.WebViewActivity;

public class FirstTipsTwoDialog extends BaseDialog {

	private final Context context;

	private TextView      tvTips, tvDecline, tvAgree;

	public FirstTipsTwoDialog(Context context) {
		super(context);
		// Back key and outside taps are ignored, so the dialog stays until the caller acts on a
		// button result.
		setCancelable(false);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_two_tips);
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
		// Needed for the ClickableSpans to receive taps at all.
		tvTips.setMovementMethod(LinkMovementMethod.getInstance());
		tvTips.setText(createSpannableStringBuilder());
	}

	private void initViewListeners() {
		tvDecline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickListener.onItmeClickListener(0);
			}
		});
		tvAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike the first dialog, agree does not dismiss here; the listener must close
				// the dialog.
				clickListener.onItmeClickListener(1);
			}
		});
	}

	private ClickListener clickListener;

	private SpannableStringBuilder createSpannableStringBuilder() {
		String str = "<font color='#333333'>" + "<br />您可再次阅读<a href='" + "https://terms.example/service.html" + "'>《果蔬家用户协议》</a>和<a href='" + "https://terms.example/privacy.html" + "'>《果蔬家隐私政策》</font>，如您同意我们的政策内容后，您可继续使用叮咚买菜。</font>";

		Spanned span = Html.fromHtml(str);

		SpannableStringBuilder updated = new SpannableStringBuilder(span);
		// Removes all parsed spans so that only the custom clickable spans remain.
		updated.clearSpans();

		int len = span.length();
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
					// Taps less than 500 ms after the previous tap on the same link are ignored,
					// and every tap resets the timer, so repeated quick taps open the page only
					// once.
					if (time - lastClickedTime > 500) {
						v.playSoundEffect(SoundEffectConstants.CLICK);

						Intent intent = new Intent(getContext(), WebViewActivity.class);
						intent.putExtra("uri", url);
						getContext().startActivity(intent);
					}
					lastClickedTime = time;
				}
			};
			// Offsets come from the original parse result, which holds the same text as updated.
			updated.setSpan(click, span.getSpanStart(u), span.getSpanEnd(u), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return updated;
	}

	public void setOnItmeClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * 检查存储权限，未授予时申请定位和存储权限
	 */

	public void checkPermission() {
		// Runtime permission checks exist only from API 23 on; on older versions, permissions
		// granted at install time make the whole check unnecessary.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//表示6.0及以上
			//判断是否已经赋予权限
			boolean isGranted;
			// Both storage permissions must be granted; if either one is missing, the request
			// below runs.
			if ((context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
					&& (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
				isGranted = true;
			} else {
				isGranted = false;
			}

			Log.i("cbs", "isGranted == " + isGranted);
			if (!isGranted) {

				// The request also asks for both location permissions, even though only storage
				// was checked. The result comes back to the activity's permission callback with
				// request code 102.
				this.getActivity().requestPermissions(new String[]{
								Manifest.permission.ACCESS_COARSE_LOCATION,
								Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE
						}, 102
				);
			}
		}
	}

	public interface ClickListener {

		void onItmeClickListener(int position);
	}
}
