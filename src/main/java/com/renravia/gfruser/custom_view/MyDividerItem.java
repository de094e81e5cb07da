/*
 * Adds even spacing around items in a RecyclerView that uses a GridLayoutManager with items in
 * either orientation. The constructor fixes the gap across the spans and the gap between rows, or
 * columns in a horizontal grid. getItemOffsets then turns these gaps into offsets for each item.
 */
package com.renravia.gfruser.custom_view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyDividerItem extends RecyclerView.ItemDecoration {

    private int leftRight;
    private int topBottom;

    public MyDividerItem(int leftRight, int topBottom) {
        this.leftRight = leftRight;
        this.topBottom = topBottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Both casts require a GridLayoutManager and its LayoutParams; any other layout manager
        // throws ClassCastException.
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int position = parent.getChildAdapterPosition(view);

        int spanCount = layoutManager.getSpanCount();
        if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {
            // 行间距
            // 第一行设置上间距
            if (layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0) {
                outRect.top = topBottom;
            }
            // 所有设置下间距
            outRect.bottom = topBottom;

            // 列间距
            if (layoutParams.getSpanSize() == spanCount) {
                // An item that fills every span takes the full edge gap on both sides.
                outRect.left = leftRight;
                outRect.right = leftRight;
            } else {
                // Each item gets left plus right equal to leftRight times (spanCount+1)/spanCount,
                // split so that neighbours add up to one gap. With 3 spans and 30 px, the offsets
                // are 30/10, 20/20 and 10/30. This makes every gap 30 px, edges included.
                outRect.left = (int) ((float) (spanCount - layoutParams.getSpanIndex()) / spanCount * leftRight);
                outRect.right = (int) ((float) leftRight * (spanCount + 1) / spanCount - outRect.left);
            }
        } else {
            // The same split, rotated: columns replace rows, and spans run top to bottom.
            if (layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0) {
                outRect.left = leftRight;
            }
            outRect.right = leftRight;

            if (layoutParams.getSpanSize() == spanCount) {
                outRect.top = topBottom;
                outRect.bottom = topBottom;
            } else {
                outRect.top = (int) ((float) (spanCount - layoutParams.getSpanIndex()) / spanCount * topBottom);
                outRect.bottom = (int) ((float) topBottom * (spanCount + 1) / spanCount - outRect.top);
            }
        }
    }

}
