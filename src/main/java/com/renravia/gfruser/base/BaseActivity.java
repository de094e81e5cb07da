/*
 * Base class for the app's activities: each instance adds itself to the shared
 * UserApplication.activityList on creation and removes itself on destruction. It also tells the
 * screen-size library to adapt by width, and it uses the primary color for the status bar.
 */
package com.renravia.gfruser.base;

import android.os.Bundle;

import com.bu_ish.swipe_back.app.SwipeBackXActivity;
import com.renravia.gfruser.R;
import com.renravia.gfruser.UserApplication;

import me.jessyan.autosize.internal.CustomAdapt;

public abstract class BaseActivity extends SwipeBackXActivity implements CustomAdapt {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The contains check stops the same instance being added to the list twice.
        if (!UserApplication.activityList.contains(this)) {
            UserApplication.activityList.add(this); // 在管理队列中没找到这个Activity，就行添加
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (UserApplication.activityList.contains(this)) {
            // 在管理队列中找到这个Activity,就移除这个Activity
            UserApplication.activityList.remove(this);
        }

    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 0;
    }

    @Override
    protected int getStatusBarColorId() {
        return R.color.colorPrimary;
    }


}
