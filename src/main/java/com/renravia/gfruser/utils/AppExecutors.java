/*
 * Lazily created singleton with two targets: posting to a Handler on the main looper, and a
 * one-thread executor for disk work.
 */
package com.renravia.gfruser.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 全局线程调度：主线程回调与单线程的磁盘 IO。
 */
public class AppExecutors {

    private static AppExecutors sInstance;

    /**
     * 单线程，保证磁盘读写按提交顺序执行
     */
    private final AppExecutor mDiskIO = new NetworkIOThreadExecutor(1);

    /**
     * Bound to the main looper, so posted commands run on the UI thread even when they are posted
     * from another thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private AppExecutors() {
    }

    public static synchronized AppExecutors getInstance() {
        if (sInstance == null) {
            sInstance = new AppExecutors();
        }
        return sInstance;
    }

    /**
     * Returns at once; the command runs later, in the order of the main queue.
     */
    public void mainThread(Runnable command) {
        mMainHandler.post(command);
    }

    public void diskIO(Runnable command) {
        mDiskIO.execute(command);
    }
}
