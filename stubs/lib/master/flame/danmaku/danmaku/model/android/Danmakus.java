// Stand-in for DanmakuFlameMaster's Danmakus (not served by the registry): an ordered set of
// danmaku.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

/**
 * Keeps items in the order they were added, whereas the library's Danmakus sorts them by play time
 * by default.
 */
public class Danmakus implements IDanmakus, Iterable<BaseDanmaku> {
    private final List<BaseDanmaku> items = new ArrayList<>();

    @Override
    public boolean addItem(BaseDanmaku item) {
        return item != null && items.add(item);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public BaseDanmaku last() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    @Override
    public Iterator<BaseDanmaku> iterator() {
        return items.iterator();
    }
}
