/*
 * A Banner whose corners are clipped round when drawn. The radius comes from the RoundedBanner
 * styleable. dispatchDraw draws the children into an offscreen layer and lets RoundedPainter erase
 * the corners.
 */
package com.renravia.gfruser.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.renravia.gfruser.R;
import com.youth.banner.Banner;

public class RoundedBanner extends Banner {

    private final RoundedPainter roundedPainter;
    private int cornerRadius;

    public RoundedBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        retrieveAttributes(context, attrs);
        roundedPainter = new RoundedPainter();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The separate layer keeps the painter's DST_OUT erase limited to this banner's own
        // pixels. restore then composites the rounded result onto the canvas below.
        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        roundedPainter.draw(this, canvas, cornerRadius);
        canvas.restore();
    }

    private void retrieveAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RoundedBanner);
        try {

            // Index 0 of the RoundedBanner styleable is read, with 8 px used when the attribute is
            // absent.
            cornerRadius = attributes.getDimensionPixelSize(0,8);
        } finally {
            // The TypedArray is recycled in finally, so this happens even if reading the attribute
            // throws.
            attributes.recycle();
        }
    }
}
