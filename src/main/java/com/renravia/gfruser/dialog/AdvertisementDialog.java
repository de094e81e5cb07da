/*
 * Shows a modal, full-width dialog with a title slot, HTML-formatted tips that may contain
 * tappable links, and agree and decline buttons with caller-supplied labels. The constructor only
 * stores the texts. onCreate inflates the layout and then fills the views, so the text is applied
 * when the dialog is first shown. The caller passes both button callbacks through
 * setOnClickListener. Each button runs its callback and then dismisses the dialog.
 */
package com.renravia.gfruser.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.renravia.gfruser.R;

public class AdvertisementDialog extends BaseDialog {

    private TextView tvTitle;
    private TextView tvTips;
    private TextView tvAgree;
    private TextView tvDecline;

    private final Context context;
    private final String title;
    private final String tips;
    private final String agreeDisplayText;
    private final String declineDisplayText;

    private View.OnClickListener agreeListener;
    private View.OnClickListener declineListener;

    @SuppressWarnings("ConstantConditions")
    public AdvertisementDialog(final Context context, final String title,
                               final String tips, final String agreeDisplayText, final String declineDisplayText) {
        super(context);
        // Back press and outside taps cannot close it, so only the agree or decline button can
        // dismiss the dialog.
        this.setCancelable(false);
        this.context = context;
        this.title = title;
        this.tips = tips;
        this.agreeDisplayText = agreeDisplayText;
        this.declineDisplayText = declineDisplayText;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_adevertisement);
        this.findViews();
        // initViews needs the fields that findViews assigns, so the two calls must keep this
        // order.
        this.initViews();
    }

    private void findViews() {
        this.tvTitle = this.findViewById(R.id.tvTitle);
        this.tvTips = this.findViewById(R.id.tvTips);
        this.tvAgree = this.findViewById(R.id.tvAgree);
        this.tvDecline = this.findViewById(R.id.tvDecline);
    }

    private void initViews() {
        // No highlight when a link in the tips is tapped
        this.tvTips.setHighlightColor(this.context.getResources().getColor(android.R.color.transparent));
        // LinkMovementMethod makes the URL spans produced from the HTML tips respond to taps.
        this.tvTips.setMovementMethod(LinkMovementMethod.getInstance());
        this.tvTips.setText(this.createSpannableStringBuilder());
        this.tvAgree.setText(this.agreeDisplayText);
        this.tvDecline.setText(this.declineDisplayText);
        // The callback is called without a null check, so setOnClickListener must run before the
        // user can tap. The dialog dismisses only after the callback returns.
        this.tvAgree.setOnClickListener(view -> {
            this.agreeListener.onClick(view);
            this.dismiss();
        });
        this.tvDecline.setOnClickListener(view -> {
            this.declineListener.onClick(view);
            this.dismiss();
        });
    }

    @SuppressWarnings("deprecation")
    private SpannableStringBuilder createSpannableStringBuilder() {
        // Parses this.tips as HTML, so markup such as anchor tags becomes styled and clickable
        // spans instead of literal text.
        final Spanned spanned = Html.fromHtml(this.tips);
        return new SpannableStringBuilder(spanned);
    }

    /**
     * Supplies both button callbacks at once. They are read only on a tap, so they may be set
     * before or after show.
     */
    public void setOnClickListener(final View.OnClickListener agreeListener, final View.OnClickListener declineListener) {
        this.agreeListener = agreeListener;
        this.declineListener = declineListener;
    }
}
