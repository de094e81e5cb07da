// Stand-in for the com.bu_ish swipe-back library's SwipeBackXActivity (not served by the registry):
// an AppCompatActivity base that colours the status bar from the subclass hooks. The swipe-to-close
// gesture itself is not rebuilt; only its on/off flag is kept.
package com.bu_ish.swipe_back.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bu_ish.utils.StatusBarUtils;

public abstract class SwipeBackXActivity extends AppCompatActivity {
    private boolean swipeBackEnable = true;

    /** Colour resource for the status bar; 0 leaves the theme's colour. */
    protected int getStatusBarColorId() {
        return 0;
    }

    /** True makes the status bar icons and text dark (light status bar). */
    protected abstract boolean shouldMakeStatusBarContentBlack();

    /** True puts a status-bar-high view in the status bar colour above the content. */
    protected abstract boolean shouldMakeStatusBarView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int colorId = getStatusBarColorId();
        if (colorId != 0) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorId));
        }
        if (shouldMakeStatusBarContentBlack()) {
            setDecorViewSystemUiVisibility(getDecorViewSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (shouldMakeStatusBarView()) {
            setContentView(getLayoutInflater().inflate(layoutResID, null, false));
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view) {
        if (shouldMakeStatusBarView()) {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            View statusBarView = new View(this);
            int colorId = getStatusBarColorId();
            if (colorId != 0) {
                statusBarView.setBackgroundColor(ContextCompat.getColor(this, colorId));
            }
            root.addView(statusBarView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getHeight(this)));
            root.addView(view, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            super.setContentView(root);
        } else {
            super.setContentView(view);
        }
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    protected int getDecorViewSystemUiVisibility() {
        return getWindow().getDecorView().getSystemUiVisibility();
    }

    protected void setDecorViewSystemUiVisibility(int visibility) {
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }
}
