/*
 * Downloads an APK through the system DownloadManager and hands it to the package installer when
 * the download completes. Everything is static. downLoadApk stores the Activity, the
 * DownloadManager and the enqueued download id, and the observer, receiver and helpers all read
 * them, so downLoadApk must run before any of them. A ContentObserver on the downloads provider
 * turns each change into a percentage and sends it as a "STATUS_RUNNING" broadcast, which
 * AppUpdateDialog displays. The download-complete broadcast triggers checkStatus. On success it
 * launches installAPK; on failure it shows a toast. Only one download id is tracked, so a second
 * call replaces the first.
 */
package com.renravia.gfruser.dialog;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bu_ish.utils.TipToast;
import com.renravia.gfruser.receiver.DownloadReceiver;

import java.io.File;

public class AppUpdateUtils {
    public static final String TAG = "AppUpdateUtils";
    private static Activity mActivity;
    private static DownloadManager mDownloadManager;
    private static DownloadChangeObserver mDownloadObserver;
    private static long mId;

    public static void downLoadApk(Activity activity, String mUrl) {
        mActivity = activity;
        // Installs a VmPolicy built with no checks enabled, replacing the process-wide policy on
        // API 24 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mUrl));
        // Restricted to Wi-Fi, so on mobile data alone the download waits and no progress is
        // reported.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setTitle("下载");
        request.setDescription("应用正在下载.....");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request.setRequiresDeviceIdle(false);
            request.setRequiresCharging(false);
        }


        request.setMimeType("application/vnd.android.package-archive");
        request.setAllowedOverRoaming(false);
        // The notification stays visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.allowScanningByMediaScanner();
        // Saved as update.apk in the app's external Downloads directory. installAPK rebuilds this
        // exact path, so the two names must match.
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        mDownloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id is what the observer and checkStatus filter on.
        mId = mDownloadManager.enqueue(request);
        // Fires for every completed download in the system; checkStatus narrows it to mId.
        activity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // With a null Handler, onChange is not posted to a Looper and runs on whichever thread
        // delivers the notification.
        mDownloadObserver = new DownloadChangeObserver(null);
        // The true argument makes changes to descendant URIs under my_downloads reach the observer
        // as well.
        mActivity.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, mDownloadObserver);
    }

    //继承自ContentObserver的子类
    static class DownloadChangeObserver extends ContentObserver {
        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            DownloadManager.Query query = new DownloadManager.Query();
            // Filters by the stored id, so only the most recently enqueued download is reported.
            query.setFilterById(mId);
            DownloadManager mDownloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = mDownloadManager.query(query);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int totalColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    int currentColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                    int totalSize = cursor.getInt(totalColumn);
                    int currentSize = cursor.getInt(currentColumn);
                    // Example: 2,500,000 of 10,000,000 bytes gives 0.25, which rounds to 25. A
                    // total of 0 gives NaN, and Math.round returns 0 for NaN, which the dialog
                    // ignores as not positive.
                    float percent = (float) currentSize / (float) totalSize;
                    int progress = Math.round(percent * 100);
                    Log.v(AppUpdateUtils.TAG, "下载进度==" + progress);

                    Intent intent = new Intent("STATUS_RUNNING");
                    // Sent as a string because AppUpdateDialog reads it with getStringExtra and
                    // Integer.parseInt.
                    intent.putExtra("progress", "" + progress);
                    mActivity.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Static so that downLoadApk can register it and checkStatus can unregister the same instance.
     */
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkStatus();
        }
    };

    /**
     * Reads the current status of the tracked download. If no row matches mId, moveToFirst is
     * false and nothing happens.
     */
    private static void checkStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(mId);
        Cursor cursor = mDownloadManager.query(query);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    Log.v(TAG, "checkStatus 下载暂停");
                    break;
                case DownloadManager.STATUS_PENDING:
                    Log.v(TAG, "checkStatus 下载延迟");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Log.v(TAG, "checkStatus 正在下载");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    TipToast.show("下载完成");
                    Log.v(TAG, "checkStatus 下载完成");
                    // Reached only when the completion broadcast finds the download successful, so
                    // the file at the destination path exists.
                    installAPK();//下载完成安装APK
                    break;
                case DownloadManager.STATUS_FAILED:
                    Log.v(TAG, "checkStatus 下载失败");
                    TipToast.show("下载失败");
                    // The receiver is unregistered in the failure branch only.
                    mActivity.unregisterReceiver(receiver);
                    break;
            }
        }
    }

    /**
     * Opens the downloaded update.apk with an ACTION_VIEW intent of the package-archive MIME type.
     * On API 24 and above the file is exposed through FileProvider using
     * DownloadReceiver.AUTHORITY, with read permission granted to the receiving app. Older
     * versions pass a plain file Uri. NEW_TASK is set in both branches.
     */
    private static void installAPK() {
        Log.v(TAG,"installAPK 正在安装");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.v(TAG,"Build.VERSION.SDK_INT>=24");
            File apkFile = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
            Log.v(TAG,"file=="+apkFile);
            Uri contentApkUri = FileProvider.getUriForFile(mActivity, DownloadReceiver.AUTHORITY, apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentApkUri, "application/vnd.android.package-archive");
            mActivity.startActivity(intent);
        } else {
            Log.v(TAG,"老方法");
            File apkFile = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        }
    }
}
