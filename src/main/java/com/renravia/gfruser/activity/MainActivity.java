/*
 * Hosts three tab fragments (home, order, mine) in one container and switches between them with
 * show/hide transactions, painting the bottom bar to match through the selectXTab methods. A tab
 * switch can come from a bar click, the "order" extra in onNewIntent, a sticky EventBus string
 * event, or provideCheck. Every path has to both run a transaction and call the matching select
 * method, since neither does the other. onCreate checks the app version once and may show an
 * update dialog. Each onResume refreshes the shared app config and caches the store list.
 */
package com.renravia.gfruser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.renravia.gfruser.BuildConfig;
import com.renravia.gfruser.R;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.StoreApi;
import com.renravia.gfruser.api.UserApi;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.bean.AppConfig;
import com.renravia.gfruser.bean.AppVersionInfo;
import com.renravia.gfruser.bean.StoreItem;
import com.renravia.gfruser.dialog.MyDialog;
import com.renravia.gfruser.fragment.HomeFragment;
import com.renravia.gfruser.fragment.MineFragment;
import com.renravia.gfruser.fragment.OrderFragment;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.model.SpSaveData;
import com.renravia.gfruser.utils.AppExecutors;
import com.renravia.gfruser.utils.AppManager;
import com.renravia.gfruser.utils.AppUtils;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Each tab has a clickable layout, an icon and a label; only the selectXTab methods change the
     * icons and label colours.
     */
    RelativeLayout activityMainLhomepage;
    RelativeLayout activityMainLOrder;
    RelativeLayout activityMainLMe;
    ImageView activityMainIHomepage;
    ImageView activityMainIOrder;
    ImageView activityMainIMe;
    TextView activityMainTHomepage;
    TextView activityMainTOrder;
    TextView activityMainTMe;
    /**
     * Looked up for completeness, but fragments are attached through the resource id in initView,
     * not through this field.
     */
    private FrameLayout activityMainLFragment;

    /**
     * All three are always added to the container and then only shown or hidden, so each keeps its
     * view and state while another tab is visible.
     */
    HomeFragment homeFragment;
    OrderFragment orderFragment;
    MineFragment mineFragment;

    @Override
    protected boolean shouldMakeStatusBarView() {
        return false;
    }

    @Override
    protected boolean shouldMakeStatusBarContentBlack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swipe-back is turned off because this activity is the root screen and swiping would
        // close it.
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_main);
        // initFind must run first: the select methods and click listeners read the view fields,
        // which stay null until it has run. The listeners read the fragment fields only at click
        // time, after initView has set them.
        initFind();
        initView();
        // Registered once the views and fragments exist, because a sticky event is delivered
        // during register and switches the tab at once.
        EventBus.getDefault().register(this);
        // Runs only in onCreate, so the update check happens once per activity instance, not on
        // every resume.
        checkVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests repeat each time the activity comes to the foreground. Each result
        // replaces the previous stored copy.
        getAppConfig();
        getStoreList();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra defaults to 0, which matches no branch, so an intent without it leaves the
        // current tab unchanged.
        int order = intent.getIntExtra("order", 0);
        String payOrderType = SpSaveData.getPayOrderType(this);
        if (order == 1) {
            getSupportFragmentManager().beginTransaction().show(orderFragment)
                                         .hide(homeFragment)
                                         .hide(mineFragment)
                                         .commit();
            // The order tab is set to the pay order type saved in preferences. It is read for
            // every intent but used only in this branch.
            orderFragment.setSelectedOrderType(payOrderType);
            selectOrderTab();

        } else if (order == 2) {
            getSupportFragmentManager().beginTransaction().show(homeFragment)
                                         .hide(orderFragment)
                                         .hide(mineFragment)
                                         .commit();
            selectHomeTab();
        } else if (order == 3) {
            getSupportFragmentManager().beginTransaction().show(mineFragment)
                                         .hide(orderFragment)
                                         .hide(homeFragment)
                                         .commit();
            selectMineTab();
        }


    }

    /**
     * Fragments are first looked up by tag so that ones the FragmentManager restored after
     * recreation are reused rather than added a second time. Only missing ones are created, all in
     * one transaction.
     */
    private void initView() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");
        orderFragment = (OrderFragment) getSupportFragmentManager().findFragmentByTag("order");
        mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag("mine");
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            transaction.add(R.id.activity_main_LFragment, homeFragment, "home");
        }
        if (orderFragment == null) {
            orderFragment = new OrderFragment();
            transaction.add(R.id.activity_main_LFragment, orderFragment, "order");
        }
        if (mineFragment == null) {
            mineFragment = new MineFragment();
            transaction.add(R.id.activity_main_LFragment, mineFragment, "mine");
        }
        // Even on restore, the visible tab is reset to home. The bar's initial look comes from the
        // layout, since no select method is called here.
        transaction.show(homeFragment).hide(orderFragment).hide(mineFragment).commit();
    }

    private void initFind() {
        activityMainLhomepage = findViewById(R.id.activity_main_lhomepage);
        activityMainLOrder = findViewById(R.id.activity_main_LOrder);
        activityMainLMe = findViewById(R.id.activity_main_LMe);
        activityMainIHomepage = findViewById(R.id.activity_main_IHomepage);
        activityMainIOrder = findViewById(R.id.activity_main_IOrder);
        activityMainIMe = findViewById(R.id.activity_main_IMe);
        activityMainTHomepage = findViewById(R.id.activity_main_THomepage);
        activityMainTOrder = findViewById(R.id.activity_main_TOrder);
        activityMainTMe = findViewById(R.id.activity_main_TMe);
        activityMainLFragment = findViewById(R.id.activity_main_LFragment);
        activityMainLhomepage.setOnClickListener(
                v -> {
                    getSupportFragmentManager().beginTransaction().show(homeFragment)
                                                 .hide(orderFragment)
                                                 .hide(mineFragment)
                                                 .commit();
                    selectHomeTab();
                });
        // Unlike home and mine, the order tab needs a login. Without one, LoginActivity opens and
        // neither the shown fragment nor the bar changes.
        activityMainLOrder.setOnClickListener(
                v -> {
                    if (UserManager.getInstance().hasLogin()) {
                        getSupportFragmentManager().beginTransaction().show(orderFragment)
                                                     .hide(homeFragment)
                                                     .hide(mineFragment)
                                                     .commit();
                        selectOrderTab();
                    } else {
                        LoginActivity.startActivity(this);
                    }

                });
        activityMainLMe.setOnClickListener(
                v -> {
                    getSupportFragmentManager().beginTransaction().show(mineFragment)
                                                 .hide(homeFragment)
                                                 .hide(orderFragment)
                                                 .commit();
                    selectMineTab();
                });
    }

    /**
     * Paints the bar only and does not touch fragments, so callers pair it with a show/hide
     * transaction.
     */
    public void selectHomeTab() {
        activityMainIHomepage.setImageResource(R.mipmap.home_check_image);
        activityMainIOrder.setImageResource(R.mipmap.order_not_check_image);
        activityMainIMe.setImageResource(R.mipmap.mine_not_check_image);
        activityMainTHomepage.setTextColor(getResources().getColor(R.color.text_color_highlight));
        activityMainTOrder.setTextColor(getResources().getColor(R.color.text_normal));
        activityMainTMe.setTextColor(getResources().getColor(R.color.text_normal));
    }

    public void selectOrderTab() {
        activityMainIOrder.setImageResource(R.mipmap.order_check_image);
        activityMainIHomepage.setImageResource(R.mipmap.home_not_check_image);
        activityMainIMe.setImageResource(R.mipmap.mine_not_check_image);
        activityMainTHomepage.setTextColor(getResources().getColor(R.color.text_normal));
        activityMainTOrder.setTextColor(getResources().getColor(R.color.text_color_highlight));
        activityMainTMe.setTextColor(getResources().getColor(R.color.text_normal));
    }

    public void selectMineTab() {
        activityMainIMe.setImageResource(R.mipmap.mine_check_image);
        activityMainIOrder.setImageResource(R.mipmap.order_not_check_image);
        activityMainIHomepage.setImageResource(R.mipmap.home_not_check_image);
        activityMainTHomepage.setTextColor(getResources().getColor(R.color.text_normal));
        activityMainTOrder.setTextColor(getResources().getColor(R.color.text_normal));
        activityMainTMe.setTextColor(getResources().getColor(R.color.text_color_highlight));
        // Only the mine tab ORs the light-status-bar flag into the current visibility. The other
        // select methods leave that flag as it is.
        setDecorViewSystemUiVisibility(
                getDecorViewSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Only "checkHome" and "Order" switch tabs; any other string is ignored. Because the
     * subscription is sticky, the last posted string is also delivered right at register time in
     * onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onGetMessage(String check) {
        if (check.equals("checkHome")) {
            getSupportFragmentManager().beginTransaction().show(homeFragment)
                                         .hide(orderFragment)
                                         .hide(mineFragment)
                                         .commit();
            selectHomeTab();
        } else if (check.equals("Order")) {
            getSupportFragmentManager().beginTransaction().show(orderFragment)
                                         .hide(homeFragment)
                                         .hide(mineFragment)
                                         .commit();
            selectOrderTab();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so no events reach the activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Public entry that opens the order tab directly. Unlike the bar click, it performs no login
     * check.
     */
    public void provideCheck() {
        getSupportFragmentManager().beginTransaction().show(orderFragment)
                                     .hide(homeFragment)
                                     .hide(mineFragment)
                                     .commit();
        selectOrderTab();
    }

    /**
     * Time of the last back press that showed the prompt. It starts at 0, so the first press
     * always shows the prompt.
     */
    private long mTime;

    //实现双击退出功能
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The comparison is strict. For example, a press at 10000 ms shows the toast. A second
            // press at 11500 ms (1500 ≤ 2000) finishes the activity. A press at 12500 ms (2500 >
            // 2000) shows the toast again and restarts the window.
            if ((System.currentTimeMillis() - mTime) > 2 * 1000) {
                Toast.makeText(this, "再按一次退出APP", Toast.LENGTH_SHORT).show();
                mTime = System.currentTimeMillis();
            } else {
                // Only this activity is finished. Any other activities in the task are left to the
                // system.
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void checkVersion () {
        UserApi.checkAppVersion(new ApiCallbackV2<AppVersionInfo>() {
            @Override
            public void onResponse(ApiResponseV2<AppVersionInfo> response) {
                // A -1 code, any other non-200 code and a network failure are all ignored
                // silently, so no dialog is shown.
                if (response.getCode() == -1) {
                    return;
                }

                if (response.getCode() != 200) {
                    return;
                }

                AppVersionInfo versionInfo = response.getData();
                // The server version code is parsed as a long and compared with ours; the dialog
                // appears only when it is larger and the activity is still alive, since the
                // callback can arrive after destruction.
                if (Long.parseLong(versionInfo.getVersionCode()) > BuildConfig.VERSION_CODE &&
                        !isDestroyed())
                    showUpdateDialog(versionInfo.getUpdateMsg(), versionInfo.getDownloadUrl(), versionInfo.getForce());
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    /**
     * 显示更新弹框
     */
    private void showUpdateDialog(String updateContent, final String url, int isForce) {
        // Inflated without a parent, so the dialog receives the view as its content.
        final View updateDialog = getLayoutInflater().inflate(R.layout.update_diaolg, null);
        ImageView close = updateDialog.findViewById(R.id.close);
        TextView updateText = updateDialog.findViewById(R.id.update_content);
        RelativeLayout updateBtn = updateDialog.findViewById(R.id.rl_update);
        final MyDialog myDialog = new MyDialog(MainActivity.this, 0, 0, updateDialog, R.style.DialogTheme);
        updateText.setText(updateContent);
        // Not cancelable, so back and outside touches do not dismiss it. For a non-forced update,
        // only the close icon or the update button closes it.
        myDialog.setCancelable(false);
        myDialog.show();
        // For a forced update (value 1), the close icon is hidden and the update button keeps the
        // dialog open. The dialog therefore cannot be dismissed.
        if (isForce == 1) {
            close.setVisibility(View.GONE);
        }
        close.setOnClickListener(v -> myDialog.cancel());
        updateBtn.setOnClickListener(view -> {
            // 非强制更新时，点击后 自动取消
            if (isForce != 1) myDialog.cancel();
            // The download id returned by the download helper is stored in AppManager so other
            // code can find that download later.
            long downloadId = AppUtils.downloadApk(MainActivity.this, url);
            AppManager.getAppManager().setDownloadApkId(downloadId);
        });
    }


    private void getAppConfig() {
        UserApi.getAppConfig(new ApiCallbackV2<AppConfig>() {
            @Override
            public void onResponse(ApiResponseV2<AppConfig> response) {
                // The shared static config is overwritten with whatever data came back, even null,
                // with no check of the response code. A failure leaves the previous value in
                // place.
                UserApi.appConfig = response.getData();
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }


    private void getStoreList() {
        // Called with fixed literal arguments every time, so each resume requests the same list.
        StoreApi.storeList("", "30.287459", "120.153576",
                new ApiCallbackV2<List<StoreItem>>() {
                    @Override
                    public void onResponse(ApiResponseV2<List<StoreItem>> response) {
                        // A null list leaves the previously cached store list untouched.
                        if (response.getData() == null) return;
                        // The preference write runs on the disk executor, not on the main thread
                        // where the callback arrives.
                        AppExecutors.getInstance().diskIO(() ->
                                SpSaveData.setStoreList(MainActivity.this, response.getData()));
                    }

                    @Override
                    public void onFailure(IOException e) {

                    }
                });


    }


}
