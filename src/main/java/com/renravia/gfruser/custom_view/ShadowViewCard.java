package com.renravia.gfruser.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 带阴影的白色圆角卡片容器；四周留出阴影宽度的内边距，子 View 画在卡片内
 */
public class ShadowViewCard extends FrameLayout {

    private static final float SHADOW_DP = 6f;
    private static final float RADIUS_DP = 8f;

    private final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float shadow;
    private final float radius;

    public ShadowViewCard(Context context) {
        this(context, null);
    }

    public ShadowViewCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowViewCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        shadow = SHADOW_DP * density;
        radius = RADIUS_DP * density;
        cardPaint.setColor(Color.WHITE);
        cardPaint.setShadowLayer(shadow / 2f, 0, shadow / 4f, Color.parseColor("#33000000"));
        // The blurred shadow layer is drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        int p = (int) shadow;
        setPadding(getPaddingLeft() + p, getPaddingTop() + p, getPaddingRight() + p, getPaddingBottom() + p);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(shadow, shadow, getWidth() - shadow, getHeight() - shadow);
        canvas.drawRoundRect(rect, radius, radius, cardPaint);
        super.onDraw(canvas);
    }
}
