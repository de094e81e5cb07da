/*
 * Shows a non-cancelable, full-width dialog built from dialog_first_success whose body text is the
 * data string passed to the constructor. It has two actions. not_have simply dismisses the dialog.
 * now_place_order dismisses it and then calls the listener registered through
 * setOnItmeClickListener. onCreate finds the views before filling the text and attaching
 * listeners, because those steps read the found fields.
 */
package com.renravia.gfruser.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renravia.gfruser.R;

public class FirstSuccessDialog extends BaseDialog {

    private TextView contextText;
    private TextView notHave;
    private TextView nowPlaceOrder;
    private final Context context;
    private ClickListener clickListener;
    /**
     * Text put into context_text when the dialog is created; changing it after onCreate has no
     * visible effect.
     */
    String data;

    @SuppressWarnings("ConstantConditions")
    public FirstSuccessDialog(final Context context, String data) {
        super(context);
        // With cancel disabled, only the two action views can close the dialog.
        this.setCancelable(false);
        this.context = context;
        this.data = data;
    }

    public interface ClickListener {
        void onItmeClickListener();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_first_success);
        this.findViews();
        this.initViews();
        this.initViewListeners();
    }

    private void findViews() {
        this.notHave = this.findViewById(R.id.not_have);
        this.nowPlaceOrder = this.findViewById(R.id.now_place_order);
        this.contextText = this.findViewById(R.id.context_text);
    }

    private void initViews() {
        this.contextText.setText(this.data);
    }

    private void initViewListeners() {
        // The decline path closes the dialog without notifying clickListener.
        this.notHave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirstSuccessDialog.this.dismiss();
            }
        });
        // Dismisses first and then calls clickListener without a null check, so
        // setOnItmeClickListener must be called before the user can tap this view.
        this.nowPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstSuccessDialog.this.dismiss();
                FirstSuccessDialog.this.clickListener.onItmeClickListener();
            }
        });
    }

    /**
     * Stores the listener used only by the now_place_order action; calling it again replaces the
     * earlier one.
     */
    public void setOnItmeClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
