/*
 * Hosts the order screen: three tabs (current, history and store orders) in a ViewPager with a
 * TabLayout, or a login panel when no user is logged in. onCreateView runs initFind, which binds
 * views and sets visibility from UserManager, and then initView, which builds the pages. onResume
 * checks visibility again against the saved profile in SpSaveData and, when the saved pay state is
 * 2, fetches the dish discount for the saved order and shows it in a dialog. setSelectedOrderType
 * lets callers jump to a tab.
 */
package com.renravia.gfruser.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renravia.gfruser.R;
import com.renravia.gfruser.activity.LoginActivity;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.OrderApi;
import com.renravia.gfruser.base.BaseFragment;
import com.renravia.gfruser.bean.DishDiscountData;
import com.renravia.gfruser.bean.UserSavaData;
import com.renravia.gfruser.dialog.FirstSuccessDialog;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.model.SpSaveData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OrderFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Parallel to fragments: entry i is the tab title of page i.
     */
    private List<String> titles;
    /**
     * Pages are created once in initView and handed back unchanged by the adapter's getItem.
     */
    private List<Fragment> fragments;
    private View view;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout loginLinear;
    private TextView createOrder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.order_fragment_layout,container,false);
        // initFind must run first because initView uses the viewPager and tabLayout that it looks
        // up.
        initFind();
        initView();
        return view;
    }

    private void initView() {
        titles = new ArrayList<>();
        titles.add("当前订单");
        titles.add("历史订单");
        titles.add("快炒订单");
        fragments = new ArrayList<>();
        fragments.add(new CurrentOrderFragment());
        fragments.add(new AllOrderFormFragment());
        fragments.add(new StoreOrderFragment());
        // A limit equal to the page count (3) keeps all three order pages alive while switching
        // tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // Builds one tab per adapter page, labelled with getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initFind() {
        viewPager = view.findViewById(R.id.m_vp);
        tabLayout = view.findViewById(R.id.m_tab);
        loginLinear = view.findViewById(R.id.login_linear);
        createOrder = view.findViewById(R.id.create_order);
        createOrder.setOnClickListener(this);
        // Chooses between the tabs and the login panel from UserManager when the view is created;
        // onResume checks again with the saved profile.
        if (UserManager.getInstance().hasLogin()){
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            loginLinear.setVisibility(View.GONE);
        }else {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            loginLinear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The create-order button on this screen is the login prompt, so it opens LoginActivity.
        switch (v.getId()){
            case R.id.create_order:
                LoginActivity.startActivity(getContext());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SpSaveData getInfo = new SpSaveData();
        UserSavaData info = getInfo.getUserData(getContext());
        String userNickname = info.getUserNickname();
        String userPhone = info.getUserPhone();
        // The logged-out layout is chosen only when both the saved nickname and the saved phone
        // are the string "null"; any other pair shows the tabs.
        if (userNickname.equals("null") && userPhone.equals("null")){
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            loginLinear.setVisibility(View.VISIBLE);
        }else {
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            loginLinear.setVisibility(View.GONE);
        }

        // Pay state 2 shows the discount dialog once. The state is reset to 0 only after a 200
        // response lands on a fragment still attached, so a failed request or a screen closed
        // meanwhile will try again on the next resume.
        if (SpSaveData.getPayStates(getContext()) == 2){
            setStatus();
        }
    }
    /**
     * Fetches the discount for the order id saved in SpSaveData; the dialog's button posts
     * "checkHome" on the default EventBus.
     */
    public void setStatus(){
        OrderApi.getDishDiscount(SpSaveData.getOrderId(getContext()), new ApiCallbackV2<DishDiscountData>() {
            @Override
            public void onFailure(IOException throwable) {

            }

            @Override
            public void onResponse(ApiResponseV2<DishDiscountData> response) {
                if (response.getCode() == 200 && getContext() != null){
                    FirstSuccessDialog firstSuccessDialog = new FirstSuccessDialog(getContext(),response.getData().getMessage());
                    firstSuccessDialog.setOnItmeClickListener(new FirstSuccessDialog.ClickListener() {
                        @Override
                        public void onItmeClickListener() {
                            EventBus.getDefault().post("checkHome");
                        }
                    });
                    firstSuccessDialog.show();
                    SpSaveData.savePayStates(getContext(),0);
                }
            }
        });
    }

    /**
     * 当前 Fragment 根据 orderType 明确自己要显示界面
     */
    public void setSelectedOrderType(String orderType) {
        // "StoreOrder" selects the third tab (index 2); any other value, including null, selects
        // the first, since the constant is the receiver of equals.
        if ("StoreOrder".equals(orderType)) {
            viewPager.setCurrentItem(2);
        } else {
            viewPager.setCurrentItem(0);
        }
    }
}
