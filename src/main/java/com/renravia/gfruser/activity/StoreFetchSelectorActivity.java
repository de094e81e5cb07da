/*
 * Fills the screen from SpSaveData: the saved table number goes into the input, and the saved
 * store id selects the name and address from the cached store list. Each of the three option
 * labels gets its text from a StoreGoodsListActivity description constant. One click listener
 * handles every tap and dispatches on the view id. A fetch choice opens StoreGoodsListActivity and
 * then finishes this screen. Dine-in is refused while the table input is blank, and take-away and
 * delivery clear the saved table number before they leave.
 */
package com.renravia.gfruser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bu_ish.utils.TipToast;
import com.renravia.gfruser.R;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.bean.StoreItem;
import com.renravia.gfruser.model.SpSaveData;

import java.util.List;

/**
 * Lets the user choose how to get the food of the store saved in SpSaveData (dine-in, take-away or
 * delivery) and opens that store's goods list for it.
 */
public class StoreFetchSelectorActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backClose;
    private TextView tvStoreName;
    private TextView tvStoreAddress;
    private EditText etTableNo;

    /**
     * Puts no extras on the intent, because the screen reads the store, table and delivery address
     * from SpSaveData.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, StoreFetchSelectorActivity.class));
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
        setContentView(R.layout.activity_store_fetch_selector);
        backClose = findViewById(R.id.back_close);
        tvStoreName = findViewById(R.id.tv_store_name);
        tvStoreAddress = findViewById(R.id.tv_store_address);
        etTableNo = findViewById(R.id.et_table_no);
        TextView tvDineIn = findViewById(R.id.tv_fetch_dine_in);
        TextView tvTakeAway = findViewById(R.id.tv_fetch_take_away);
        TextView tvDelivery = findViewById(R.id.tv_fetch_delivery);
        // Using the goods list's own description constants keeps these labels worded the same as
        // the fetch types there.
        tvDineIn.setText(StoreGoodsListActivity.STORE_FETCH_TYPE_DESC_DINE_IN);
        tvTakeAway.setText(StoreGoodsListActivity.STORE_FETCH_TYPE_DESC_TAKE_AWAY);
        tvDelivery.setText(StoreGoodsListActivity.STORE_FETCH_TYPE_DESC_DELIVERY);

        backClose.setOnClickListener(this);
        tvDineIn.setOnClickListener(this);
        tvTakeAway.setOnClickListener(this);
        tvDelivery.setOnClickListener(this);

        // Prefills the last saved table number, so a returning dine-in user doesn't retype it.
        etTableNo.setText(SpSaveData.getStoreTableNo(this));
        showStore(SpSaveData.getStoreId(this));
    }

    /**
     * The store list cached by MainActivity gives the name and address; a store missing from it
     * leaves the two lines empty.
     */
    private void showStore(Long storeId) {
        List<StoreItem> storeItems = SpSaveData.getStoreList(this);
        if (storeItems == null) {
            return;
        }
        for (StoreItem storeItem : storeItems) {
            // Compares the unboxed value, not Long identity. The loop stops at the first match, so
            // with duplicate ids only the first store is shown.
            if (storeId.longValue() == storeItem.getId()) {
                tvStoreName.setText(storeItem.getAreaName());
                tvStoreAddress.setText(storeItem.getPickUpAddress());
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_close:
                finish();
                break;
            case R.id.tv_fetch_dine_in:
                // Trimming makes whitespace-only input count as empty: "  " becomes "", which
                // shows the toast and keeps the screen open.
                String tableNo = etTableNo.getText().toString().trim();
                if (tableNo.isEmpty()) {
                    TipToast.show(getString(R.string.fetch_selector_table_empty));
                    return;
                }
                StoreGoodsListActivity.startDineIn(this, SpSaveData.getStoreId(this), tableNo, "");
                // Finishing takes this selector off the back stack, so backing out of the goods
                // list skips it.
                finish();
                break;
            case R.id.tv_fetch_take_away:
                // A table number only belongs to dine-in, as in the goods list's fetch-type popup.
                SpSaveData.setStoreTableNo(this, null);
                StoreGoodsListActivity.startTakeAway(this, "");
                finish();
                break;
            case R.id.tv_fetch_delivery:
                SpSaveData.setStoreTableNo(this, null);
                // Delivery uses the address already saved in SpSaveData, because this screen has
                // no address entry.
                StoreGoodsListActivity.startDelivery(this, SpSaveData.getStoreDeliveryAddress(this), "");
                finish();
                break;
        }
    }
}
