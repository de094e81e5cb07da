/*
 * Shows the signed-in user's avatar and nickname and lets them replace the avatar with a gallery
 * pick or a camera shot. initData fetches the profile, caches it through SpSaveData and fills the
 * views. Tapping the avatar opens a two-item menu. Each item checks its permission, explaining and
 * requesting it if missing, or else starts the picker or camera. onActivityResult turns the
 * returned picture into a JPEG in the cache directory and hands it to editUserPic. editUserPic
 * uploads the file, sends a profile edit built from the cached values, then rewrites the cache and
 * reloads the avatar. Failed requests are ignored throughout.
 */
package com.renravia.gfruser.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bu_ish.utils.TipToast;
import com.renravia.gfruser.R;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.CommentApi;
import com.renravia.gfruser.api.UserApi;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.bean.EditUserData;
import com.renravia.gfruser.bean.UserInfoData;
import com.renravia.gfruser.bean.UserSavaData;
import com.renravia.gfruser.dialog.MyDialog;
import com.renravia.gfruser.model.SpSaveData;
import com.renravia.gfruser.utils.GlideImageManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountActivity extends BaseActivity implements View.OnClickListener{

    // 相册选图的请求码
    private static final int SELECT_IMAGE_RESULT_CODE_SHOP = 200;

    // 启动拍照
    private static final int SELECT_LOAD_CARD = 400;

    private ImageView backClose;
    private ImageView headImage;
    private TextView accountPhone;
    private TextView cancellationUser;

    /**
     * Suffix added to each cache file name so that two pictures saved in the same second get
     * different files. It starts at 1 and grows by one after each save, whether or not the write
     * succeeded.
     */
    int up_count = 1;
    int fileLen;

    /**
     * Each successful upload's returned data is appended here.
     */
    private List<String> imagePic = new ArrayList<>();

    String mCurrentPhotoPath;
    /**
     * Filesystem path read from the gallery item's data column; empty until a gallery pick has
     * been resolved.
     */
    String imagePath = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        //================注意 初始化 View===================
        initFind();
        //================注意 初始化 Data===================
        initData();
    }

    private void initData() {
        UserApi.getUserInfo(new ApiCallbackV2<UserInfoData>() {
            @Override
            public void onResponse(ApiResponseV2<UserInfoData> apiResponse) {
               SpSaveData saveData = new SpSaveData();
               // Caches id, phone, nickname, avatar, status and openId. editUserPic later reads
               // these back to build the edit request, so an avatar change relies on this response
               // having been stored earlier.
               saveData.setUserData(AccountActivity.this,apiResponse.getData().getId(),apiResponse.getData().getPhone(),
                       apiResponse.getData().getNickname(),apiResponse.getData().getAvatar(),apiResponse.getData().getStatus(),
                       apiResponse.getData().getOpenId());

               GlideImageManager.loadImage(AccountActivity.this , apiResponse.getData().getAvatar() ,headImage);
               // The view held in accountPhone is given the nickname, not the phone number.
               accountPhone.setText(apiResponse.getData().getNickname());

            }
            // On failure the views keep whatever the layout gave them, and no cache is written.
            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    private void initFind() {
        backClose = findViewById(R.id.back_close);
        headImage = findViewById(R.id.head_image);
        accountPhone = findViewById(R.id.account_phone);
        cancellationUser = findViewById(R.id.cancellation_user);

        backClose.setOnClickListener(this);
        cancellationUser.setOnClickListener(this);
        headImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_close:
                finish();
                break;
            case R.id.head_image:
                AlertDialog.Builder pictureMenu = new AlertDialog.Builder(AccountActivity.this);
                // The position passed as which follows this array: 0 is the gallery, 1 the camera.
                pictureMenu.setItems(new String[]{"相册照片上传", "拍照上传"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // The gallery path is gated on the write-storage permission and
                                // requests it with code 1. After a grant the picker is not opened
                                // here, so the user taps again.
                                if (ContextCompat.checkSelfPermission(AccountActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    // The explanatory dialog comes first. The system permission
                                    // prompt appears only when the dialog's button listener runs.
                                    MyDialog.showGeneralTipDialog(AccountActivity.this.getLayoutInflater(), AccountActivity.this, "申请相册、文件读取权限，以便实现读取头像上传功能", view -> ActivityCompat.requestPermissions(AccountActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1));
                                } else {
                                    picture();
                                }
                                break;
                            case 1:
                                // The camera path checks the camera permission and requests it
                                // with code 2.
                                if (ContextCompat.checkSelfPermission(AccountActivity.this,
                                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    MyDialog.showGeneralTipDialog(AccountActivity.this.getLayoutInflater(), AccountActivity.this, "申请相机使用权限，以便实现拍摄头像上传功能", view -> ActivityCompat.requestPermissions(AccountActivity.this, new String[]{Manifest.permission.CAMERA}, 2));
                                } else {
                                    // Starting with SELECT_LOAD_CARD routes the result into the
                                    // camera branch of onActivityResult.
                                    camera(SELECT_LOAD_CARD);
                                }
                                break;
                        }
                    }
                });
                pictureMenu.create().show();
                break;
            case R.id.cancellation_user:
                startActivity(new Intent(AccountActivity.this , DeleteAccountActivity.class));
                break;

        }
    }

    private void camera(int requestId) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No output URI is supplied, so the camera app returns only a small thumbnail bitmap in
        // the "data" extra, which is what onActivityResult reads.
        startActivityForResult(intent, requestId);
    }

    // 相册照片
    private void picture() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, SELECT_IMAGE_RESULT_CODE_SHOP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        Uri uri = null;
        // The camera branch requires RESULT_OK. The gallery branch below does not check resultCode
        // and instead stops on a null result or URI, which is what a cancelled pick gives.
        if (resultCode == RESULT_OK && requestCode == SELECT_LOAD_CARD) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 4;
            Bitmap bitmap = (Bitmap) result.getExtras().get("data");

            // With "kkmmss" (hour 1–24), a shot at 14:05:09 while up_count is 1 is written as
            // "1405091.jpg" in the cache directory.
            File f = new File(getCacheDir().getAbsolutePath(), "/" + DateFormat.format("kkmmss", new Date()).toString() + up_count + ".jpg");
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
                // JPEG at quality 50 to keep the uploaded file small.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            up_count += 1;
            // The upload starts even if writing the file threw, because the exception is only
            // printed.
            editUserPic(f);

        } else if (requestCode == SELECT_IMAGE_RESULT_CODE_SHOP) {
            Log.i("执行顺序", "1");
            if (result == null) {
                return;
            }
            uri = result.getData();
            if (uri == null) {
                return;
            }
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            ContentResolver contentResolver = getContentResolver();
            // Asks the content resolver for the item's filesystem path column; a null cursor ends
            // the handling with no upload.
            Cursor cursor = contentResolver.query(uri, filePathColumn, null, null, null);
            if (cursor == null) {
                return;
            }
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            imagePath = cursor.getString(columnIndex);
            cursor.close();

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inSampleSize 4 decodes at a quarter of each side: a 4000×3000 photo becomes
            // 1000×750, a sixteenth of the pixels.
            opts.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
            // No picture without a readable file: the path column can be empty on newer systems.
            if (bitmap == null) {
                return;
            }

            // Named the same way as the camera file, so both sources share the up_count sequence.
            File f = new File(getCacheDir().getAbsolutePath() , "/" + DateFormat.format("kkmmss", new Date()).toString() + up_count + ".jpg");

            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            up_count += 1;
            editUserPic(f);

        }
    }


    /**
     * Two requests run in sequence: the file upload, then, inside its success callback, the
     * profile edit that uses the upload's returned data as the new avatar.
     */
    public void editUserPic(File pic) {
        CommentApi.uploadFile(pic, new ApiCallbackV2<String>() {
            @Override
            public void onResponse(ApiResponseV2<String> apiResponses) {
                imagePic.add(apiResponses.getData());
                SpSaveData saveData = new SpSaveData();
                // Values as last cached by initData or by an earlier successful edit.
                UserSavaData savedUser = saveData.getUserData(AccountActivity.this);

                // Only the avatar changes: nickname, openId and status are re-sent unchanged from
                // the cache.
                UserApi.getEditUser(apiResponses.getData(), savedUser.getUserNickname(), savedUser.getUserOpenId(),
                        savedUser.getUserStatus() , new ApiCallbackV2<EditUserData>() {
                    @Override
                    public void onResponse(ApiResponseV2<EditUserData> apiResponse) {
                        // The cache holds id and status as strings while setUserData takes ints,
                        // so they are parsed back. A value of "12" becomes 12, and a non-numeric
                        // value makes parseInt throw here.
                        saveData.setUserData(AccountActivity.this, Integer.parseInt(savedUser.getUserId()) , savedUser.getUserPhone() ,
                                savedUser.getUserNickname() , apiResponses.getData() , Integer.parseInt(savedUser.getUserStatus()) , savedUser.getUserOpenId());

                        GlideImageManager.loadImage(AccountActivity.this , String.valueOf(apiResponses.getData()) , headImage);
                        TipToast.show("修改成功");
                    }

                    // If the edit fails, the file stays uploaded and recorded in imagePic, but the
                    // cache and avatar view keep the old picture.
                    @Override
                    public void onFailure(IOException e) {

                    }
                });
            }

            // If the upload fails, no edit request is sent.
            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    @Override
    protected boolean shouldMakeStatusBarContentBlack() {
        return false;
    }

    @Override
    protected boolean shouldMakeStatusBarView() {
        return false;
    }
}
