/*
 * A compound view that inflates its own layout with an agree checkbox and two clickable labels,
 * each opening the matching document in WebViewActivity. The constructor fills in the children,
 * finds them and wires their clicks, in that order. Callers read or set the agreement through
 * isAgreed and setChecked.
 */
package com.renravia.gfruser.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.activity.WebViewActivity;
import com.renravia.gfruser.utils.UrlUtils;

public class AgreeProtocolAndPrivacyLayout extends LinearLayout {
    private final Context context;
    private CheckBox cbAgree;
    private TextView tvUserProtocol, tvPrivacyPolicy, and;

    public AgreeProtocolAndPrivacyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context= context;
        // Inflating into this view must come first, because findViews looks the children up among
        // the views added here.
        inflate(context, R.layout.layout_agree_protocol_and_privacy, this);
        findViews();
        initViews();
        initViewListeners();
    }

    private void findViews() {
        cbAgree = findViewById(R.id.cbAgree);
        tvUserProtocol = findViewById(R.id.tvUserProtocol);
        tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy);
        and=findViewById(R.id.and);
        // The word between the two links is set in code, so it shows whatever the layout file
        // holds.
        and.setText("与");
    }

    private void initViewListeners() {
        cbAgree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Both labels use the context passed to the constructor to start the web page, together
        // with a title for that page.
        tvUserProtocol.setOnClickListener(view -> WebViewActivity.start(context, UrlUtils.AGREEMENT_URL,"用户协议"));
        tvPrivacyPolicy.setOnClickListener(view -> WebViewActivity.start(context,UrlUtils.PRIVACY_URL,"隐私政策"));
    }
    /**
     * Returns the checkbox's current state, so the answer matches what the user sees.
     */
    public boolean isAgreed(){
        return cbAgree.isChecked();
    }
    public void setChecked(boolean checked){
        cbAgree.setChecked(checked);
    }
    private void initViews() {

    }

    public void showTip() {

    }
}
