/*
 * Exercises the Mine tab under Robolectric: address creation, editing, deletion and picking for an
 * order, and area choice by location. It also covers coupon listing and picking, the membership
 * card in its states and error cases, the advert video reward, and the customer-service entry.
 * Each test drives screens by clicking views and checks results in server records, toasts, result
 * codes and intents, or log lines. The helpers lay out a `RecyclerView` at a fixed size so its
 * rows exist, read texts, press save and capture the toast, turn the bottom wheel picker, and seed
 * addresses straight through the API.
 */
package com.renravia.gfruser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.aigestudio.wheelpicker.WheelPicker;
import com.renravia.gfruser.activity.AddChooseAddressActivity;
import com.renravia.gfruser.activity.AddressMangerActivity;
import com.renravia.gfruser.activity.CouponsActivity;
import com.renravia.gfruser.activity.EditextAddressActivity;
import com.renravia.gfruser.activity.LoginActivity;
import com.renravia.gfruser.activity.MainActivity;
import com.renravia.gfruser.activity.OverlordActivity;
import com.renravia.gfruser.activity.SubmitOrderActivity;
import com.renravia.gfruser.activity.VideoActivity;
import com.renravia.gfruser.activity.WebViewActivity;
import com.renravia.gfruser.api.AddressApi;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.AdvertisementApi;
import com.renravia.gfruser.api.OrderApi;
import com.renravia.gfruser.api.UserApi;
import com.renravia.gfruser.bean.AddressAddData;
import com.renravia.gfruser.bean.GetDeliveryTimeListBean;
import com.renravia.gfruser.bean.MembershipInfo;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.model.Advertisement;
import com.renravia.gfruser.model.SpSaveData;
import com.renravia.gfruser.repository.Resource;
import com.renravia.gfruser.utils.UrlUtils;
import com.renravia.gfruser.vm.AdvertisementViewModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/** Issue 10: the Mine tab's addresses, coupons, membership card, advert video and customer service. */
public class MineTabTest extends AppTestBase {

    /**
     * `AdvertisementApi` keeps the loaded advert and the prize flag in static fields. Without this
     * reset they would carry over between tests run in the same JVM.
     */
    @Before
    public void freshProcessState() {
        // What a new process starts with: no advert loaded and a prize to win.
        AdvertisementApi.advertisementBean = null;
        AdvertisementApi.canGetPrize = true;
    }

    // ------------------------------------------------------------------ addresses

