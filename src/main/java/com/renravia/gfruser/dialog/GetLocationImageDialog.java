/*
 * Shows an image dialog. The picture URL set through setImagePic is loaded by Glide into the image
 * view when the dialog is first created, and tapping the close image calls the registered yes
 * listener. The dialog does not dismiss itself, so the listener decides whether to close it.
 */
package com.renravia.gfruser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renravia.gfruser.R;

public class GetLocationImageDialog extends Dialog {
    private ImageView closeDialogImage;
    private ImageView dialogImage;
    private TextView titleView;
    private TextView messageView;
    private String imagePic;

    public GetLocationImageDialog(Context context, int themeResId) {
        super(context, themeResId);

    }

    private onYesOnclickListener yesOnclickListener;

    public void setYesOnclickListener(onYesOnclickListener yesOnclickListener) {
        this.yesOnclickListener = yesOnclickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_dialog_layout);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        closeDialogImage = findViewById(R.id.close_dialog_image);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        dialogImage = findViewById(R.id.dialog_image);
    }

    private void initData() {
        // Runs only from onCreate, so setImagePic must be called before the first show; a later
        // call does not change an image that is already displayed.
        Glide.with(getContext()).load(imagePic).into(dialogImage);
    }

    private void initEvent() {
        closeDialogImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, the tap does nothing.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesOnclick();
                }
            }
        });

    }

    public void setImagePic( String imagePic) {
        this.imagePic = imagePic;
    }

    /**
     * 关闭图片点击回调接口
     */
    public interface onYesOnclickListener {
        public abstract void onYesOnclick();
    }
}
