/*
 * Shows a non-cancelable, full-width tips dialog built from dialog_first_order_tips. Its single
 * now_text view dismisses it. Callers can store a ClickListener that takes an int id, but nothing
 * in this class invokes that listener. onCreate inflates the layout, finds the view and then
 * attaches the listener, in that order, because each step needs the one before.
 */
package com.renravia.gfruser.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renravia.gfruser.R;

public class FirstOrderDialog extends BaseDialog {

    private TextView nowText;
    private final Context context;
    private ClickListener clickListener;

    @SuppressWarnings("ConstantConditions")
    public FirstOrderDialog(final Context context) {
        super(context);
        // With cancel disabled, tapping now_text is the only way the dialog closes.
        this.setCancelable(false);
        this.context = context;
    }

    /**
     * Callback contract taking an int id; the dialog itself only stores the implementation.
     */
    public interface ClickListener {
        void onItmeClickListener(int rightId);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_first_order_tips);
        this.findViews();
        this.initViews();
        this.initViewListeners();
    }

    private void findViews() {
        this.nowText = this.findViewById(R.id.now_text);
    }

    private void initViewListeners() {
        this.nowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses without invoking clickListener.
                FirstOrderDialog.this.dismiss();
            }
        });
    }

    public void setOnItmeClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void initViews() {

    }

}
