/*
 * Sets up process-wide services when the app starts and keeps a static handle to the application.
 * onCreate installs the crash handler first, then initialises toasts, stores the instance, and
 * starts the user and Alipay managers. It then registers with WeChat, registers the
 * download-complete receiver and initialises bundled emoji. The crash handler shares the public
 * static activityList with the rest of the app and finishes every non-null activity in it before
 * ending the process.
 */
package com.renravia.gfruser;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;

import com.bu_ish.utils.TipToast;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renravia.gfruser.manager.AlipayManager;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.receiver.DownloadReceiver;

import java.util.ArrayList;
import java.util.List;

public class UserApplication extends Application {

    /**
     * Set in onCreate, so getApplication returns null until onCreate has reached that assignment.
     */
    private static UserApplication instance;

    private DownloadReceiver downloadReceiver;

    /**
     * Shared with CrashHandler, which walks this list on a crash. Null entries are tolerated and
     * skipped there.
     */
    public static List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化崩溃处理类
        UserApplication.CrashHandler crashHandler = UserApplication.CrashHandler.getInstance();
        // Installed before any other setup, so an exception thrown by a later step of onCreate
        // already reaches this handler.
        crashHandler.initCrashHandler(this);
        // 初始化 Toast
        TipToast.init(this);

        instance = this;
        UserManager.init(this);
        //支付宝
        AlipayManager.init(this);
        // 注册微信
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // 下载监听
        registerDownloadReceiver();
        EmojiCompat.init(new BundledEmojiCompatConfig(this));

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the receiver that registerDownloadReceiver registered with this application
        // context.
        this.unregisterReceiver(downloadReceiver);
    }

    public static Context getApplication() {
        return instance;
    }


    /**
     * Replaces the default uncaught-exception handler and keeps the previous one, which still gets
     * every throwable.
     */
    public static class CrashHandler implements Thread.UncaughtExceptionHandler {

        private UserApplication mAppContext;

        /**
         * The handler that was the default before initCrashHandler ran, kept so each throwable can
         * still be passed on. It is null when no default was set.
         */
        private Thread.UncaughtExceptionHandler mDefaultHandler;

        /**
         * Created lazily by getInstance; after the first call every caller gets this same object.
         */
        public static UserApplication.CrashHandler mAppCrashHandler;

        public void initCrashHandler(UserApplication application) {
            mAppContext = application;
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // From here on, uncaught exceptions on any thread without its own handler come to
            // uncaughtException.
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        public static CrashHandler getInstance() {

            if (mAppCrashHandler == null) {
                mAppCrashHandler = new CrashHandler();
            }

            return mAppCrashHandler;
        }


        @Override
        public void uncaughtException(@NonNull Thread t, Throwable e) {
            // handleException returns true for any non-null throwable: the pages are closed, then
            // the previous handler (the platform's or a crash reporter's) gets the throwable to
            // log and report it before the process ends.
            if (!handleException(e) && mDefaultHandler != null) {
                //如果用户没有处理则让系统默认的异常处理器来处理
                mDefaultHandler.uncaughtException(t, e);
            } else {
                // 关闭所有页面并结束进程
                if (activityList.size() > 0) {
                    // The size is re-read on each pass, and null slots are skipped.
                    for (int i = 0; i < activityList.size(); i++) {
                        Activity activity = activityList.get(i);
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
                if (mDefaultHandler != null) {
                    mDefaultHandler.uncaughtException(t, e);
                }
                // Reached only if the previous handler returns. The process is then killed
                // outright, so nothing after this can be relied on to run.
                Process.killProcess(Process.myPid());
                System.exit(0);
                System.gc();
            }

        }


        /**
         * Returns false only for a null throwable. In that case, with a previous handler present,
         * the first branch hands the null on to it.
         */
        private boolean handleException(Throwable ex) {
            if (ex == null) {
                return false;
            }
            return true;
        }

    }

    /**
     * A failure to register is printed and swallowed so that app startup carries on without
     * download notifications.
     */
    private void registerDownloadReceiver() {
        try {
            // 注册下载广播
            downloadReceiver = new DownloadReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // The filter admits only DownloadManager's completion broadcast.
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            this.registerReceiver(downloadReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
