package com.renravia.gfruser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renravia.gfruser.R;

/**
 * 以给定 View 为内容的居中弹框；宽、高不大于 0 时按内容自适应
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = width > 0 ? width : WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    /**
     * 通用提示框：显示 content 和“确定”按钮；点确定先关闭弹框再回调 onConfirm。
     * 返回键或点外部关闭时不回调。
     */
    public static void showGeneralTipDialog(LayoutInflater inflater, Context context, String content, View.OnClickListener onConfirm) {
        View view = inflater.inflate(R.layout.dialog_general_tip, null);
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
        MyDialog dialog = new MyDialog(context, width, 0, view, R.style.DialogTheme);
        TextView tvContent = view.findViewById(R.id.tv_general_tip_content);
        tvContent.setText(content);
        view.findViewById(R.id.tv_general_tip_confirm).setOnClickListener(v -> {
            dialog.dismiss();
            if (onConfirm != null) {
                onConfirm.onClick(v);
            }
        });
        dialog.show();
    }
}
