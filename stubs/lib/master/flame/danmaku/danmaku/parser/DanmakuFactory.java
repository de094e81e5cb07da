// Stand-in for DanmakuFlameMaster's DanmakuFactory (not served by the registry): makes items of a
// known type with an on-screen duration taken from the context's scroll speed.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public class DanmakuFactory {
    /** Time a scrolling item takes to cross the screen at speed factor 1, and a fixed one stays. */
    public static final long BASE_DURATION = 3800;

    private final DanmakuContext context;

    public DanmakuFactory(DanmakuContext context) {
        this.context = context;
    }

    /** A new item of the type, or null for a type the view does not play. */
    public BaseDanmaku createDanmaku(int type) {
        // Null beyond 1, 4, 5; the library also makes types 6, 7.
        switch (type) {
            case BaseDanmaku.TYPE_SCROLL_RL:
                float factor = context.getScrollSpeedFactor() > 0 ? context.getScrollSpeedFactor() : 1f;
                return new BaseDanmaku(type, (long) (BASE_DURATION / factor));
            case BaseDanmaku.TYPE_FIX_TOP:
            case BaseDanmaku.TYPE_FIX_BOTTOM:
                return new BaseDanmaku(type, BASE_DURATION);
            default:
                return null;
        }
    }
}
