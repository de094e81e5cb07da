/*
 * A RecyclerView smooth scroller that stops with the target item at the top and keeps long jumps
 * from scrolling slowly.
 */
package com.renravia.gfruser.custom_view;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class LinearTopSmoothScroller extends LinearSmoothScroller {
    public LinearTopSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        // SNAP_TO_START aligns the target's top edge with the top of the list.
        return SNAP_TO_START;
    }

    @Override
    protected int calculateTimeForScrolling(int dx) {
        // Distances past 3000 px are timed as 3000 px, so a jump of 10000 px takes as long as one
        // of 3000 px.
        if (dx > 3000) {
            dx = 3000;
        }
        return super.calculateTimeForScrolling(dx);
    }
}
