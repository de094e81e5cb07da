// Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory (not served by the registry).
package master.flame.danmaku.danmaku.loader.android;

import master.flame.danmaku.danmaku.loader.ILoader;

public class DanmakuLoaderFactory {
    /** Bilibili XML comments. */
    public static final String TAG_BILI = "bili";

    /** The loader for the format tag, or null for an unknown one. */
    public static ILoader create(String tag) {
        // Only bili is known here; the library also returns an AcFun loader for acfun.
        if (TAG_BILI.equalsIgnoreCase(tag)) {
            return new BiliDanmakuLoader();
        }
        return null;
    }
}
