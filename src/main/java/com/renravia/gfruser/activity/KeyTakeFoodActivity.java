/*
 * Shows a ticking clock and the current area's pending meal orders, and takes a code from the user
 * for collecting someone else's food. onCreate binds the views, requests the orders, then starts
 * TimeThread, whose messages reach getTime on the UI thread through mHandler. Tapping now_help
 * opens a dialog with a code input. Completing the code starts HelpOtherActivity with the code in
 * the "code" extra, and the matching orders are looked up there.
 */
package com.renravia.gfruser.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.adapter.GetPackageAdapter;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.OrderApi;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.bean.TakeMealBean;
import com.renravia.gfruser.custom_view.StatusBarPlaceholder;
import com.renravia.gfruser.custom_view.sms_code.VerificationCodeInputView;
import com.renravia.gfruser.model.SpSaveData;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class KeyTakeFoodActivity extends BaseActivity implements View.OnClickListener {
    private StatusBarPlaceholder stateBar;
    private RelativeLayout titleBar;
    private ImageView closeImage;
    private NestedScrollView scrollView;
    private TextView dayTime, whenTime;
    private RecyclerView goodsRecycler;
    private TextView sumPrice, nowHelp;
    private RecyclerView userRecycler;
    private RelativeLayout getPackageOtherAddress, nowHelpRelative;
    private TextView getPackageAddress, getPackageName, getPackageText;
    /**
     * Message code shared by TimeThread and mHandler; messages with other values are dropped.
     */
    private static final int msgKey1 = 1;
    private TimeThread timeThread;

    /**
     * Created on the main thread with the activity, so handleMessage runs on the main looper and
     * may change views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == msgKey1) {
                getTime();
            }
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_take_food);

        // Views are bound before the request starts, because its callback fills goodsRecycler.
        initFind();
        initMineData();
        // The tick thread runs until onDestroy interrupts it.
        timeThread = new TimeThread();
        timeThread.start();
    }

    private void initMineData() {
        //初始化当前的待取餐订单数据 请求带入webid
        String webId = new SpSaveData().getAreaId(this);
        OrderApi.takeMeal(webId, "", new ApiCallbackV2<List<TakeMealBean>>() {
            @Override
            public void onResponse(ApiResponseV2<List<TakeMealBean>> apiResponse) {
                // Only a 200 response fills the list; other codes and failures leave goodsRecycler
                // without an adapter.
                if (apiResponse.getCode() == 200) {
                    // The third argument 0 selects the own-orders mode; HelpOtherActivity passes 1
                    // for a single collected order.
                    GetPackageAdapter getPackageAdapter = new GetPackageAdapter(KeyTakeFoodActivity.this, apiResponse.getData(), 0);
                    goodsRecycler.setAdapter(getPackageAdapter);
                    goodsRecycler.setLayoutManager(new LinearLayoutManager(KeyTakeFoodActivity.this));
                }
            }

            @Override
            public void onFailure(IOException apiException) {

            }
        });
    }

    private void initFind() {
        stateBar = findViewById(R.id.state_bar);
        titleBar = findViewById(R.id.title_bar);
        closeImage = findViewById(R.id.close_image);
        scrollView = findViewById(R.id.scroll_view);
        dayTime = findViewById(R.id.day_time);
        whenTime = findViewById(R.id.when_time);
        goodsRecycler = findViewById(R.id.goods_recycler);
        sumPrice = findViewById(R.id.sum_price);
        nowHelp = findViewById(R.id.now_help);
        userRecycler = findViewById(R.id.user_recycler);
        getPackageOtherAddress = findViewById(R.id.get_package_other_address);
        getPackageAddress = findViewById(R.id.get_package_address);
        getPackageName = findViewById(R.id.get_package_name);
        getPackageText = findViewById(R.id.get_package_text);
        // Draws this label at half opacity.
        getPackageText.setAlpha(0.5f);
        nowHelpRelative = findViewById(R.id.now_help_relative);

        closeImage.setOnClickListener(this);
        // Both listeners route to onClick, which tells the two views apart by id.
        nowHelp.setOnClickListener(this);
    }

    String code;

    @Override
    public void onClick( View v) {
        int id = v.getId();
        if (id == R.id.close_image) {
            finish();
        } else if (id == R.id.now_help) {
            showHelpDialog();
        }
    }

    private void showHelpDialog() {
        // Inflated with a null parent because the dialog supplies the window that holds it.
        View view = LayoutInflater.from(this).inflate(R.layout.high_opinion_dialog_layout, null, false);
        AlertDialog dialog = new AlertDialog.Builder(KeyTakeFoodActivity.this)
                .setView(view)
                .create();
        ImageView cancel = view.findViewById(R.id.cancel);
        VerificationCodeInputView vciv_code = view.findViewById(R.id.vciv_code);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                // Closing the dialog only hides it; no request is made.
                dialog.dismiss();
            }
        });
        // onComplete receives the entered code and hands it to HelpOtherActivity under the "code"
        // key, the extra that activity reads in onCreate.
        vciv_code.setOnInputListener(new VerificationCodeInputView.OnInputListener() {
            @Override
            public void onComplete( String code) {
                Intent intent = new Intent(KeyTakeFoodActivity.this, HelpOtherActivity.class);
                intent.putExtra("code", code);
                startActivity(intent);
            }

            @Override
            public void onInput() {

            }
        });

        dialog.show();
        // Called after show(), so the wrap-content size replaces the size the dialog window gets
        // when it is shown.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    //获取当前时间
    public String getTime() {
        // Called every second through mHandler; it rewrites dayTime and whenTime on each call.
        final Calendar calendar = Calendar.getInstance();
        // The fields are computed in UTC+8 whatever the device's zone is.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));// 获取东八区时间
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, hence the +1.
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String weekday = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        // No zero padding, so 09:05:03 is shown as 9:5:3.
        String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String minute = String.valueOf(calendar.get(Calendar.MINUTE));
        String second = String.valueOf(calendar.get(Calendar.SECOND));
        // Maps DAY_OF_WEEK 1 (Sunday) through 7 (Saturday) to the character written after 星期.
        switch (weekday) {
            case "1":
                weekday = "天";
                break;
            case "2":
                weekday = "一";
                break;
            case "3":
                weekday = "二";
                break;
            case "4":
                weekday = "三";
                break;
            case "5":
                weekday = "四";
                break;
            case "6":
                weekday = "五";
                break;
            case "7":
                weekday = "六";
                break;
        }
        dayTime.setText(month + "月" + day + "日");
        whenTime.setText(hour + ":" + minute + ":" + second);
        return year + "年" + month + "月" + day + "日 " + "星期" + weekday + " " + hour + ":" + minute + ":" + second;//年月日 时分秒
    }


    public class TimeThread extends Thread {
        @Override
        public void run() {
            // The first tick comes after one second. An interrupt ends the loop.
            do {
                try {
                    Thread.sleep(1000);
                    // A new Message is built for each tick; the view update runs in mHandler on
                    // the UI thread.
                    Message msg = new Message();
                    msg.what = msgKey1;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    break;
                }
            } while (true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The interrupt ends the loop; a tick already queued may still be handled after this.
        timeThread.interrupt();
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
