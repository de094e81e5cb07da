// Stand-in for the com.bu_ish utils library's StatusBarUtils (not served by the registry):
// reads the platform's status_bar_height dimension.
package com.bu_ish.utils;

import android.content.Context;

public class StatusBarUtils {

    /** Status bar height in pixels, or 0 when the platform has no such dimension. */
    public static int getHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
