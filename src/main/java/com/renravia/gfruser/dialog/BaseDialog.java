/*
 * Base dialog that resolves its hosting Activity once, then skips show and dismiss whenever that
 * Activity is destroyed. When shown, it widens its window to the full screen width. Subclasses
 * reach the Activity through getActivity.
 */
package com.renravia.gfruser.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.bu_ish.utils.ContextUtils;
import com.renravia.gfruser.R;

import java.util.Objects;

public class BaseDialog extends Dialog {

    private final Activity activity;

    BaseDialog(final Context context) {
        super(context, R.style.DialogTheme1);
        // Stored once so show and dismiss can check whether the Activity still exists.
        this.activity = ContextUtils.getActivity(context);
    }

    @Override
    public void show() {
        // When the Activity is destroyed, show returns without displaying anything.
        if (!this.activity.isDestroyed()) {
            super.show();
            final Window window = this.getWindow();
            // Width is applied after super.show, so it overrides the width the theme sets when the
            // window is created.
            final WindowManager.LayoutParams params = Objects.requireNonNull(window).getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void dismiss() {
        // Dismiss becomes a no-op once the Activity is destroyed.
        if (!this.activity.isDestroyed()) {
            super.dismiss();
        }
    }

    Activity getActivity() {
        return this.activity;
    }
}
