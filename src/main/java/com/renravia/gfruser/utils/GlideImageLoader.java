package com.renravia.gfruser.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner image loader: the callers already put the image host in front of relative paths, so the
 * path is loaded as given.
 */
public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Glide ties the request to the context's lifecycle and replaces any earlier load into the
        // same view.
        Glide.with(context).load(path).into(imageView);
    }
}