    @Test
    public void addsEditsAndDeletesAnAddressFromTheMineGrid() {
        // Covers the whole address form: picking the area by location, choosing building and house
        // number from the template, each validation toast in turn, and then editing and deleting
        // through the list.
        String uid = login("13100000001").getUid();
        // These coordinates lie nearest the first area, so it sorts to the top of the area list.
        setLocation(30.2750, 120.0720); // at 西溪园区
        // Creates the location manager singleton with the application context, ahead of the
        // screens that read the location.
        com.renravia.gfruser.base.LocationManager.getInstance(app);
        idle();
        // Grid cell 0 opens the address list.
        AddressMangerActivity list = launchNext(mineGridClick(launchMine(), 0), AddressMangerActivity.class);
        assertEquals("地址管理", ((TextView) list.findViewById(R.id.title_name)).getText().toString());

        list.findViewById(R.id.mine_add_address).performClick();
        EditextAddressActivity edit = launchNext(list, EditextAddressActivity.class);
        // Each `saveAndToast` call returns the message for the first field still missing. The
        // steps below fill them in order: area, building, house number, name, gender, phone.
        assertEquals("请选择地址", saveAndToast(edit));

        // The area: nearest first, relocating re-sorts, a pick comes back with result 333.
        edit.findViewById(R.id.choose_address).performClick();
        // The choose screen is started by hand from the captured intent, so its result can be
        // handed back to `edit` through `receiveResult` with that same intent.
        Intent chooseIntent = shadowOf(edit).getNextStartedActivity();
        AddChooseAddressActivity choose = launch(AddChooseAddressActivity.class, chooseIntent);
        RecyclerView areas = choose.findViewById(R.id.address_recycler);
        waitUntil("areas near 西溪", () -> "西溪园区".equals(rowText(areas, 0, R.id.area_name)));
        setLocation(30.2790, 120.1420); // moved to 文三园区
        choose.findViewById(R.id.reset_location).performClick();
        waitUntil("areas near 文三", () -> "文三园区".equals(rowText(areas, 0, R.id.area_name)));
        row(areas, 0).performClick();
        // Picking an area finishes the choose screen with result code 333.
        assertEquals(333, shadowOf(choose).getResultCode());
        // Spoils the template reply that follows the area pick, so the form gets the area but no
        // template.
        server.garbleNext("userapi/address/get_address_template");
        shadowOf(edit).receiveResult(chooseIntent, 333, shadowOf(choose).getResultIntent());
        idle();
        assertEquals("文三园区", text(edit, R.id.address_user));
        assertEquals("请填写楼栋", saveAndToast(edit));
        // The area's template can't be read: no building picker until it loads on coming back.
        settle();
        // An unchanged dialog count shows that the building field opened no picker while the
        // template is missing.
        int dialogs = ShadowDialog.getShownDialogs().size();
        edit.findViewById(R.id.editext_address_storied).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Coming back to the screen loads the template again, this time readable.
        comeBack(edit);

        // Building and house number from the area's template, in the wheel picker.
        settle();
        edit.findViewById(R.id.editext_address_storied).performClick();
        pickInWheel(0); // 1号楼
        edit.findViewById(R.id.editext_address_addresses).performClick();
        pickInWheel(0); // 101室
        edit.findViewById(R.id.editext_address_storied).performClick();
        // Changing the building drops the house number chosen for the old one, so the next save
        // asks for a house number again.
        pickInWheel(1); // 2号楼: 101室 was 1号楼's
        assertEquals("2号楼", text(edit, R.id.editext_address_storied));
        assertEquals("请填写门牌号", saveAndToast(edit));
        edit.findViewById(R.id.editext_address_addresses).performClick();
        pickInWheel(1); // 202室
        assertEquals("202室", text(edit, R.id.editext_address_addresses));

        assertEquals("请填写姓名", saveAndToast(edit));
        ((EditText) edit.findViewById(R.id.editext_address_name)).setText("张三");
        assertEquals("请填写性别", saveAndToast(edit));
        edit.findViewById(R.id.sex_female).performClick();
        // With name and gender set, the phone check still fails because the phone field is empty.
        assertEquals("请填写正确手机号", saveAndToast(edit));
        ((EditText) edit.findViewById(R.id.editext_address_phone)).setText("13100000001");
        edit.findViewById(R.id.company_label).performClick();
        edit.findViewById(R.id.save_address).performClick();
        waitUntil("address/add", edit::isFinishing);
        Map<String, Object> saved = server.addressesOf(uid).get(0);
        // The chosen area is stored by id: 1 for the second area in the list.
        assertEquals(1, ((Number) saved.get("areaId")).intValue());
        // Joins seven stored fields with spaces, so a single assertion compares the whole record.
        assertEquals("文三园区 2号楼 202室 张三 女士 13100000001 公司", saved.get("address") + " " + saved.get("building")
                + " " + saved.get("houseNumber") + " " + saved.get("contacts") + " " + saved.get("gender")
                + " " + saved.get("phone") + " " + saved.get("label"));

        // Back on the list it shows; its edit icon opens it filled in; save edits it.
        RecyclerView rows = list.findViewById(R.id.address_recycler);
        // The new row appears only after this pause-and-resume cycle makes the list read its
        // addresses again.
        resume(list);
        waitUntil("list", () -> "张三".equals(rowText(rows, 0, R.id.address_list_name)));
        assertEquals("公司", rowText(rows, 0, R.id.address_list_label));
        // Spoils the template on the edit screen, to check that an already filled form still opens
        // no house-number picker until the template loads.
        server.garbleNext("userapi/address/get_address_template");
        row(rows, 0).findViewById(R.id.address_list_editext).performClick();
        EditextAddressActivity change = launchNext(list, EditextAddressActivity.class);
        settle(); // no template read: no house-number picker
        dialogs = ShadowDialog.getShownDialogs().size();
        change.findViewById(R.id.editext_address_addresses).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        comeBack(change);
        settle(); // the template keeps the building and house number it knows
        assertEquals("文三园区|2号楼|202室|张三|13100000001", text(change, R.id.address_user) + "|"
                + text(change, R.id.editext_address_storied) + "|" + text(change, R.id.editext_address_addresses) + "|"
                + text(change, R.id.editext_address_name) + "|" + text(change, R.id.editext_address_phone));
        ((EditText) change.findViewById(R.id.editext_address_name)).setText("李四");
        change.findViewById(R.id.save_address).performClick();
        waitUntil("address/edit", change::isFinishing);
        assertEquals("李四 202室", server.addressesOf(uid).get(0).get("contacts") + " "
                + server.addressesOf(uid).get(0).get("houseNumber"));
        resume(list);
        waitUntil("edited row", () -> "李四".equals(rowText(rows, 0, R.id.address_list_name)));

        // Delete removes it.
        row(rows, 0).findViewById(R.id.address_list_editext).performClick();
        EditextAddressActivity delete = launchNext(list, EditextAddressActivity.class);
        delete.findViewById(R.id.delete_address).performClick();
        waitUntil("address/clear", delete::isFinishing);
        assertTrue(server.addressesOf(uid).isEmpty());
    }

