// Stand-in for the youth Banner v1 view (v1 not served by the registry): one ImageView per image,
// made and filled by the ImageLoader, shown one at a time and advanced by a Handler every
// delayTime ms while auto-play is on; a row of dots marks the current image.
package com.youth.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks one full-size ImageView per image, keeps only the current one visible and draws its own
 * row of dots over them. While auto-play is on and the view is attached, a main-thread Handler
 * moves to the next image every delayTime ms. The library's Banner pages through a ViewPager
 * instead, and this stub has no swiping or sliding between images.
 */
public class Banner extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ImageView> imageViews = new ArrayList<>();
    private List<?> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private int bannerStyle = BannerConfig.CIRCLE_INDICATOR;
    private int indicatorGravity = BannerConfig.CENTER;
    private Transformer transformer = Transformer.Default;
    private int delayTime = 2000;
    private boolean autoPlay = true;
    private boolean started;
    private int current;

    private final Runnable pager = new Runnable() {
        @Override
        public void run() {
            if (imageViews.size() > 1) {
                showPage((current + 1) % imageViews.size());
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /**
     * The transformer is only stored and never applied, whereas the library sets it as the pager's
     * page transformer.
     */
    public Banner setBannerAnimation(Transformer transformer) {
        this.transformer = transformer;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        this.indicatorGravity = gravity;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images = images;
        return this;
    }

    public Banner start() {
        handler.removeCallbacks(pager);
        removeAllViews();
        imageViews.clear();
        for (Object path : images) {
            ImageView imageView = imageLoader.createImageView(getContext());
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imageLoader.displayImage(getContext(), path, imageView);
            imageViews.add(imageView);
        }
        showPage(0);
        started = true;
        startAutoPlay();
        return this;
    }

    private void startAutoPlay() {
        handler.removeCallbacks(pager);
        if (autoPlay && started && imageViews.size() > 1) {
            handler.postDelayed(pager, delayTime);
        }
    }

    private void showPage(int index) {
        current = index;
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(pager);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = imageViews.size();
        if (bannerStyle != BannerConfig.CIRCLE_INDICATOR || count < 2) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float gap = 8 * density;
        float rowWidth = count * 2 * radius + (count - 1) * gap;
        float startX;
        switch (indicatorGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                startX = 10 * density;
                break;
            case Gravity.RIGHT:
                startX = getWidth() - 10 * density - rowWidth;
                break;
            default:
                startX = (getWidth() - rowWidth) / 2;
                break;
        }
        float y = getHeight() - 10 * density - radius;
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(i == current ? Color.WHITE : 0x88FFFFFF);
            canvas.drawCircle(startX + radius + i * (2 * radius + gap), y, radius, dotPaint);
        }
    }
}
