package com.renravia.gfruser.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideImage {

    // Paths without a scheme are loaded relative to the image host
    public static void loadImage(Context context,String avatar,ImageView headImage){
        // Any path containing "http" counts as absolute, since "https" contains it; a null avatar
        // throws here.
        if (avatar.indexOf("https") != -1 || avatar.indexOf("http") != -1){
            Glide.with(context).load(avatar).into(headImage);
        }else {
            // Other paths are appended straight to IMAGE_API with no separator added.
            Glide.with(context).load(UrlUtils.IMAGE_API + avatar).into(headImage);
        }
    }
}
