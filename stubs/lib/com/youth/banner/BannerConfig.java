// Stand-in for the youth Banner v1 BannerConfig constants (v1 not served by the registry).
package com.youth.banner;

import android.view.Gravity;

/**
 * CENTER is a Gravity flag here; the library's BannerConfig.CENTER is 6.
 */
public class BannerConfig {
    /** Indicator style: one dot per image, the current one filled. */
    public static final int CIRCLE_INDICATOR = 1;
    /** Indicator gravity: centred horizontally at the bottom. */
    public static final int CENTER = Gravity.CENTER_HORIZONTAL;
}
