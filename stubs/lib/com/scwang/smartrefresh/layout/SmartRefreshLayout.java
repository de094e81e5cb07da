// Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout; v1 not served by the
// registry): a container that stacks its content, keeps a ClassicsHeader above and a ClassicsFooter
// below it, and turns a vertical drag past the header (or footer) height into onRefresh (or
// onLoadMore) of the listener. No spring animation: positions jump.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final int minTrigger;
    private OnRefreshLoadMoreListener listener;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private boolean dragging;
    private float downY;
    /** Content offset: positive while the header shows, negative while the footer shows. */
    private int spinner;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minTrigger = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        ClassicsFooter footer = findChild(ClassicsFooter.class);
        if (footer != null) {
            footer.setVisibility(enabled ? VISIBLE : GONE);
        }
        return this;
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        runOnMain(() -> {
            if (refreshing) {
                refreshing = false;
                ClassicsHeader header = findChild(ClassicsHeader.class);
                if (header != null) {
                    header.showState(ClassicsHeader.STATE_FINISHED);
                }
                // The header moves out at once, so its finished state is hardly seen;
                // SmartRefreshLayout keeps it shown for the header's finish duration before
                // closing.
                moveSpinner(0);
            }
        });
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        mainHandler.postDelayed(this::finishRefresh, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        runOnMain(() -> {
            if (loading) {
                loading = false;
                ClassicsFooter footer = findChild(ClassicsFooter.class);
                if (footer != null) {
                    footer.showState(ClassicsFooter.STATE_FINISHED);
                }
                // As with the header, the footer's finished state is not held before the content
                // moves back.
                moveSpinner(0);
            }
        });
        return this;
    }

    private void startRefresh() {
        refreshing = true;
        ClassicsHeader header = findChild(ClassicsHeader.class);
        if (header != null) {
            header.showState(ClassicsHeader.STATE_REFRESHING);
        }
        moveSpinner(trigger(ClassicsHeader.class));
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        loading = true;
        ClassicsFooter footer = findChild(ClassicsFooter.class);
        if (footer != null) {
            footer.showState(ClassicsFooter.STATE_LOADING);
        }
        moveSpinner(-trigger(ClassicsFooter.class));
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragging = shouldStartDrag(ev.getY() - downY);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - downY;
                if (!dragging) {
                    dragging = shouldStartDrag(dy);
                }
                if (dragging) {
                    // The offset is half the finger's travel with no upper limit, e.g. a 300px
                    // pull gives 150px; SmartRefreshLayout damps the pull and caps it at a
                    // multiple of the header height.
                    int offset = (int) (dy / 2);
                    if (offset > 0) {
                        ClassicsHeader header = findChild(ClassicsHeader.class);
                        if (header != null) {
                            header.showState(offset >= trigger(ClassicsHeader.class)
                                    ? ClassicsHeader.STATE_RELEASE : ClassicsHeader.STATE_PULL);
                        }
                    } else if (enableLoadMore) {
                        ClassicsFooter footer = findChild(ClassicsFooter.class);
                        if (footer != null) {
                            footer.showState(-offset >= trigger(ClassicsFooter.class)
                                    ? ClassicsFooter.STATE_RELEASE : ClassicsFooter.STATE_PULL);
                        }
                    } else {
                        offset = 0;
                    }
                    moveSpinner(offset);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (spinner >= trigger(ClassicsHeader.class)) {
                        startRefresh();
                    } else if (enableLoadMore && -spinner >= trigger(ClassicsFooter.class)) {
                        startLoadMore();
                    } else {
                        moveSpinner(0);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private boolean shouldStartDrag(float dy) {
        if (refreshing || loading) {
            return false;
        }
        if (dy > touchSlop) {
            return !contentCanScroll(-1);
        }
        return enableLoadMore && dy < -touchSlop && !contentCanScroll(1);
    }

    private boolean contentCanScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isContent(child) && child.canScrollVertically(direction)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Header and footer take their natural height, whatever their layout params say.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isContent(child)) {
                child.measure(width, height);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int h = child.getMeasuredHeight();
            if (child instanceof ClassicsHeader) {
                child.layout(child.getLeft(), spinner - h, child.getRight(), spinner);
            } else if (child instanceof ClassicsFooter) {
                child.layout(child.getLeft(), height + spinner, child.getRight(), height + spinner + h);
            } else {
                child.offsetTopAndBottom(spinner);
            }
        }
    }

    private void moveSpinner(int offset) {
        spinner = offset;
        requestLayout();
    }

    /** How far the header (or footer) must be pulled out to trigger: its height, else 60dp. */
    private int trigger(Class<? extends View> type) {
        View v = findChild(type);
        return v != null && v.getMeasuredHeight() > 0 ? v.getMeasuredHeight() : minTrigger;
    }

    private boolean isContent(View child) {
        return !(child instanceof ClassicsHeader) && !(child instanceof ClassicsFooter);
    }

    private <T extends View> T findChild(Class<T> type) {
        for (int i = 0; i < getChildCount(); i++) {
            if (type.isInstance(getChildAt(i))) {
                return type.cast(getChildAt(i));
            }
        }
        return null;
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
