/*
 * Lays out a search-by-phone screen: a phone input, a result row, a phone text and an invite text.
 * Only the back button gets a click listener, and it closes the activity. onCreate binds the views
 * in initFind before calling initView and initData, so those two can use the bound fields.
 */
package com.renravia.gfruser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.base.BaseActivity;

public class AddGroupPersonActivity extends BaseActivity implements View.OnClickListener {


    private ImageView backClose;
    private EditText editSearchPhone;
    private LinearLayout searchUserLinear;
    private TextView searchPhone;
    private TextView searchInvitation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group_person);
        initFind();
        initView();
        initData();
    }


    private void initFind() {
        backClose = findViewById(R.id.back_close);
        editSearchPhone = findViewById(R.id.edit_search_phone);
        searchUserLinear = findViewById(R.id.search_user_linear);
        searchPhone = findViewById(R.id.search_phone);
        searchInvitation = findViewById(R.id.search_invitation);

        // The back arrow is the only view given this listener, so onClick's single case covers
        // every click it can receive.
        backClose.setOnClickListener(this);

    }
    @Override
    protected boolean shouldMakeStatusBarContentBlack() {
        return false;
    }

    @Override
    protected boolean shouldMakeStatusBarView() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by their resource id.
        switch (v.getId()){
            case R.id.back_close:
                finish();
                break;
        }

    }

    private void initData() {

    }

    private void initView() {

    }
}
