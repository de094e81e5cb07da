// Stand-in for DanmakuFlameMaster's DanmakuView (not served by the registry): a plain View that
// holds the parsed and added danmaku, runs a play clock from start(), and draws each item while it
// is due: scrolling ones move from the right edge to the left over their duration, fixed ones stay
// centred at the top or bottom. Items are put on free lines within the context's line limits, and
// a tap on a drawn item is reported to the click listener. No drawing cache is built.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Items come into a shared list, which is guarded by locking on the list itself, from prepare()
 * and from addDanmaku(); when duplicate merging is on, addDanmaku() drops an item whose text
 * matches a held item that starts within that item's duration. Each onDraw, once start() has set
 * the clock, copies the list, removes expired items and releases the cache of any that were shown,
 * keeps shown items on their line, then finds lines for new ones and draws them in the order they
 * were placed. Another frame is requested while anything is drawn or still waiting, and
 * drawingFinished is reported once when that stops.
 */
public class DanmakuView extends View implements IDanmakuView {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Every item not yet expired, parsed or added; guarded by itself. */
    private final List<BaseDanmaku> danmakus = new ArrayList<>();
    /** Line of each item that has been shown (main thread only). */
    private final Map<BaseDanmaku, Integer> lines = new HashMap<>();
    /** Where each item was drawn in the last frame, in drawing order (main thread only). */
    private final Map<BaseDanmaku, RectF> drawnRects = new LinkedHashMap<>();
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint underlinePaint = new Paint();
    private final DanmakuTimer timer = new DanmakuTimer();
    private final float[] size = new float[2];
    private final IDisplayer displayer = new IDisplayer() {
        @Override
        public float getDensity() {
            return getResources().getDisplayMetrics().density;
        }

        @Override
        public int getWidth() {
            return DanmakuView.this.getWidth();
        }

        @Override
        public int getHeight() {
            return DanmakuView.this.getHeight();
        }
    };
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener clickListener;
    private DanmakuContext config;
    private volatile boolean prepared;
    private volatile long startUptime = -1;
    private boolean showFps;
    private boolean drawingCacheEnabled;
    private boolean drawing;
    private long lastFrameUptime;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        parser.setConfig(config).setDisplayer(displayer);
        // The parser runs here on the calling thread and the prepared callback follows on the main
        // thread; the library's DanmakuView instead hands the parser to its DrawHandler, which
        // prepares on its own drawing thread.
        Danmakus parsed = parser.getDanmakus();
        synchronized (danmakus) {
            for (BaseDanmaku item : parsed) {
                danmakus.add(item);
            }
        }
        mainHandler.post(() -> {
            prepared = true;
            if (callback != null) {
                callback.prepared();
            }
        });
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void showFPS(boolean show) {
        showFps = show;
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
        drawingCacheEnabled = enable;
    }

    @Override
    public void start() {
        startUptime = SystemClock.uptimeMillis();
        postInvalidate();
    }

    @Override
    public long getCurrentTime() {
        long start = startUptime;
        return start < 0 ? 0 : SystemClock.uptimeMillis() - start;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        if (item == null) {
            return;
        }
        synchronized (danmakus) {
            if (config != null && config.isDuplicateMergingEnabled()) {
                for (BaseDanmaku other : danmakus) {
                    if (String.valueOf(other.text).equals(String.valueOf(item.text))
                            && Math.abs(other.getTime() - item.getTime()) < other.getDuration()) {
                        return;
                    }
                }
            }
            danmakus.add(item);
        }
        postInvalidate();
    }

