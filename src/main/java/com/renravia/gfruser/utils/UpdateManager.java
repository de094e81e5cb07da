/*
 * Checks whether the APK for a newer version is already saved in a fixed folder on external
 * storage, downloads it on a background thread when it is not, and hands a saved APK to the system
 * installer. checkApkFile must run first, because it stores the Update from which the download
 * runnable and installApk read the version name and download URL. Downloads are written to a .tmp
 * file that is renamed to the versioned .apk name only after the stream ends, so an existing .apk
 * is treated as a finished download. getUpdateManager keeps a single shared instance.
 */
package com.renravia.gfruser.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.renravia.gfruser.bean.Update;
import com.renravia.gfruser.receiver.DownloadReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateManager {

    private Context context;


    /* 更新信息对象 */
    public Update updateInfo;

    /* 下载保存路径 */
    private String savePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/renravia/update/";
    /* apk保存完整路径 */
    private String apkFilePath = "";
    /* 临时下载文件路径 */
    private String tmpFilePath = "";


    private static UpdateManager updateManager;

    private Thread downLoadThread;

    /* 构造方法 */
    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the shared instance lazily. Later calls return it unchanged and ignore their context
     * argument, so the first caller's context is the one used to start activities.
     */
    public static UpdateManager getUpdateManager(Context context) {
        if (updateManager == null) {
            updateManager = new UpdateManager(context);
        }
        return updateManager;
    }


    /**
     * 检查新版本安装包
     *
     * @param update 更新信息
     * @return true-新版本安装包已下载 反之false
     */
    public boolean checkApkFile(Update update) {
        File file = new File(savePath);
        // When the folder has to be created here, updateInfo is not set and no download starts, so
        // a later call is needed before downloading or installing.
        if (!file.exists()) { // 如果更新文件夹不存在
            file.mkdirs(); // 创建文件夹
            return false;// 更新文件夹不存在默认都没有更新文件
        } else { // 存在更新文件夹
            updateInfo = update;
            // 获取当前已下载的APK文件（如果存在）
            String newApkFileName = "renravia-"
                    + updateInfo.getVersionName() + ".apk";
            apkFilePath = savePath + newApkFileName;
            File apkFile = new File(apkFilePath);// 当前版本的应用（如果存在）
            if (apkFile.exists()) {
                // 判断所存的是否是当前最新版的更新文件
                return true;
            } else {
                // 开启新线程去下载更新文件
                downloadApk();
                return false;
            }
        }
    }

    /**
     * 开启下载线程
     */
    public void downloadApk() {
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    public Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Waits 30 seconds before touching storage or the network; this runs on
                // downLoadThread, not on the caller's thread.
                Thread.sleep(30000);
                /* 设置保存新版本添加名称 */
                String newApkFileName = "renravia-"
                        + updateInfo.getVersionName() + ".apk";

                String newTmpFileName = "renravia-"
                        + updateInfo.getVersionName() + ".tmp";

                // 当sdcard挂载时设置下载路径
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    apkFilePath = savePath + newApkFileName;
                    tmpFilePath = savePath + newTmpFileName;

                }
                // apk安装包的存放路径为空
                if (apkFilePath == null || apkFilePath == "") {
                    return;
                }
                // 该apkFilePath文件已经存在
                File apkFile = new File(apkFilePath);
                // Returns without downloading when the APK is already on disk, for example one
                // saved by an earlier thread.
                if (apkFile.exists()) {
                    return;
                }

                URL url = null;
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                File tmpFile = new File(tmpFilePath);
                fos = new FileOutputStream(tmpFile);
                url = new URL(updateInfo.getApkUrl());
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                is = conn.getInputStream();
                byte buf[] = new byte[2048];
                // Copies the stream 2048 bytes at a time. The first read that returns zero or less
                // ends the loop and renames the .tmp file to the .apk name.
                do {
                    int numread = is.read(buf);
                    if (numread <= 0) {
                        // 下载完成
                        tmpFile.renameTo(apkFile);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (true);
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (MalformedURLException e) {
                // Failures are only printed: no retry happens, and any partial .tmp file is left
                // on disk.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 安装APK文件
     */
    public void installApk() {
        String newApkFileName = "renravia-"
                + updateInfo.getVersionName() + ".apk";
        // Rebuilds the path from updateInfo in a local variable instead of reading the apkFilePath
        // field, so it needs checkApkFile to have stored an Update first.
        String apkFilePath = savePath + newApkFileName;
        File file = new File(apkFilePath);
        if (!file.exists()) {
            return;
        }

        /* 调用系统安装程序 */
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer be started from a non-Activity context, such as the one
        // cached by getUpdateManager.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 7 a file:// URI may not leave the app: the installer reads the file
        // through the app's FileProvider instead.
        intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(context, DownloadReceiver.AUTHORITY, file) : Uri.parse("file://" + file.toString()),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // On Android 8 and later, if the app may not install unknown apps, only the settings
        // screen opens, and installApk has to be called again after the user grants the
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
            // 如果没有设置"未知来源"，就需要先在设置中设置权限
            // 通过Intent传递让用户在设置中授予安装APK的权限
            startInstallPermissionSettingActivity();
        } else {
            context.startActivity(intent);
        }


    }

    private void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
