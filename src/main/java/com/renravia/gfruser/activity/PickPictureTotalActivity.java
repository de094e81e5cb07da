/*
 * Opens the system gallery picker as soon as the screen is first created, and again from the pick
 * button. When a picture comes back, its content stream is copied into a new cache file named with
 * the current time, and the file's path is returned with RESULT_OK. A cancel, a missing URI or a
 * failed copy returns RESULT_CANCELED and finishes.
 */
package com.renravia.gfruser.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bu_ish.utils.TipToast;
import com.renravia.gfruser.R;
import com.renravia.gfruser.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks one picture from the gallery, copies it into the cache dir and returns its absolute path
 * in the extra "picture_path" to the caller's request 102.
 */
public class PickPictureTotalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Callers match this in onActivityResult; EvaluationActivity checks this constant.
     */
    public static final int REQUEST_CODE = 102;
    public static final String EXTRA_PICTURE_PATH = "picture_path";
    /**
     * Code for the inner gallery request, kept apart from REQUEST_CODE used by the caller.
     */
    private static final int REQUEST_PICK = 1;

    private ImageView backClose;
    private TextView tvPick;

    public static void gotoActivity(Activity activity) {
        activity.startActivityForResult(new Intent(activity, PickPictureTotalActivity.class), REQUEST_CODE);
    }

    @Override
    protected boolean shouldMakeStatusBarView() {
        return false;
    }

    @Override
    protected boolean shouldMakeStatusBarContentBlack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_picture_total);
        backClose = findViewById(R.id.back_close);
        tvPick = findViewById(R.id.tv_pick_picture);
        backClose.setOnClickListener(this);
        tvPick.setOnClickListener(this);
        // Skipped on recreation so the gallery is launched once, not again when the activity is
        // restored.
        if (savedInstanceState == null) {
            pickPicture();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_close:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_pick_picture:
                pickPicture();
                break;
        }
    }

    private void pickPicture() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other requests are ignored and the screen stays open.
        if (requestCode != REQUEST_PICK) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        // Both a cancelled picker and a result without a URI end the screen with RESULT_CANCELED.
        if (resultCode != RESULT_OK || uri == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The millisecond timestamp gives each pick its own file name in the cache dir.
        File file = new File(getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null; throwing lets the catch treat it like a read
            // failure.
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            // Copies in 8 KB chunks; read returns -1 at the end of the stream, and only the bytes
            // read each time are written.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            TipToast.show(getString(R.string.pick_picture_failed));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The path is absolute, so the caller can open it directly with new File(path).
        Intent result = new Intent();
        result.putExtra(EXTRA_PICTURE_PATH, file.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }
}
