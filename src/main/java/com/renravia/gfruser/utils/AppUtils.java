/*
 * Starts the APK download into the Downloads folder of the app's external files directory, gives
 * the path where DownloadReceiver looks for the file, and makes random 16-character hex ids.
 * downloadApk and apkFile must build the same path, or the receiver will not find the finished
 * file.
 */
package com.renravia.gfruser.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.security.SecureRandom;

public class AppUtils {

    /**
     * 安装包保存在应用外部文件目录的 Download/ 下（file_paths.xml 中的 "download"）
     */
    public static final String APK_NAME = "gfruser.apk";

    /**
     * The sixteen lowercase hex digits, picked by index with nextInt(16).
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 用系统 DownloadManager 下载安装包，返回下载 id；完成后由 DownloadReceiver 安装
     */
    public static long downloadApk(Context context, String url) {
        // An older package of the same name would make DownloadManager save under another name.
        File old = apkFile(context);
        if (old.exists()) {
            old.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("版本更新");
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, APK_NAME);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once; DownloadReceiver handles the completion only if this id has
        // been stored with AppManager.setDownloadApkId.
        return downloadManager.enqueue(request);
    }

    public static File apkFile(Context context) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
    }

    /**
     * 随机生成 16 位十六进制的设备标识（与 ANDROID_ID 同形）
     */
    public static String generRandromAndroidId() {
        // Each of the 16 characters is chosen independently, giving 16^16 = 2^64 possible ids.
        SecureRandom random = new SecureRandom();
        char[] id = new char[16];
        for (int i = 0; i < id.length; i++) {
            id[i] = HEX[random.nextInt(16)];
        }
        return new String(id);
    }
}
