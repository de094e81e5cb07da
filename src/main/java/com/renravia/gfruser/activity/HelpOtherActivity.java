/*
 * Shows a ticking clock and the current area's pending meal orders, then looks up the orders
 * matching the code passed in the "code" extra so that one can be collected for someone else.
 * onCreate binds the views first, because both network callbacks write into them. It then loads
 * the area's own list into goodsRecycler, starts TimeThread, whose messages reach getTime on the
 * UI thread through mHandler, and requests the orders for the code. Any orders found are listed in
 * userRecycler; tapping one marks it done on the server and then shows only that order with its
 * delivery address.
 */
package com.renravia.gfruser.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.adapter.GetPackageAdapter;
import com.renravia.gfruser.adapter.OtherUserAdapter;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.OrderApi;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.bean.OrderDoneBean;
import com.renravia.gfruser.bean.TakeMealBean;
import com.renravia.gfruser.custom_view.StatusBarPlaceholder;
import com.renravia.gfruser.model.SpSaveData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class HelpOtherActivity extends BaseActivity implements View.OnClickListener {
    private StatusBarPlaceholder stateBar;
    private RelativeLayout titleBar;
    private ImageView closeImage;
    private NestedScrollView scrollView;
    private TextView dayTime, whenTime;
    private RelativeLayout orderDeleteRelative;
    private TextView orderRelativeMsg;
    private RelativeLayout getPackageOtherAddress;
    private TextView getPackageAddress, getPackageName, getPackageText;
    private RecyclerView goodsRecycler, userRecycler;
    /**
     * Message code that TimeThread sends and mHandler checks; messages with any other what value
     * are dropped.
     */
    private static final int msgKey1 = 1;
    private TimeThread timeThread;

    /**
     * Created on the main thread as the activity is built, so it is bound to the main looper and
     * handleMessage runs where views may be changed; TimeThread only posts messages here.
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
        setContentView(R.layout.activity_help_other);
        // Null when the extra is absent; it is passed unchanged to the lookup in initOther.
        String code = getIntent().getStringExtra("code");
        // Must run before either request starts, since both callbacks write into the view fields
        // bound here.
        initFind();
        initMineData();
        // The clock thread runs until onDestroy interrupts it.
        timeThread = new TimeThread();
        timeThread.start();
        initOther(code);
    }

    private void initOther(String code) {
        // Looks up orders by area id plus the entered code, whereas initMineData sends an empty
        // code.
        OrderApi.takeMeal(new SpSaveData().getAreaId(this), code, new ApiCallbackV2<List<TakeMealBean>>() {
            @Override
            public void onResponse(ApiResponseV2<List<TakeMealBean>> apiResponse) {
                // An empty list changes nothing, so goodsRecycler keeps showing the area's own
                // orders from initMineData.
                if (apiResponse.getData().size() > 0) {
                    userRecycler.setVisibility(View.VISIBLE);
                    goodsRecycler.setVisibility(View.GONE);
                    userRecycler.setLayoutManager(new LinearLayoutManager(HelpOtherActivity.this));
                    OtherUserAdapter otherUserAdapter = new OtherUserAdapter(HelpOtherActivity.this, apiResponse.getData());
                    otherUserAdapter.setOnItmeClickListener(new OtherUserAdapter.ClickListener() {
                        @Override
                        public void onItmeClickListener(int position) {
                            // position indexes the same response list the adapter was built from,
                            // so the tapped row maps to that order's id.
                            OrderApi.orderDone(apiResponse.getData().get(position).getId(), new ApiCallbackV2<OrderDoneBean>() {
                                @Override
                                public void onResponse(ApiResponseV2<OrderDoneBean> apiResponseV2) {
                                    // The switch from the user list to the single order happens
                                    // only after the server answers the completion call.
                                    userRecycler.setVisibility(View.GONE);
                                    goodsRecycler.setVisibility(View.VISIBLE);
                                    //展示当前人的待取餐信息
                                    getPackageOtherAddress.setVisibility(View.VISIBLE);
                                    orderDeleteRelative.setVisibility(View.VISIBLE);
                                    orderRelativeMsg.setText(apiResponse.getData().get(position).getTakeMealMsg());
                                    // Address and house number are joined with no separator
                                    // between them.
                                    getPackageAddress.setText(apiResponse.getData().get(position).getOrderAddressDTO().getAddress() + apiResponse.getData().get(position).getOrderAddressDTO().getHouseNumber());
                                    // The phone number is masked before display; see
                                    // getStarMobile.
                                    String mobile = getStarMobile(apiResponse.getData().get(position).getOrderAddressDTO().getPhone());
                                    getPackageName.setText(apiResponse.getData().get(position).getOrderAddressDTO().getContacts() + "  " + mobile);
                                    // GetPackageAdapter takes a list, so the chosen order is
                                    // wrapped in a one-item list; the third argument is 1 here and
                                    // 0 in initMineData.
                                    List<TakeMealBean> takeMealBeanList = new ArrayList<>();

                                    takeMealBeanList.add(apiResponse.getData().get(position));
                                    GetPackageAdapter getPackageAdapter = new GetPackageAdapter(HelpOtherActivity.this, takeMealBeanList, 1);
                                    goodsRecycler.setAdapter(getPackageAdapter);
                                    goodsRecycler.setLayoutManager(new LinearLayoutManager(HelpOtherActivity.this));
                                }

                                @Override
                                public void onFailure(IOException apiException) {

                                }
                            });
                        }
                    });
                    userRecycler.setAdapter(otherUserAdapter);
                }
            }

            @Override
            public void onFailure(IOException e) {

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
        orderDeleteRelative = findViewById(R.id.order_delete_relative);

        orderRelativeMsg = findViewById(R.id.order_relative_msg);

        getPackageOtherAddress = findViewById(R.id.get_package_other_address);
        getPackageAddress = findViewById(R.id.get_package_address);
        getPackageName = findViewById(R.id.get_package_name);
        getPackageText = findViewById(R.id.get_package_text);
        // Draws this label at half opacity.
        getPackageText.setAlpha(0.5f);


        goodsRecycler = findViewById(R.id.goods_recycler);
        userRecycler = findViewById(R.id.user_recycler);

        closeImage.setOnClickListener(this);

    }

    @Override
    public void onClick( View v) {
        switch (v.getId()) {
            case R.id.close_image:
                finish();
                break;
        }
    }

    private void initMineData() {
        //初始化当前的待取餐订单数据 请求带入webid
        String webId = new SpSaveData().getAreaId(this);
        OrderApi.takeMeal(webId, "", new ApiCallbackV2<List<TakeMealBean>>() {
            @Override
            public void onResponse(ApiResponseV2<List<TakeMealBean>> apiResponse) {
                // The data goes to the adapter without checking the response code, unlike the same
                // request in KeyTakeFoodActivity.
                GetPackageAdapter getPackageAdapter = new GetPackageAdapter(HelpOtherActivity.this, apiResponse.getData(), 0);
                goodsRecycler.setAdapter(getPackageAdapter);
                goodsRecycler.setLayoutManager(new LinearLayoutManager(HelpOtherActivity.this));
            }

            @Override
            public void onFailure(IOException apiException) {

            }
        });
    }

    //获取当前时间
    public String getTime() {
        // Runs once per second from mHandler and refreshes dayTime and whenTime on each call; the
        // returned full date string is built as well.
        final Calendar calendar = Calendar.getInstance();
        // Setting the zone after getInstance makes the following get calls compute their fields in
        // UTC+8 whatever the device's zone is.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));// 获取东八区时间
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so January is 0 + 1 = 1.
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String weekday = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        // Values are not zero-padded, so 09:05:03 is shown as 9:5:3.
        String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String minute = String.valueOf(calendar.get(Calendar.MINUTE));
        String second = String.valueOf(calendar.get(Calendar.SECOND));
        // Maps DAY_OF_WEEK, 1 for Sunday through 7 for Saturday, to the single character placed
        // after 星期 in the returned string.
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
            // Sleeps before the first tick, so the clock views stay empty for about a second after
            // start. An interrupt ends the loop.
            do {
                try {
                    Thread.sleep(1000);
                    // A new Message is built for each tick; all view work happens in mHandler.
                    Message msg = new Message();
                    msg.what = msgKey1;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    break;
                }
            } while (true);
        }
    }

    /**
     * Masks the characters at indexes 3 to 6 of a string with 11 or more characters, so
     * 13812345678 becomes 138****5678; shorter strings come back unchanged, and null or empty
     * gives "".
     */
    public static String getStarMobile(String mobile) {
        if (!TextUtils.isEmpty(mobile)) {
            if (mobile.length() < 11) {
                return mobile;
            }
            StringBuffer buf = new StringBuffer();
            buf.append(mobile.substring(0, 3));
            buf.append("****");
            // Keeps everything from index 7 on, so a 12-character input keeps its last five
            // characters.
            buf.append(mobile.substring(7, mobile.length()));
            return buf.toString();
        } else {
            return "";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The interrupt wakes the sleep and ends the loop; a tick already queued can still reach
        // mHandler after this.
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
