// Stand-in for DanmakuFlameMaster's IDanmakus (not served by the registry): a set of danmaku.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
    boolean addItem(BaseDanmaku item);

    int size();

    /** The latest added item, or null when empty. */
    BaseDanmaku last();
}
