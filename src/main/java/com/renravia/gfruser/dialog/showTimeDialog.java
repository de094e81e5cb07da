/*
 * Shows a bottom dialog with a wheel of delivery time slots for the saved area and stores the slot
 * the user confirms. Each showTimeDialog call builds a new dialog, shows it, then requests the
 * slot list. The response fills the wheel with the labels, and the wheel's selection callback
 * records the chosen index in position. Confirming saves data.get(position) through SpSaveData,
 * closes the dialog and calls the ClickListener, which must be set before confirming.
 */
package com.renravia.gfruser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renravia.gfruser.R;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.OrderApi;
import com.renravia.gfruser.bean.GetDeliveryTimeListBean;
import com.renravia.gfruser.custom_view.loopview.LoopView;
import com.renravia.gfruser.custom_view.loopview.OnItemSelectedListener;
import com.renravia.gfruser.model.SpSaveData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class showTimeDialog {
    private View view;
    private ClickListener clickListener;
    /**
     * Index into data of the chosen slot. It starts at 0, changes only through the wheel callback
     * and is kept by this instance across calls.
     */
    private int position;
    private List<GetDeliveryTimeListBean> data;
    public void showTimeDialog(Context context) {

        Dialog mBottomSheetDialog = new Dialog(context, R.style.DialogTheme);

        view = View.inflate(context, R.layout.time_layout_dialog, null);

        // 将布局设置给Dialog
        mBottomSheetDialog.setContentView(view);

        Window window = mBottomSheetDialog.getWindow();

        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);

        // The height comes from the dp_332 dimension resource converted to pixels, so the sheet
        // has a fixed height rather than wrapping its content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.dp_332));

        mBottomSheetDialog.show();
        mBottomSheetDialog.findViewById(R.id.cancel_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.findViewById(R.id.enter_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If the list has not arrived, data is null and get throws. The catch only
                    // prints the exception, so the dialog still closes and the listener still
                    // runs.
                    SpSaveData.saveTime(context, data.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mBottomSheetDialog.dismiss();
                clickListener.onItmeClickListener();
            }
        });
        LoopView dialogLoopView = mBottomSheetDialog.findViewById(R.id.dialog_loop_view);

        dialogLoopView.setNotLoop();
        SpSaveData spSaveData = new SpSaveData();
        OrderApi.getDeliveryTimeList(spSaveData.getAreaId(context), new ApiCallbackV2<List<GetDeliveryTimeListBean>>() {
            @Override
            public void onResponse(ApiResponseV2<List<GetDeliveryTimeListBean>> apiResponse) {
                data = apiResponse.getData();
                // An answer without data (an error) leaves the wheel empty.
                if (data == null) return;
                ArrayList<String> strings = new ArrayList<>();
                // Labels are added in list order, so wheel index i is data entry i, and position
                // maps straight back to the bean to save.
                for (int index = 0;index < apiResponse.getData().size();index++){
                    strings.add(apiResponse.getData().get(index).getLabel());
                }
                dialogLoopView.setListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        position = index;
                    }
                });
                dialogLoopView.setItems(strings);
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    public void setOnItmeClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItmeClickListener();
    }
}
