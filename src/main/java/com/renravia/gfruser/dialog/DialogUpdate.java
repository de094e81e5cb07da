package com.renravia.gfruser.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 版本更新弹框（首页在安装权限被拒绝时关闭它）
 */
public class DialogUpdate extends Dialog {

    public DialogUpdate(Context context) {
        super(context);
    }
}
