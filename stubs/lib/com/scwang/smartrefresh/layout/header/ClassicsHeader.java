// Stand-in for SmartRefreshLayout v1's ClassicsHeader (v1 not served by the registry): a progress
// indicator and a title line telling the pull state, plus an optional last-refresh time line.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lays out a progress indicator beside a title line and a last-update line, and showState switches
 * their texts and visibility. Unlike the library's ClassicsHeader, no arrow is drawn while
 * pulling, and the progress indicator is hidden outside the refreshing state.
 */
public class ClassicsHeader extends LinearLayout {
    public static final int STATE_PULL = 0;
    public static final int STATE_RELEASE = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_FINISHED = 3;

    private final ProgressBar progress;
    private final TextView title;
    private final TextView lastTime;
    private boolean enableLastTime = true;

    public ClassicsHeader(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = dp(16);
        setPadding(0, pad, 0, pad);
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(dp(20), dp(20)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(dp(10), 0, 0, 0);
        title = new TextView(context);
        lastTime = new TextView(context);
        lastTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        texts.addView(title);
        texts.addView(lastTime);
        addView(texts);
        showState(STATE_PULL);
    }

    public ClassicsHeader setEnableLastTime(boolean enable) {
        enableLastTime = enable;
        lastTime.setVisibility(enable && lastTime.length() > 0 ? VISIBLE : GONE);
        return this;
    }

    /** Size of the progress indicator, in dp. */
    public ClassicsHeader setDrawableSize(float dp) {
        LayoutParams params = (LayoutParams) progress.getLayoutParams();
        params.width = params.height = dp(dp);
        progress.setLayoutParams(params);
        return this;
    }

    /** Title text size, in sp. */
    public ClassicsHeader setTextSizeTitle(float sp) {
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    /** Called by SmartRefreshLayout as the pull goes on. */
    public void showState(int state) {
        progress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_RELEASE:
                title.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                title.setText("正在刷新...");
                break;
            case STATE_FINISHED:
                title.setText("刷新完成");
                lastTime.setText("上次更新 " + new SimpleDateFormat("M-d HH:mm", Locale.CHINA).format(new Date()));
                setEnableLastTime(enableLastTime);
                break;
            default:
                title.setText("下拉可以刷新");
                break;
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
