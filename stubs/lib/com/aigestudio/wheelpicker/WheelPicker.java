// Stand-in for aigestudio's WheelPicker (not served by the registry): a vertical wheel that draws
// the selected item between indicator lines with its neighbours fading above and below. Dragging
// moves the wheel by whole rows; on release (or setSelectedItemPosition) the new item is selected
// and the listeners are told.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private static final int VISIBLE_ITEMS = 7;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private List<?> data = new ArrayList<>();
    private OnItemSelectedListener onItemSelectedListener;
    private OnWheelChangeListener onWheelChangeListener;
    private int selected;
    private boolean cyclic;
    private boolean indicator;
    private int indicatorColor = 0xFFEE3333;
    private int indicatorSize;
    private boolean curtain;
    private int curtainColor = 0x88FFFFFF;
    private boolean atmospheric;
    private boolean curved;
    private final float textSize;
    private final int itemHeight;
    private float downY;
    private int dragOffset;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        itemHeight = (int) (textSize * 2.2f);
        indicatorSize = (int) getResources().getDisplayMetrics().density;
        textPaint.setTextSize(textSize);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        if (selected >= this.data.size()) {
            selected = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        onWheelChangeListener = listener;
    }

    /** Turns the wheel to the item and reports it as selected. */
    public void setSelectedItemPosition(int position) {
        if (data.isEmpty()) {
            return;
        }
        selected = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
        if (onWheelChangeListener != null) {
            onWheelChangeListener.onWheelSelected(selected);
        }
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(this, data.get(selected), selected);
        }
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setIndicatorSize(int size) {
        indicatorSize = size;
        invalidate();
    }

    public void setCurtain(boolean curtain) {
        this.curtain = curtain;
        invalidate();
    }

    public void setCurtainColor(int color) {
        curtainColor = color;
        invalidate();
    }

    /** Items fade the further they are from the selected one. */
    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
        invalidate();
    }

    /** Items shrink the further they are from the selected one, as on a drum. */
    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    /** Items are drawn centred, the one alignment (0) the app asks for. */
    public void setItemAlign(int align) {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        for (Object item : data) {
            maxWidth = Math.max(maxWidth, textPaint.measureText(String.valueOf(item)));
        }
        int width = (int) maxWidth + getPaddingLeft() + getPaddingRight();
        int height = VISIBLE_ITEMS * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float rowTop = centerY - itemHeight / 2f;
        if (curtain) {
            linePaint.setColor(curtainColor);
            canvas.drawRect(0, rowTop, getWidth(), rowTop + itemHeight, linePaint);
        }
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = selected + i;
            if (cyclic && !data.isEmpty()) {
                index = ((index % data.size()) + data.size()) % data.size();
            } else if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = centerY + i * itemHeight + dragOffset;
            float distance = Math.min(1f, Math.abs(y - centerY) / (half * itemHeight));
            textPaint.setTextSize(curved ? textSize * (1f - 0.3f * distance) : textSize);
            int alpha = atmospheric ? (int) (255 * (1f - 0.8f * distance)) : 255;
            textPaint.setColor(i == 0 && dragOffset == 0 ? Color.BLACK : Color.GRAY);
            textPaint.setAlpha(alpha);
            String text = String.valueOf(data.get(index));
            float textWidth = textPaint.measureText(text);
            float x = (getWidth() - textWidth) / 2;
            canvas.drawText(text, x, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
        if (indicator) {
            linePaint.setColor(indicatorColor);
            canvas.drawRect(0, rowTop, getWidth(), rowTop + indicatorSize, linePaint);
            canvas.drawRect(0, rowTop + itemHeight - indicatorSize, getWidth(), rowTop + itemHeight, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragOffset = 0;
                if (onWheelChangeListener != null) {
                    onWheelChangeListener.onWheelScrollStateChanged(SCROLL_STATE_DRAGGING);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = (int) (event.getY() - downY);
                if (onWheelChangeListener != null) {
                    onWheelChangeListener.onWheelScrolled(dragOffset);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps to the nearest whole row with no fling: a drag of 2.6 rows up
                // selects the item 3 below, while the library keeps scrolling with the release
                // velocity.
                int steps = Math.round(-(event.getY() - downY) / itemHeight);
                dragOffset = 0;
                if (onWheelChangeListener != null) {
                    onWheelChangeListener.onWheelScrollStateChanged(SCROLL_STATE_IDLE);
                }
                if (steps != 0 && !data.isEmpty()) {
                    int target = selected + steps;
                    if (cyclic) {
                        target = ((target % data.size()) + data.size()) % data.size();
                    }
                    setSelectedItemPosition(target);
                } else {
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