    @Override
    public void invalidateDanmaku(BaseDanmaku item, boolean remeasure) {
        // Items are measured on every frame, so a redraw picks up the changed text.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startUptime < 0 || config == null) {
            return;
        }
        long now = getCurrentTime();
        timer.update(now);
        if (callback != null) {
            callback.updateTimer(timer);
        }
        BaseCacheStuffer stuffer = config.getCacheStuffer();
        List<BaseDanmaku> due = new ArrayList<>();
        boolean pending = false;
        List<BaseDanmaku> held;
        synchronized (danmakus) {
            held = new ArrayList<>(danmakus);
        }
        for (BaseDanmaku item : held) {
            long elapsed = now - item.getTime();
            if (elapsed < 0) {
                pending = true;
            } else if (elapsed >= item.getDuration()) {
                synchronized (danmakus) {
                    danmakus.remove(item);
                }
                if (lines.remove(item) != null) {
                    stuffer.release(item);
                }
            } else {
                due.add(item);
            }
        }
        drawnRects.clear();
        // Items already on a line keep it; new ones are placed after them.
        for (BaseDanmaku item : due) {
            if (lines.containsKey(item)) {
                place(item, now, lines.get(item));
            }
        }
        for (BaseDanmaku item : due) {
            if (!lines.containsKey(item)) {
                stuffer.prepare(item);
                Integer line = freeLine(item, now);
                if (line == null) {
                    pending = true;
                    continue;
                }
                lines.put(item, line);
                place(item, now, line);
                if (callback != null) {
                    callback.danmakuShown(item);
                }
            }
        }
        for (Map.Entry<BaseDanmaku, RectF> entry : drawnRects.entrySet()) {
            draw(canvas, stuffer, entry.getKey(), entry.getValue());
        }
        if (showFps) {
            long uptime = SystemClock.uptimeMillis();
            long frame = Math.max(1, uptime - lastFrameUptime);
            lastFrameUptime = uptime;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            paint.setTextSize(12 * displayer.getDensity());
            canvas.drawText("fps " + (1000 / frame), 10, getHeight() - 10, paint);
        }
        if (!drawnRects.isEmpty() || pending) {
            drawing = true;
            postInvalidateOnAnimation();
        } else if (drawing) {
            drawing = false;
            if (callback != null) {
                callback.drawingFinished();
            }
        }
    }

    private void setUpPaint(BaseDanmaku item) {
        float textSize = item.textSize > 0 ? item.textSize : 12 * displayer.getDensity();
        paint.setTextSize(textSize * config.getScaleTextSize());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(item.textColor);
    }

    /** Width and height of the item with its padding, into size. */
    private void measure(BaseDanmaku item) {
        setUpPaint(item);
        config.getCacheStuffer().measure(item, paint, size);
        size[0] += 2 * item.padding;
        size[1] += 2 * item.padding;
    }

    private void place(BaseDanmaku item, long now, int line) {
        measure(item);
        float width = size[0];
        float height = size[1];
        float rowHeight = height + config.getDanmakuMargin();
        float left;
        float top;
        if (item.getType() == BaseDanmaku.TYPE_SCROLL_RL) {
            float progress = (float) (now - item.getTime()) / item.getDuration();
            left = getWidth() - progress * (getWidth() + width);
            top = line * rowHeight;
        } else if (item.getType() == BaseDanmaku.TYPE_FIX_BOTTOM) {
            left = (getWidth() - width) / 2;
            top = getHeight() - (line + 1) * rowHeight;
        } else {
            left = (getWidth() - width) / 2;
            top = line * rowHeight;
        }
        drawnRects.put(item, new RectF(left, top, left + width, top + height));
    }

    /**
     * The first line of the item's type that is free for it: for scrolling items, no item on it is
     * still entering from the right edge; for fixed ones, no item on it at all. Null when every
     * allowed line is taken and the type may not overlap.
     */
    private Integer freeLine(BaseDanmaku item, long now) {
        measure(item);
        float rowHeight = size[1] + config.getDanmakuMargin();
        int fitting = rowHeight > 0 ? (int) (getHeight() / rowHeight) : 1;
        int maxLines = Math.max(1, Math.min(config.getMaximumLines(item.getType()), fitting));
        for (int line = 0; line < maxLines; line++) {
            boolean free = true;
            for (Map.Entry<BaseDanmaku, RectF> entry : drawnRects.entrySet()) {
                BaseDanmaku other = entry.getKey();
                if (other.getType() == item.getType() && lines.get(other) == line
                        && (item.getType() != BaseDanmaku.TYPE_SCROLL_RL || entry.getValue().right > getWidth())) {
                    free = false;
                    break;
                }
            }
            if (free) {
                return line;
            }
        }
        return config.isPreventOverlapping(item.getType()) ? null : 0;
    }

    private void draw(Canvas canvas, BaseCacheStuffer stuffer, BaseDanmaku item, RectF rect) {
        setUpPaint(item);
        float left = rect.left + item.padding;
        float top = rect.top + item.padding;
        if (config.getDanmakuStyle() == IDisplayer.DANMAKU_STYLE_STROKEN && item.textShadowColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(config.getDanmakuStyleValue());
            paint.setColor(item.textShadowColor);
            stuffer.drawDanmaku(item, canvas, left, top, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(item.textColor);
        }
        stuffer.drawDanmaku(item, canvas, left, top, paint);
        if (item.underlineColor != 0) {
            underlinePaint.setColor(item.underlineColor);
            canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, underlinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Danmakus hits = new Danmakus();
            for (Map.Entry<BaseDanmaku, RectF> entry : drawnRects.entrySet()) {
                if (entry.getValue().contains(event.getX(), event.getY())) {
                    hits.addItem(entry.getKey());
                }
            }
            boolean longPress = event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout();
            boolean handled = false;
            if (hits.size() > 0) {
                handled = longPress ? clickListener.onDanmakuLongClick(hits) : clickListener.onDanmakuClick(hits);
            }
            if (!handled) {
                clickListener.onViewClick(this);
            }
        }
        return true;
    }
}
