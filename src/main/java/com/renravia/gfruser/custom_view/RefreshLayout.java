/*
 * A SmartRefreshLayout set up in its constructor with classic header and footer views and with
 * load-more turned off.
 */
package com.renravia.gfruser.custom_view;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class RefreshLayout extends SmartRefreshLayout {
    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        //设置 Header 为 经典 样式
        ClassicsHeader header = new ClassicsHeader(context);
        // The header hides its last-updated time line and uses size 15 for its icon and title.
        header.setEnableLastTime(false);
        header.setDrawableSize(15);
        header.setTextSizeTitle(15);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        //设置 Footer 为 经典 样式
        addView(new ClassicsFooter(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Load-more is turned off, so only pull-to-refresh is active even though a footer is
        // added.
        setEnableLoadMore(false);
    }
}
