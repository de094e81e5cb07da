/*
 * Base screen that adds itself to UserApplication.activityList when created, skipping the add if
 * already present, and removes itself when destroyed, so the list tracks live activities. It also
 * picks a status bar colour by API level and gives AutoSize its adaptation settings.
 */
package com.renravia.gfruser.base;

import android.os.Build;
import android.os.Bundle;

import com.bu_ish.swipe_back.app.SwipeBackXActivity;
import com.renravia.gfruser.R;
import com.renravia.gfruser.UserApplication;

import me.jessyan.autosize.internal.CustomAdapt;

public abstract class BaseAcitivty extends SwipeBackXActivity implements CustomAdapt {
    /**
     * API 23 and newer use the primary colour; older levels use a default status bar colour.
     */
    protected int getStatusBarColorId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return R.color.colorPrimary;
        } else {
            return R.color.colorDefaultStatusBar;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!UserApplication.activityList.contains(this)) {
            // 将当前Activity对象放入列表中
            UserApplication.activityList.add(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (UserApplication.activityList.contains(this)) {
            // 从activity列表删除
            UserApplication.activityList.remove(this);
        }
    }

    /**
     * Returning 0 while adapting on width makes AutoSize fall back to the app-wide design width.
     */
    @Override
    public float getSizeInDp() {
        return 0;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }
}
