package com.renravia.gfruser.utils;

import android.app.Activity;

import com.renravia.gfruser.UserApplication;

import java.util.ArrayList;

/**
 * 关闭 BaseActivity 登记在 UserApplication.activityList 中的所有页面
 */
public class ActivityCollector {

    public static void finishAll() {
        // A copy is walked because each activity removes itself from the list in onDestroy.
        for (Activity activity : new ArrayList<>(UserApplication.activityList)) {
            // Activities already finishing are skipped, so finish is not asked twice; null entries
            // are passed over.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
