// Stand-in for DanmakuFlameMaster's DanmakuTimer (not served by the registry): the play clock a
// danmaku view reports on each frame.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;

    public long update(long curr) {
        long elapsed = curr - currMillisecond;
        currMillisecond = curr;
        return elapsed;
    }
}
