/*
 * Builds and shows a new bottom-anchored, full-width explanation dialog on each call to
 * BottomDialog. It chooses the title from the remark type value and shows remark as the body. The
 * close image dismisses it, and nothing is kept between calls except the last inflated view.
 */
package com.renravia.gfruser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.utils.UrlUtils;

public class showBottomDialog {
    private View view;

    public void BottomDialog(Context context, int value, String remark) {

        Dialog mBottomSheetDialog = new Dialog(context, R.style.DialogTheme);

        view = View.inflate(context, R.layout.explain_layout_dialog, null);

        // 将布局设置给Dialog
        mBottomSheetDialog.setContentView(view);

        Window window = mBottomSheetDialog.getWindow();

        // These window settings are made before show, so the dialog first appears at the bottom,
        // full width and as tall as its content.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mBottomSheetDialog.show();
        mBottomSheetDialog.findViewById(R.id.close_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });

        TextView title = mBottomSheetDialog.findViewById(R.id.dialog_title);
        TextView remarks = mBottomSheetDialog.findViewById(R.id.dialog_context_text);
        // Only REMARK_DURATION, REMARK_SHIPPING, REMARK_AREA and REMARK_DEADLINE set a title; any
        // other value keeps the layout's default title text.
        if (value == UrlUtils.REMARK_DURATION){
            title.setText("时段优惠详情");
        }else if (value == UrlUtils.REMARK_SHIPPING){
            title.setText("配送费详情");
        }else if (value == UrlUtils.REMARK_AREA){
            title.setText("楼宇活动详情");
        }else if (value == UrlUtils.REMARK_DEADLINE){
            title.setText("送达时间详情");
        }
        // The body text is always replaced, even when value matched no title.
        remarks.setText(remark);
    }
}
