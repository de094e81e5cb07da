/*
 * Handles DownloadManager completion broadcasts, but only for the download id that AppManager
 * stored, only when the system reports the download as successful, and only when the APK file
 * exists on disk. The file is then handed to the package installer through a FileProvider content
 * URI. Each failed check returns silently, so nothing is reported on failure.
 */
package com.renravia.gfruser.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.renravia.gfruser.utils.AppManager;
import com.renravia.gfruser.utils.AppUtils;

import java.io.File;

/**
 * 安装包下载完成后交给系统安装器
 */
public class DownloadReceiver extends BroadcastReceiver {

    /**
     * Must match the FileProvider authority declared for the app, or getUriForFile throws.
     */
    public static final String AUTHORITY = "com.renravia.gfruser.fileprovider";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        // -1 is the fallback when the extra is missing, and it is also the value AppManager holds
        // before any download starts.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        // Other apps' and other downloads' completions are ignored.
        if (id == -1L || id != AppManager.getAppManager().getDownloadApkId()) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return;
        }
        try {
            // If moveToFirst returns false, the download is no longer known; any status other than
            // successful, such as failed, also stops here.
            if (!cursor.moveToFirst()
                    || cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
                return;
            }
        } finally {
            // The cursor is closed on every path, including the early return inside the try.
            cursor.close();
        }
        File apk = AppUtils.apkFile(context);
        if (!apk.exists()) {
            return;
        }
        // Another app has to be given a content URI here, because passing a file URI to another
        // app throws on Android 7 and later.
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, apk);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a receiver's context, and the read grant
        // lets the installer open the URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }
}
