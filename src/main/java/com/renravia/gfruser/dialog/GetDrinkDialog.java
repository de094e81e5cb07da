/*
 * Shows a full-width dialog that fetches the drink list, lets the user tick drinks in a horizontal
 * list and adds each ticked drink to the cart. onCreate sets the window width, wires the two
 * buttons, then requests the list. The response stores the list in drinkData and hands it to
 * DrinkAdapter, and the buy button later reads isCheck() from that same list. Every cart response
 * calls the ClickListener, so setOnItmeClickListener must be called before the user can tap buy.
 */
package com.renravia.gfruser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bu_ish.utils.TipToast;
import com.renravia.gfruser.R;
import com.renravia.gfruser.adapter.DrinkAdapter;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.CarApi;
import com.renravia.gfruser.api.GoodsApi;
import com.renravia.gfruser.bean.DrinkGoodsListData;
import com.renravia.gfruser.manager.UserManager;

import java.io.IOException;
import java.util.List;

/**
 * 饮品加购弹框
 */
public class GetDrinkDialog extends Dialog {
    private ClickListener clickListener;
    private RecyclerView drinkRecycler;
    private TextView drinkTitle;
    private TextView dialogNot;
    private TextView dialogBuy;
    /**
     * Shared state: initData fills it and the buy handler scans it, and the same list is what
     * DrinkAdapter displays.
     */
    private List<DrinkGoodsListData> drinkData;

    Context context;
    public GetDrinkDialog(Context context) {
        super(context);
        this.context = context;
    }
    private onYesOnclickListener yesOnclickListener;

    public void setYesOnclickListener(onYesOnclickListener yesOnclickListener) {
        this.yesOnclickListener = yesOnclickListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drink_dialog_layout);

        // 设定满宽
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point outSize = new Point();
        display.getSize(outSize);
        // Width is the display width in pixels, so a 1080-pixel-wide screen gives lp.width 1080;
        // the setAttributes call that follows applies it to the window.
        lp.width = outSize.x * 1;
        getWindow().setAttributes(lp);

        // initView must run first, because the list callback sets the adapter on drinkRecycler,
        // which initView looks up.
        initView();
        // The list arrives asynchronously, so drinkData stays null until the response lands;
        // tapping buy before that finds nothing checked.
        initData();
    }

    private void initView() {
        drinkTitle = findViewById(R.id.drink_title);
        drinkRecycler = findViewById(R.id.drink_recycler);
        dialogNot = findViewById(R.id.dialog_not);
        dialogBuy = findViewById(R.id.dialog_buy);

        dialogNot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        dialogBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int number = 0;
                // The null check in the loop condition makes a missing list count as zero checked;
                // three drinks with two ticked gives number 2.
                for (int index = 0;drinkData != null && index < drinkData.size();index++){
                    if (drinkData.get(index).isCheck()){
                        number += 1;
                    }
                }
                // With nothing checked, only a toast is shown and the dialog stays open so the
                // user can still pick.
                if (number == 0){
                    TipToast.show("你还没有选中哦");

                }else {
                    // Each checked drink fires its own cartAdd with quantity "1", and the dialog
                    // dismisses without waiting for them.
                    for (int i = 0; i < drinkData.size(); i++) {
                        if (drinkData.get(i).isCheck()) {
                            addCar(drinkData.get(i));
                        }
                    }
                    dismiss();
                }
            }
        });
    }

    public void setOnItmeClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItmeClickListener();
    }

    /**
     * Sends one cart request for the drink's id under the uid of the user loaded from UserManager.
     * With two drinks ticked, two independent requests run and the listener fires once per
     * response, so up to twice. A failure is ignored and fires nothing.
     */
    private void addCar(DrinkGoodsListData drinkGoodsListDat) {
        CarApi.cartAdd("1", String.valueOf(drinkGoodsListDat.getId()),"",""
                , UserManager.getInstance().loadUser().getUid(), new ApiCallbackV2<Boolean>() {
                    @Override
                    public void onResponse(ApiResponseV2<Boolean> apiResponse) {
                        // Tells the page once this drink is in the cart, so its refresh shows it.
                        clickListener.onItmeClickListener();
                    }

                    @Override
                    public void onFailure(IOException e) {

                    }
                });
    }

    /**
     * 确定按钮回调接口
     */
    public interface onYesOnclickListener {
        public abstract void onYesOnclick();
    }

    private void initData() {
        // The callback fills drinkData and builds the list only when data arrives; a failed
        // request leaves drinkData null and the list empty.
        GoodsApi.getDrinkGoodsList(new ApiCallbackV2<List<DrinkGoodsListData>>() {
            @Override
            public void onResponse(ApiResponseV2<List<DrinkGoodsListData>> apiResponse) {
                drinkData = apiResponse.getData();
                // An answer without a list (an error) leaves the dialog empty, as a failure does.
                if (drinkData == null) return;
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                // A horizontal layout puts the drinks in one row that scrolls sideways.
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                drinkRecycler.setLayoutManager(layoutManager);
                DrinkAdapter drinkAdapter = new DrinkAdapter(context, drinkData);
                drinkRecycler.setAdapter(drinkAdapter);

            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }
}
