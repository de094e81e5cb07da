/*
 * A TextView that reports after every layout pass whether its text was cut off with an ellipsis,
 * and how many characters were hidden. A global-layout listener registered by each constructor
 * calls analyzeProcess. That method hands the ellipsis count of the last line to the listener set
 * through setOnEllipsisListener.
 */
package com.renravia.gfruser.custom_view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class EllipsisTextView extends TextView {


    public EllipsisTextView(Context context) {
        super(context);
        init();
    }

    private static final String TAG = "EllipsizeTextView";

    private void init() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                analyzeProcess();
            }
        });
    }

    private void analyzeProcess() {
        // Without a listener there is nowhere to send the result, so the layout is not inspected.
        if (onEllipsisListener == null) {
            return;
        }

        Layout layout = getLayout();
        int line = getLineCount();

        // getLineCount returns 0 while no layout exists, so this check also keeps layout from
        // being null below. Only the last line is checked because that is where end truncation
        // appears.
        if (line > 0) {
            int ellipsisCount = layout.getEllipsisCount(line - 1);
            onEllipsisListener.onEllipsis(ellipsisCount > 0, ellipsisCount);
        }
    }

    private OnEllipsisListener onEllipsisListener;

    public void setOnEllipsisListener(OnEllipsisListener listener) {
        onEllipsisListener = listener;
    }

    public interface OnEllipsisListener {
        void onEllipsis(boolean isEllipsized, int ellipsisCount);
    }

    public EllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EllipsisTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


}
