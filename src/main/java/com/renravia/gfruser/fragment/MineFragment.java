/*
 * Shows the account screen: the user's avatar and nickname, a membership card with a buy or renew
 * button, and a three-column grid of five shortcuts. onCreateView inflates the layout and wires
 * every view and listener through initView. onStart reloads the membership card from the server on
 * each start. onResume first resets the header from the profile saved in SpSaveData, then initData
 * fetches the live profile and writes it back to SpSaveData. Buying membership chains two
 * requests, an order and then a payment signature, before a pay request goes to the WeChat open
 * SDK; most actions open LoginActivity instead when no user is logged in.
 */
package com.renravia.gfruser.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bu_ish.utils.TipToast;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renravia.gfruser.Injection;
import com.renravia.gfruser.R;
import com.renravia.gfruser.activity.AccountActivity;
import com.renravia.gfruser.activity.AddressMangerActivity;
import com.renravia.gfruser.activity.CouponsActivity;
import com.renravia.gfruser.activity.LoginActivity;
import com.renravia.gfruser.activity.OverlordActivity;
import com.renravia.gfruser.activity.SettingActivity;
import com.renravia.gfruser.activity.VideoActivity;
import com.renravia.gfruser.activity.WebViewActivity;
import com.renravia.gfruser.adapter.MineRecyclerAdapter;
import com.renravia.gfruser.api.AdvertisementApi;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.OrderApi;
import com.renravia.gfruser.api.UserApi;
import com.renravia.gfruser.base.BaseFragment;
import com.renravia.gfruser.bean.CreateSignData;
import com.renravia.gfruser.bean.MembershipInfo;
import com.renravia.gfruser.bean.UserInfoData;
import com.renravia.gfruser.bean.UserSavaData;
import com.renravia.gfruser.custom_view.CircleImageView;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.model.SpSaveData;
import com.renravia.gfruser.utils.GlideImageManager;
import com.renravia.gfruser.utils.UrlUtils;
import com.renravia.gfruser.vm.AdvertisementViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MineFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Root view inflated in onCreateView; initView finds every child through it, so initView must
     * run after inflation.
     */
    private View view;
    private CircleImageView mineHead;
    private TextView headName;
    private RecyclerView mineRecycler;
    private TextView tvMembershipDiscount;
    private TextView tvMembershipTips;
    private TextView tvMembershipPrice;
    private ImageView ivMembershipAgreement;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getContext() == null) {
            return;
        }
        AdvertisementViewModel viewModel =
                ViewModelProviders.of(this, Injection.provideAdvertisementViewModelFactory(getContext().getApplicationContext())).get(AdvertisementViewModel.class);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mine_fragment_layout,container,false);
        initView();
        return view;
    }

    /**
     * Runs only for a logged-in user. A network failure is ignored, leaving the header as onResume
     * left it.
     */
    private void initData(){
        if (UserManager.getInstance().hasLogin()){
            UserApi.getUserInfo(new ApiCallbackV2<UserInfoData>() {
                @Override
                public void onFailure(IOException throwable) {

                }

                @Override
                public void onResponse(ApiResponseV2<UserInfoData> response) {
                    // A reply for a screen already closed is dropped.
                    if (response.getData() != null && getContext() != null){

                        // A null or empty avatar URL falls back to the bundled default head image
                        // instead of asking Glide to load it.
                        if (response.getData().getAvatar() != null && !response.getData().getAvatar().equals("")){
                            GlideImageManager.loadImage(getContext(), response.getData().getAvatar(),mineHead);
                        }else {
                            mineHead.setImageDrawable(getResources().getDrawable(R.mipmap.default_head_image));
                        }
                        // Persists the fresh profile, including its status and openId, into the
                        // same store that onResume reads from on the next resume.
                        SpSaveData spSaveData = new SpSaveData();
                        spSaveData.setUserData(getContext(),response.getData().getId(),response.getData().getPhone(),response.getData().getNickname(),response.getData().getAvatar(),response.getData().getStatus(),response.getData().getOpenId());

                        RequestOptions requestOptions1 = RequestOptions.bitmapTransform(new RoundedCorners(5));
                        headName.setText(response.getData().getNickname());

                    }
                }
            });

        }

    }

    /**
     * Reads every view from the root into fields and attaches the click handlers; the header and
     * back image use this fragment's onClick.
     */
    private void initView() {
        LinearLayout headLogin = view.findViewById(R.id.head_login);
        ImageView imageBack = view.findViewById(R.id.image_back);
        mineHead = view.findViewById(R.id.mine_head);
        headName = view.findViewById(R.id.head_name);
        mineRecycler = view.findViewById(R.id.mine_recycler);
        headLogin.setOnClickListener(this);
        imageBack.setOnClickListener(this);
        tvMembershipDiscount = view.findViewById(R.id.membership_discount);
        tvMembershipTips = view.findViewById(R.id.membership_tips);
        tvMembershipPrice = view.findViewById(R.id.membership_price);
        ivMembershipAgreement = view.findViewById(R.id.membership_agreement);
        // A logged-in tap runs two requests in sequence: createMemberOrder returns an order id,
        // which createSign then turns into payment parameters.
        tvMembershipPrice.setOnClickListener(v -> {
            if (UserManager.getInstance().hasLogin()) {
                OrderApi.createMemberOrder(new ApiCallbackV2<String>() {

                    @Override
                    public void onFailure(IOException throwable) {

                    }

                    @Override
                    public void onResponse(ApiResponseV2<String> response) {
                        // Any code other than 200 shows the server's message and stops, so
                        // createSign is never called without an order id.
                        if (response.getCode() != 200) {
                            TipToast.show(response.getMsg());
                            return;
                        }
                        // The order id from the first response is sent with the order kind
                        // "MEMBER_ORDER" and the channel "wx_app".
                        OrderApi.createSign(response.getData(), "MEMBER_ORDER", "wx_app", new ApiCallbackV2<CreateSignData>() {
                            @Override
                            public void onFailure(IOException throwable) {

                            }

                            @Override
                            public void onResponse(ApiResponseV2<CreateSignData> response) {
                                if (response.getCode() == 200) {
                                    // The order type is saved before sendReq, tagging this payment
                                    // as a membership order started from this screen.
                                    SpSaveData.savePayOrderType(tvMembershipPrice.getContext(),"MineFragment|MemberOrder");
                                    // The context is taken from the price button's view, which
                                    // always has one, rather than from getContext().
                                    IWXAPI api = WXAPIFactory.createWXAPI(tvMembershipPrice.getContext(), UrlUtils.wxAppid,false);
                                    api.registerApp(UrlUtils.wxAppid);
                                    PayReq req = new PayReq();
                                    req.appId = UrlUtils.wxAppid;
                                    req.partnerId = "YOUR_PARTNER_ID";
                                    // Every PayReq field except the app id and partner id is
                                    // copied from the signed data that createSign returned.
                                    req.prepayId = response.getData().getPrepayId();
                                    req.packageValue = response.getData().getPackageValue();
                                    req.nonceStr = response.getData().getNonceStr();
                                    req.timeStamp = response.getData().getTimeStamp();
                                    req.sign = response.getData().getSign();
                                    api.sendReq(req);
                                } else {
                                    TipToast.show(response.getMsg());
                                }
                            }
                        });
                    }
                });
            } else {
                LoginActivity.startActivity(getContext());
            }
        });
        // The agreement page URL comes from UserApi.appConfig and opens in the in-app web view.
        ivMembershipAgreement.setOnClickListener(v -> WebViewActivity.start(v.getContext(), UserApi.appConfig.getMemberUrl(), "霸王卡协议"));

        // Five entries, "0" to "4", one per grid cell; the click handler below branches on
        // positions 0 to 4.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            list.add(i+"");
        }

        // With three columns the five cells fill two rows: three cells on the first and two on the
        // second.
        mineRecycler.setLayoutManager(new GridLayoutManager(getContext(),3));
        MineRecyclerAdapter recyclerAdapter = new MineRecyclerAdapter(getContext(),list);
        // Position 0 opens address management and 1 opens coupons, both with type 1; 2 opens
        // settings; 3 opens the customer-service chat; 4 opens the video screen. Positions 0, 1, 2
        // and 4 send a logged-out user to LoginActivity instead.
        recyclerAdapter.setOnItmeClickListener(position -> {
            if (position == 0){
                if (UserManager.getInstance().hasLogin()){
                    Intent intent = new Intent(getContext(), AddressMangerActivity.class);
                    intent.putExtra("type",1);
                    getContext().startActivity(intent);
                }else {
                    LoginActivity.startActivity(getContext());
                }
            }else if (position == 1){
                if (UserManager.getInstance().hasLogin()){
                    Intent intent = new Intent(getContext(), CouponsActivity.class);
                    intent.putExtra("type",1);
                    startActivity(intent);
                }else {
                    LoginActivity.startActivity(getContext());
                }
            }else if (position == 2){
                if (UserManager.getInstance().hasLogin()){
                    startActivity(new Intent(getContext(), SettingActivity.class));
                }else {
                    LoginActivity.startActivity(getContext());
                }
            }else if (position == 3){
                // 跳转微信AppId, 提供给咨询支持
                String appId = UrlUtils.JUMPWXAPPID;

                // Opens the customer-service chat with the separate jump app id; unlike the other
                // positions, this needs no login.
                IWXAPI mIWXAPI = WXAPIFactory.createWXAPI(getContext(), appId);
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                // 企业微信id
                req.corpId = UrlUtils.CORPID;
                // 自定义客服链接
                req.url = UrlUtils.CUSTOMERURL;
                mIWXAPI.sendReq(req);
            }else if (position == 4){
                // When no advertisement has been loaded, position 4 does nothing at all, not even
                // a login prompt.
                if (AdvertisementApi.advertisementBean != null) {
                    if (UserManager.getInstance().hasLogin()) {
                        startActivity(new Intent(getContext(), VideoActivity.class));
                    } else {
                        LoginActivity.startActivity(getContext());
                    }
                }
            }
        });
        mineRecycler.setAdapter(recyclerAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start so the card reflects renewals made elsewhere. An answer
        // without data (an error) leaves the card as it is.
        UserApi.getMembershipInfo(new ApiCallbackV2<MembershipInfo>() {
            @Override
            public void onFailure(IOException throwable) {
            }

            @Override
            public void onResponse(ApiResponseV2<MembershipInfo> response) {
                MembershipInfo membershipInfo = response.getData();
                if (membershipInfo == null) return;
                // Three states: a current member sees the renewal price and the voucher amount; a
                // former member (end time set) sees the renewal price with the voucher line
                // hidden; anyone else sees the open-now label. For example, a member price of 99
                // yields "¥99续费".
                if (membershipInfo.isMemberFlag()) {
                    tvMembershipPrice.setText("¥" + membershipInfo.getMemberPrice() + "续费");
                    tvMembershipDiscount.setVisibility(View.VISIBLE);
                    tvMembershipDiscount.setText("抵用金：" + membershipInfo.getMoney() + "元");
                    tvMembershipTips.setText(membershipInfo.getMemberDesc());
                } else if (membershipInfo.getEndTime() != null) {
                    tvMembershipPrice.setText("¥" + membershipInfo.getMemberPrice() + "续费");
                    tvMembershipDiscount.setVisibility(View.GONE);
                    tvMembershipTips.setText(membershipInfo.getMemberDesc());
                } else {
                    tvMembershipPrice.setText("立即开通");
                    tvMembershipDiscount.setVisibility(View.GONE);
                    tvMembershipTips.setText(membershipInfo.getMemberDesc());
                }
            }
        });
    }

    /**
     * Only request code 1 is handled. An empty result array, as when the request is cancelled,
     * counts as a denial and shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1){
            if (grantResults.length>0&&grantResults[0] == PackageManager.PERMISSION_GRANTED){
                call();
            }else {
                Toast.makeText(getContext(),"权限没有开启",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The header opens the account screen or the login screen depending on login state; the
        // back image always opens OverlordActivity.
        switch (v.getId()){
            case R.id.head_login:
                if (UserManager.getInstance().hasLogin()){
                    startActivity(new Intent(getContext(),AccountActivity.class));
                }else {
                    LoginActivity.startActivity(getContext());
                }

                break;
            case R.id.image_back:
                startActivity(new Intent(getContext(),OverlordActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the header updates after returning from the login or account
        // screens.
        super.onResume();
        SpSaveData getInfo = new SpSaveData();
        UserSavaData info = getInfo.getUserData(getContext());
        String userNickname = info.getUserNickname();
        String userPhone = info.getUserPhone();
        // The header resets to the default avatar and login prompt only when the saved nickname is
        // empty and the saved phone is the string "null".
        if (userNickname.equals("") && userPhone.equals("null")) {
            mineHead.setImageDrawable(getResources().getDrawable(R.mipmap.default_head_image));
            headName.setText("请登录");
        }
        // Called after the reset, so a logged-in user's header is filled from the server
        // afterwards.
        initData();
    }

    /**
     * Reached only from a granted permission result for request code 1. ACTION_CALL dials the
     * customer service number directly, without showing the dialer first.
     */
    private void call() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + UrlUtils.KEY_CUSTOMER_SERVICE_PHONE_NUMBER);
        intent.setData(data);
        startActivity(intent);
    }

}
