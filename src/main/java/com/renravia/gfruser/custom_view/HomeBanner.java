/*
 * A RoundedBanner with no added behaviour, so it gets the rounded corners and radius attribute.
 */
package com.renravia.gfruser.custom_view;

import android.content.Context;
import android.util.AttributeSet;

public class HomeBanner extends RoundedBanner {
    public HomeBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
