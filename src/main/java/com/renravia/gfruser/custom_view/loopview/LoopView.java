package com.renravia.gfruser.custom_view.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直排列文字，中间一行为选中项；拖动、甩动或点击某行后停在整行上，
 * 选中项变化时回调 OnItemSelectedListener.onItemSelected(index)。默认首尾相接循环滚动。
 */
public class LoopView extends View {

    /**
     * 可见行数（奇数，中间一行为选中行）
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    private List<String> items = new ArrayList<>();
    private OnItemSelectedListener listener;
    private boolean loop = true;
    private int itemHeight;
    /**
     * 滚动距离（像素），offset / itemHeight 即选中项
     */
    private float offset;
    private int selectedIndex;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(textSize * 1.1f);
        centerPaint.setColor(Color.parseColor("#333333"));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#E0E0E0"));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        itemHeight = (int) (textSize * 2.4f);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollBy(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Roughly one row per 1000 px/s of fling speed.
                scrollBy(-velocityY / 1000f * itemHeight);
                settle();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap moves the tapped row into the middle.
                int rows = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
                scrollBy(rows * itemHeight);
                settle();
                return true;
            }
        });
    }

    public void setNotLoop() {
        loop = false;
        offset = selectedIndex * itemHeight;
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        if (selectedIndex >= this.items.size()) {
            selectedIndex = 0;
        }
        offset = selectedIndex * itemHeight;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            height = resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h > 0) {
            itemHeight = h / VISIBLE_ITEMS;
            offset = selectedIndex * itemHeight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return super.onTouchEvent(event);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(false);
            settle();
        } else if (action == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }

    private void scrollBy(float dy) {
        offset += dy;
        if (!loop) {
            float max = (items.size() - 1) * itemHeight;
            offset = Math.max(0, Math.min(max, offset));
        }
        invalidate();
    }

    /**
     * 停到最近的整行，并在选中项变化时回调
     */
    private void settle() {
        int row = Math.round(offset / itemHeight);
        offset = row * itemHeight;
        invalidate();
        int index = wrap(row);
        if (index != selectedIndex) {
            selectedIndex = index;
            if (listener != null) {
                listener.onItemSelected(index);
            }
        }
    }

    private int wrap(int row) {
        int size = items.size();
        return ((row % size) + size) % size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float half = itemHeight / 2f;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, linePaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, linePaint);
        if (items.isEmpty()) {
            return;
        }
        int centerRow = Math.round(offset / itemHeight);
        int range = VISIBLE_ITEMS / 2 + 1;
        for (int row = centerRow - range; row <= centerRow + range; row++) {
            if (!loop && (row < 0 || row >= items.size())) {
                continue;
            }
            float y = centerY + row * itemHeight - offset;
            boolean center = Math.abs(y - centerY) < half;
            Paint paint = center ? centerPaint : textPaint;
            float baseline = y - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(items.get(wrap(row)), getWidth() / 2f, baseline, paint);
        }
    }
}