    /**
     * Seeds one address in area 2 and one in area 1, saves area 1 as the current area and opens
     * the list in order-picking mode with `type` 2.
     */
    @Test
    public void picksOnlyADeliverableAddressForAnOrder() {
        login("13100000002");
        addAddress(2, "王五");
        addAddress(1, "赵六");
        new SpSaveData().setAreaId(app, "1");
        Intent fromOrder = new Intent(app, AddressMangerActivity.class).putExtra("type", 2);
        AddressMangerActivity picker = launch(AddressMangerActivity.class, fromOrder);
        RecyclerView rows = picker.findViewById(R.id.address_recycler);
        waitUntil("order addresses", () -> rows.getAdapter() != null);
        assertEquals("选择收货地址", text(picker, R.id.title_name));
        // Row 0 is the area-1 address, row 1 is the out-of-range divider and row 2 is the area-2
        // address, so adapter positions count the divider.
        assertEquals("赵六", rowText(rows, 0, R.id.address_list_name));
        assertTrue(visibleTexts(row(rows, 1)).contains("以下地址超出配送范围"));
        assertEquals("王五", rowText(rows, 2, R.id.address_list_name));
        // a pull reloads the list, and the spinner stops with the reply
        pullToRefresh(picker.findViewById(R.id.refresh_data));
        settle();
        // After the pull and the reply, the refresh header shows its done text.
        assertTrue(visibleTexts(picker.findViewById(R.id.refresh_data)).contains("刷新完成"));

        // The out-of-range row is not pickable, but its edit icon opens it filled in.
        row(rows, 2).performClick();
        assertFalse(picker.isFinishing());
        row(rows, 2).findViewById(R.id.address_list_editext).performClick();
        EditextAddressActivity edit = launchNext(picker, EditextAddressActivity.class);
        settle();
        // The form is filled from the area-2 seed, with the building that `addAddress` gave it.
        assertEquals("西溪园区|A座", text(edit, R.id.address_user) + "|" + text(edit, R.id.editext_address_storied));

        row(rows, 0).performClick();
        assertTrue(picker.isFinishing());
        // Picking an in-range row finishes with result 111, carrying the address's name and area
        // id. `getIntExtra`'s default of 0 would show a missing `areaId`.
        assertEquals(111, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("赵六", picked.getStringExtra("name"));
        assertEquals(1, picked.getIntExtra("areaId", 0));
    }

    /**
     * In order mode, the area-list request carries the saved area id 2.
     * `assertClosedScreenIgnoresAFix` then checks the closed screen against a later location fix
     * for that request path.
     */
    @Test
    public void areasForAnOrderAskForTheSavedAreaAndStopWithTheScreen() {
        setLocation(30.2750, 120.0720);
        new SpSaveData().setAreaId(app, "2");
        AddChooseAddressActivity choose = launch(AddChooseAddressActivity.class,
                new Intent(app, AddChooseAddressActivity.class).putExtra("fromOrder", true));
        settle();
        assertEquals("2", server.lastParams("userapi/address/area_list").get("areaId"));
        assertClosedScreenIgnoresAFix(choose, "userapi/address/area_list");
    }

    // ------------------------------------------------------------------ coupons

    @Test
    public void listsCouponsUsableFirstExpandsRulesAndReturnsAPick() {
        // Moves the server clock eight days ahead so the seven-day coupon counts as expired. The
        // finally block clears it, so later tests see the real time.
        login("13100000003");
        server.setNow(LocalDateTime.now().plusDays(8)); // the 7-day coupon has run out
        try {
            // Grid cell 1 opens the user's own coupon list.
            CouponsActivity coupons = launchNext(mineGridClick(launchMine(), 1), CouponsActivity.class);
            RecyclerView rows = coupons.findViewById(R.id.coupons_recycler);
            waitUntil("coupons", () -> rows.getAdapter() != null);
            assertEquals(3, rows.getAdapter().getItemCount()); // the user's three, nothing more
            server.garbleNext("userapi/user_coupon/list"); // a refresh that can't be read keeps them
            pullToRefresh(coupons.findViewById(R.id.refresh_data));
            settle();
            assertEquals(3, rows.getAdapter().getItemCount());
            assertEquals("新人八五折券|满30减6元券|套餐立减3元", rowText(rows, 0, R.id.coupons_instructions) + "|"
                    + rowText(rows, 1, R.id.coupons_instructions) + "|" + rowText(rows, 2, R.id.coupons_instructions));
            // usable ones use coupons_recycler_item (type 0), the rest coupons_recycler_item_not (1)
            assertEquals(0, rows.getAdapter().getItemViewType(1));
            assertEquals(1, rows.getAdapter().getItemViewType(2));
            // The discount coupon shows 85 in `coupons_price` and the cash coupon shows 6.0.
            assertEquals("85", rowText(rows, 0, R.id.coupons_price));
            assertEquals("6.0", rowText(rows, 1, R.id.coupons_price));

            TextView rules = row(rows, 0).findViewById(R.id.coupons_conditions);
            row(rows, 0).findViewById(R.id.coupons_linear).performClick();
            // Clicking the coupon body toggles its rules between unlimited lines and a single
            // line.
            assertEquals(Integer.MAX_VALUE, rules.getMaxLines());
            row(rows, 0).findViewById(R.id.coupons_linear).performClick();
            assertEquals(1, rules.getMaxLines());
            row(rows, 0).performClick();
            assertFalse("my coupons pick nothing", coupons.isFinishing());

            // `type` 2 opens the list for an order. There a tap finishes with result 444, carrying
            // the coupon's fold text and id.
            CouponsActivity forOrder = launch(CouponsActivity.class,
                    new Intent(app, CouponsActivity.class).putExtra("type", 2));
            RecyclerView orderRows = forOrder.findViewById(R.id.coupons_recycler);
            waitUntil("order coupons", () -> orderRows.getAdapter() != null);
            row(orderRows, 0).performClick();
            assertEquals(444, shadowOf(forOrder).getResultCode());
            assertEquals("85折", shadowOf(forOrder).getResultIntent().getStringExtra("textFold"));
            // The id must be positive; 0 is `getIntExtra`'s default for a missing extra.
            assertTrue(shadowOf(forOrder).getResultIntent().getIntExtra("coupons_id", 0) > 0);
        } finally {
            server.setNow(null);
        }
    }

    // ------------------------------------------------------------------ membership card

    @Test
    public void membershipCardOpensAnUnpaidOrderAndTheAgreement() {
        // From both the Mine card and the card page, opening membership reaches billing and ends
        // with the unpaid toast. The agreement link opens the member page url taken from the app
        // config.
        login("13100000004");
        View mine = launchMine();
        TextView price = mine.findViewById(R.id.membership_price);
        waitUntil("member state", () -> "立即开通".equals(price.getText().toString()));

        price.performClick();
        waitUntil("billing answer", () -> "支付服务暂不可用，订单未支付".equals(ShadowToast.getTextOfLatestToast()));

        Activity main = (Activity) mine.getContext();
        // The agreement link reads `UserApi.appConfig`, so the test waits until it has been filled
        // in before clicking.
        waitUntil("app config", () -> UserApi.appConfig != null);
        mine.findViewById(R.id.membership_agreement).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(UserApi.appConfig.getMemberUrl(), web.getStringExtra("uri"));
        assertTrue(web.getStringExtra("uri").endsWith("/static/member.html"));

        mine.findViewById(R.id.image_back).performClick();
        OverlordActivity card = launchNext(main, OverlordActivity.class);
        waitUntil("card state", () -> allText(card).contains(card.getString(R.string.overlord_not_member)));
        // Clears the earlier toast, whose text is the same, so that the following wait can only
        // pass on a new one.
        ShadowToast.reset();
        card.findViewById(R.id.tv_member_open).performClick();
        waitUntil("billing answer", () -> "支付服务暂不可用，订单未支付".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void membershipCardShowsMemberAndExpiredStates() {
        // Builds its own `ActivityController` so the activity can be cycled through pause, stop,
        // restart, start and resume. After each cycle the card shows the new membership state.
        login("13100000005");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            main.get().findViewById(R.id.activity_main_LMe).performClick();
            View mine = main.get().getSupportFragmentManager().findFragmentByTag("mine").getView();
            TextView price = mine.findViewById(R.id.membership_price);
            TextView balance = mine.findViewById(R.id.membership_discount);
            waitUntil("member state", () -> "立即开通".equals(price.getText().toString()));

            // Billing succeeds only while this flag is on. It is switched off right after the
            // settle, so that no other payment goes through.
            server.setBillingPaid(true); // only this test's own payment goes through
            price.performClick();
            settle();
            server.setBillingPaid(false);
            main.pause().stop().restart().start().resume();
            // A member sees the renewal price and a visible balance line of 10.0.
            waitUntil("member", () -> "¥19.9续费".equals(price.getText().toString()) && balance.isShown());
            assertEquals("抵用金：10.0元", balance.getText().toString());

            // Thirty-one days later the membership has expired: the balance line hides, but the
            // renewal price stays.
            server.setNow(LocalDateTime.now().plusDays(31));
            main.pause().stop().restart().start().resume();
            waitUntil("expired", () -> !balance.isShown());
            assertEquals("¥19.9续费", price.getText().toString());
        } finally {
            // Waits for outstanding calls first, then restores billing and the clock, and destroys
            // the activity so that none of its state reaches the next test.
            waitForCalls();
            server.setBillingPaid(false);
            server.setNow(null);
            main.pause().stop().destroy();
        }
    }

    @Test
    public void membershipErrorsReachTheCardAndThePage() {
        // Each `garbleNext` spoils one reply. A spoiled status read leaves the card unchanged. A
        // spoiled create reply shows its parse error as a toast on both the card and the page, and
        // a direct API call receives code -1.
        login("13100000008");
        server.garbleNext("userapi/member/get_member");
        View mine = launchMine();
        settle(); // the card keeps its looks
        server.garbleNext("userapi/member/create");
        mine.findViewById(R.id.membership_price).performClick();
        waitUntil("the order's error", () -> "数据解析失败".equals(ShadowToast.getTextOfLatestToast()));

        server.garbleNext("userapi/member/get_member");
        mine.findViewById(R.id.image_back).performClick();
        OverlordActivity card = launchNext((Activity) mine.getContext(), OverlordActivity.class);
        settle();
        ShadowToast.reset();
        server.garbleNext("userapi/member/create");
        card.findViewById(R.id.tv_member_open).performClick();
        waitUntil("the order's error", () -> "数据解析失败".equals(ShadowToast.getTextOfLatestToast()));

        server.garbleNext("userapi/member/get_member");
        int[] code = {0};
        // Calls the API directly with a `Reply` that records the code, so the test sees what a
        // caller outside the screens receives.
        UserApi.getMembershipInfo(new Reply<MembershipInfo>() {
            @Override
            public void onResponse(ApiResponseV2<MembershipInfo> apiResponse) {
                code[0] = apiResponse.getCode();
            }
        });
        waitUntil("the error reaches the caller", () -> code[0] == -1);
    }

    // ------------------------------------------------------------------ advert video

    @Test
    public void advertViewModelHandsOutWhatItLoaded() {
        // With `advertisementBean` reset to null by `freshProcessState`, loading yields an `ERROR`
        // resource carrying the no-advert message.
        AdvertisementViewModel model = Injection.provideAdvertisementViewModelFactory(app).create(AdvertisementViewModel.class);
        model.loadAdvertisement();
        Resource<Advertisement> none = model.getAdvertisement().getValue();
        assertEquals(Resource.Status.ERROR, none.status); // no advert loaded yet
        assertEquals("暂无广告", none.message);
    }

    @Test
    public void advertPlaysToTheEndAndClaimsTheReward() {
        // Needs a logged-in member, area 2 saved, and the advert loaded by the Mine tab before
        // grid cell 4 opens the video.
        login("13100000006");
        becomeMember();
        new SpSaveData().setAreaId_Name(app, "2", "西溪园区"); // the advert runs in area 2
        View mine = launchMine();
        waitUntil("advert", () -> AdvertisementApi.advertisementBean != null);

        VideoActivity video = launchNext(mineGridClick(mine, 4), VideoActivity.class);
        // Each poll moves the main looper 500 ms, so playback advances between checks until the
        // screen finishes.
        waitUntil("played to the end and rewarded", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return video.isFinishing();
        });
        assertEquals(video.getString(R.string.video_reward_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitOrdersFreeOrderOfferLeadsToTheAdvert() throws Exception {
        login("13100000007");
        becomeMember();
        new SpSaveData().setAreaId(app, "2");
        // Fetches the meal list for area 2 through the API.
        List<GetDeliveryTimeListBean> meals = this.<List<GetDeliveryTimeListBean>>call(r -> OrderApi.getDeliveryTimeList("2", r));
        SpSaveData.saveTime(app, meals.get(0)); // the meal picked on the home page
        SubmitOrderActivity submit = launch(SubmitOrderActivity.class);
        View lookVideo = submit.findViewById(R.id.look_video);
        waitUntil("free-order offer", () -> lookVideo.getVisibility() == View.VISIBLE);
        lookVideo.performClick();
        // The offer is the latest dialog shown; its agree button starts `VideoActivity`.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(offer.getWindow().getDecorView()).contains("看视频可享受免单特权"));
        offer.findViewById(R.id.tvAgree).performClick();
        assertEquals(VideoActivity.class.getName(),
                shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void advertEntryAsksALoggedOutUserToLogIn() {
        // With an advert loaded but no session, grid cell 4 starts `LoginActivity` instead of the
        // video.
        new SpSaveData().setAreaId_Name(app, "2", "西溪园区");
        View mine = launchMine();
        waitUntil("advert", () -> AdvertisementApi.advertisementBean != null);
        Activity main = mineGridClick(mine, 4);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ customer service

    @Test
    public void customerServiceSendsTheWeChatRequest() {
        View mine = launchMine();
        // Clears the captured log first, so that only lines from this click are searched.
        ShadowLog.clear();
        mineGridClick(mine, 3);
        // The SDK is made for the customer-service app id and sends the request; without WeChat
        // on the test device it stops at WeChat's signature check.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("appId = " + UrlUtils.JUMPWXAPPID)));
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.contains("sendReq failed for wechat app signature check failed")));
    }

    // ------------------------------------------------------------------ helpers

    private View launchMine() {
        // Opens `MainActivity`, switches to the Mine tab, idles so the fragment is attached, and
        // returns the fragment's root view found by its tag.
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.activity_main_LMe).performClick();
        idle();
        return main.getSupportFragmentManager().findFragmentByTag("mine").getView();
    }

    /** Taps a cell of the Mine grid; returns the activity it was tapped in. */
    private static Activity mineGridClick(View mine, int position) {
        row(mine.findViewById(R.id.mine_recycler), position).performClick();
        idle();
        // The Mine view's context is the hosting `MainActivity`, which callers pass to
        // `launchNext` or query for the next started activity.
        return (Activity) mine.getContext();
    }

    private static View row(RecyclerView rv, int position) {
        // Measures and lays out the list at a fixed 1080x8000 before looking up the holder,
        // because `findViewHolderForAdapterPosition` finds only rows that have been laid out. The
        // tall height leaves room for every row of these short lists.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView rv, int position, int id) {
        // Returns null instead of throwing while the adapter is missing or has too few items, so
        // `waitUntil` can poll this before the list has loaded.
        if (rv.getAdapter() == null || rv.getAdapter().getItemCount() <= position) {
            return null;
        }
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String saveAndToast(Activity edit) {
        // Resets toasts first, so a save that shows no toast returns null rather than an older
        // message.
        ShadowToast.reset();
        edit.findViewById(R.id.save_address).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Turns the wheel of the open bottom picker to a row and confirms it. */
    private static void pickInWheel(int position) {
        // Takes the latest dialog as the open picker, moves its wheel to the row and confirms with
        // `enter`.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelPicker) dialog.findViewById(R.id.wp)).setSelectedItemPosition(position);
        dialog.findViewById(R.id.enter).performClick();
        idle();
    }

    private static void resume(Activity a) {
        // Calls `onPause` and then `onResume` through the instrumentation, so the activity repeats
        // its resume work, then idles so the results are applied.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        idle();
    }

    private void addAddress(int areaId, String name) {
        // Adds an address through the API and waits for the reply. Area 1 gets 1号楼 and 101室, and
        // any other area gets A座 and 5楼, all with the same phone, label and logged-in uid.
        this.<AddressAddData>call(r -> AddressApi.addressAdd("", areaId + "", areaId == 1 ? "1号楼" : "A座", name, "先生",
                areaId == 1 ? "101室" : "5楼", "家", "null", "null", "13100000002",
                UserManager.getInstance().loadUser().getUid(), r));
    }
}
