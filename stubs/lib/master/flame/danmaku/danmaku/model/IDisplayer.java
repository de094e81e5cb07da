// Stand-in for DanmakuFlameMaster's IDisplayer (not served by the registry): the screen a danmaku
// view draws on.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    /** Text drawn with an outline in the danmaku's textShadowColor; the style value is its width. */
    int DANMAKU_STYLE_STROKEN = 2;

    float getDensity();

    int getWidth();

    int getHeight();
}
