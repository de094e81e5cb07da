/*
 * Makes the corners of a view's drawing transparent outside a rounded rectangle. For each draw it
 * builds the full bounds minus a rounded rectangle, which leaves the four corner pieces. It fills
 * them with a DST_OUT paint that removes what is already drawn there. The paths, rectangle and
 * paint are fields that each draw call resets and reuses.
 */
package com.renravia.gfruser.custom_view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

 public class RoundedPainter {

        private final Path roundedPath = new Path();
        private final Path pathToDraw = new Path();
        private final RectF rect = new RectF();
        private final Paint paint = new Paint();

        public RoundedPainter() {
            initializePaint();
        }

        private void initializePaint() {
            // DST_OUT clears the destination wherever this paint covers it. The paint's own color
            // does not matter.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint.setStyle(Paint.Style.FILL);
            // Anti-aliasing softens the curved edge of each erased corner.
            paint.setAntiAlias(true);
        }

        public void draw(View view, Canvas canvas, int cornerRadius) {
            addRoundRectToRoundedPath(view, cornerRadius);
            preparePathToDraw(view);
            // This only makes a visible hole when the canvas has its own layer, as RoundedBanner
            // sets up with saveLayer.
            canvas.drawPath(pathToDraw, paint);
        }

        private void addRoundRectToRoundedPath(View view, int cornerRadius) {
            rect.left = 0;
            rect.top = 0;
            rect.right = view.getWidth();
            rect.bottom = view.getHeight();
            // Resetting first drops the previous frame's shape, so a change in size or radius
            // takes effect on this draw.
            roundedPath.reset();
            roundedPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        }

        private void preparePathToDraw(View view) {
            pathToDraw.reset();
            pathToDraw.addRect(0, 0, view.getWidth(), view.getHeight(), Path.Direction.CW);
            // Subtracting the rounded rect from the full rect leaves just the pieces outside each
            // curved corner.
            pathToDraw.op(roundedPath, Path.Op.DIFFERENCE);
        }
 }
