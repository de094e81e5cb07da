/*
 * A plain View whose measured height always equals the status bar height from StatusBarUtils, so
 * it can reserve that space in a layout.
 */
package com.renravia.gfruser.custom_view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.bu_ish.utils.StatusBarUtils;

/**
 * 状态栏占位布局
 * <p> 设置该布局高度和状态栏高度相同</p>
 */
public class StatusBarPlaceholder extends View {

    public StatusBarPlaceholder(Context context, AttributeSet attrs) {
        super(context, attrs);

        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            ((ColorDrawable) background).getColor();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored whatever its mode, while the width takes the size the parent
        // offers.
        setMeasuredDimension(width, StatusBarUtils.getHeight(getContext()));
    }
}
