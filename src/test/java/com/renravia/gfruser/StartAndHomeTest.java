/*
 * Robolectric tests for app start, MainActivity's three tabs, the first-start consent dialogs, the
 * home page, the delivery-area chooser and the live rooms, using the test server and helpers of
 * AppTestBase. Most tests first call agreed, which writes the same preference that accepting the
 * consent dialog writes, so that dialog stays away; setLocation before launch decides which
 * position the app sends. The tests read state through small helpers: shown for the visible tab
 * fragment, areaNames for the chooser rows, drawnTexts for what a view paints and playing for a
 * player's stream. Shared state that a test changes (the server clock, a live room's status, a
 * sticky event) is restored in a finally block so later tests start from the defaults.
 */
package com.renravia.gfruser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.renravia.gfruser.activity.ChooseAddressActivity;
import com.renravia.gfruser.activity.ListGoodsActivity;
import com.renravia.gfruser.activity.LiveActivity;
import com.renravia.gfruser.activity.LoginActivity;
import com.renravia.gfruser.activity.MainActivity;
import com.renravia.gfruser.activity.WebViewActivity;
import com.renravia.gfruser.api.AdvertisementApi;
import com.renravia.gfruser.api.UserApi;
import com.renravia.gfruser.dialog.PolicyAgreementDeclineConfirmDialog;
import com.renravia.gfruser.dialog.PolicyAgreementDialog;
import com.renravia.gfruser.model.SpSaveData;
import com.renravia.gfruser.receiver.DownloadReceiver;
import com.renravia.gfruser.utils.UrlUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.ui.widget.DanmakuView;

/** Issue 5: start and tabs, first-start consent, the home page, the delivery area, the live room. */
public class StartAndHomeTest extends AppTestBase {

    @Test
    public void startRunsWholeAndTheTabsSwitch() {
        // Clearing the static config lets the wait below prove that this start fetched it again.
        UserApi.appConfig = null;
        MainActivity main = launch(MainActivity.class);
        // UserApplication.onCreate ran to its end: the download receiver is registered.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof DownloadReceiver));
        // The config and the store list are fetched in the background after start, so the test
        // waits for both before checking.
        waitUntil("app config and store list", () -> UserApi.appConfig != null
                && SpSaveData.getStoreList(app) != null && !SpSaveData.getStoreList(app).isEmpty());
        assertTrue(shown(main, "home"));

        main.findViewById(R.id.activity_main_LMe).performClick();
        idle();
        assertTrue(shown(main, "mine"));
        assertFalse(shown(main, "home"));

        // Logged out, the order tab starts LoginActivity and the mine tab stays shown.
        main.findViewById(R.id.activity_main_LOrder).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(main, "mine"));

        login("13500000001");
        main.findViewById(R.id.activity_main_LOrder).performClick();
        idle();
        assertTrue(shown(main, "order"));
        main.findViewById(R.id.activity_main_lhomepage).performClick();
        idle();
        assertTrue(shown(main, "home"));

        // payment code comes back with extra "order", the order screens post their strings
        for (int[] pick : new int[][]{{3, 2}, {1, 1}, {2, 0}}) {
            // Each pair holds an order extra and the index of the tab it must show: 3 shows mine,
            // 1 shows order and 2 shows home.
            InstrumentationRegistry.getInstrumentation()
                    .callActivityOnNewIntent(main, new Intent(app, MainActivity.class).putExtra("order", pick[0]));
            idle();
            assertTrue("order=" + pick[0], shown(main, new String[]{"home", "order", "mine"}[pick[1]]));
        }
        // MainActivity listens for plain String events: "Order" shows the order tab and
        // "checkHome" shows home.
        EventBus.getDefault().post("Order");
        idle();
        assertTrue(shown(main, "order"));
        EventBus.getDefault().post("checkHome");
        idle();
        assertTrue(shown(main, "home"));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only warns with a toast; the second one finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出APP", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());

        // a tab posted sticky before the screen exists is shown once it starts
        EventBus.getDefault().postSticky("Order");
        try {
            assertTrue(shown(launch(MainActivity.class), "order"));
        } finally {
            // Removing the sticky event keeps later launches in other tests from opening on the
            // order tab.
            EventBus.getDefault().removeStickyEvent(String.class);
        }
    }

    @Test
    public void firstStartAsksForConsentOnce() {
        // Without agreed, the first start shows the policy dialog.
        MainActivity main = launch(MainActivity.class);
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy instanceof PolicyAgreementDialog && policy.isShowing());

        TextView tips = policy.findViewById(R.id.tvTips);
        // The tips text carries two links: the first opens AGREEMENT_URL and the second
        // PRIVACY_URL in WebViewActivity through the uri extra.
        ClickableSpan[] links = ((Spanned) tips.getText()).getSpans(0, tips.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (int i = 0; i < 2; i++) {
            links[i].onClick(tips);
            Intent web = shadowOf(main).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(i == 0 ? UrlUtils.AGREEMENT_URL : UrlUtils.PRIVACY_URL, web.getStringExtra("uri"));
        }

        // Declining swaps the policy dialog for a confirm dialog; agreeing there reopens the
        // policy dialog rather than accepting.
        policy.findViewById(R.id.tvDecline).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof PolicyAgreementDeclineConfirmDialog && confirm.isShowing());
        assertFalse(policy.isShowing());
        confirm.findViewById(R.id.tvAgree).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof PolicyAgreementDialog && again.isShowing());

        // the user allowed location meanwhile; agreeing starts it, and the home page asks by the position
        setLocation(30.2111, 120.2111);
        again.findViewById(R.id.tvAgree).performClick();
        // Accepting stores "1" under isTipShow, the value agreed writes in other tests.
        assertEquals("1", app.getSharedPreferences("isTip", 0).getString("isTipShow", null));
        waitUntil("area list for the position", () -> {
            Map<String, String> asked = server.lastParams("userapi/address/area_list");
            // The latitude is compared as the string the app sent, so the position must reach the
            // request unrounded.
            return asked != null && "30.2111".equals(asked.get("latitude"));
        });

        // The count before and after a second launch must match, proving the dialog is not shown
        // again.
        long policyDialogs = policyDialogsShown();
        launch(MainActivity.class);
        assertEquals(policyDialogs, policyDialogsShown());
    }

    @Test
    public void homePageShowsTheAreaMealsAndLiveRooms() {
        agreed();
        MainActivity main = launch(MainActivity.class);
        TextView area = main.findViewById(R.id.location_name);
        RecyclerView meals = main.findViewById(R.id.order_meal_recycler);
        TextView room1 = main.findViewById(R.id.tv_live_room1_status);
        // The area name, the meal slots and the live-room status arrive by separate requests, so
        // the test waits for all three.
        waitUntil("home page", () -> "文三园区".equals(area.getText().toString()) && meals.getAdapter() != null
                && "直播未开始".equals(room1.getText().toString()));
        // Four meal slots, two home banners, one activity banner and a visible cover are what the
        // test server's data yields.
        assertEquals(4, meals.getAdapter().getItemCount());
        assertEquals(2, ((android.view.ViewGroup) main.findViewById(R.id.home_banner)).getChildCount());
        assertEquals(1, ((android.view.ViewGroup) main.findViewById(R.id.activity_banner)).getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_cover).getVisibility());

        // logged out: the login bar shows and an open meal asks for login
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_back).getVisibility());
        // Logged out, tapping an open meal slot starts login instead of the goods list.
        clickItem(meals, 2);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login("13500000003");
        // Resuming the screen after login hides the login bar.
        comeBack(main);
        assertEquals(View.GONE, main.findViewById(R.id.bottom_back).getVisibility());
        clickItem(meals, 2);
        Intent goods = shadowOf(main).getNextStartedActivity();
        assertEquals(ListGoodsActivity.class.getName(), goods.getComponent().getClassName());
        assertNotNull(goods.getStringExtra("extra"));
        // The tapped slot's position is saved as the string "2".
        assertEquals("2", SpSaveData.getDish(main));
    }

    @Test
    public void aClosedMealSlotSaysSo() {
        agreed();
        // Fixing the server clock at 11:00 makes the lunch slot closed; the finally block restores
        // the real clock.
        server.setNow(LocalDate.now().atTime(LocalTime.of(11, 0)));
        try {
            login("13500000004");
            MainActivity main = launch(MainActivity.class);
            RecyclerView meals = main.findViewById(R.id.order_meal_recycler);
            waitUntil("meal slots", () -> meals.getAdapter() != null);
            clickItem(meals, 1); // 今天午餐, closed at 10:30
            assertEquals("该类目已打烊", ShadowToast.getTextOfLatestToast());
            // A closed slot only shows the toast and starts nothing.
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            server.setNow(null);
        }
    }

    @Test
    public void theMealCardsWaitForTheirSlotList() {
        agreed();
        // Counting earlier requests lets the wait below detect the new one.
        int asked = server.paramsOf("userapi/order/get_delivery_time_list").size();
        // The next reply to this request is made unreadable.
        server.garbleNext("userapi/order/get_delivery_time_list");
        MainActivity main = launch(MainActivity.class);
        // Neither this tap, made before the list arrives, nor the one after the unreadable reply
        // may start a screen, and no slot adapter is set.
        main.findViewById(R.id.card_view_today).performClick(); // before the list is in
        waitUntil("the slot list", () -> server.paramsOf("userapi/order/get_delivery_time_list").size() > asked);
        settle();
        main.findViewById(R.id.card_view_tomorrow).performClick(); // after it could not be read
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(((RecyclerView) main.findViewById(R.id.order_meal_recycler)).getAdapter());
    }

    @Test
    public void choosingADeliveryAreaShowsAndStoresIt() {
        agreed();
        // Clearing the static advert lets the wait below see the reload for the new area.
        AdvertisementApi.advertisementBean = null;
        setLocation(30.21, 120.21); // 滨江园区
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.add_address).performClick();
        // Peeking keeps the request intent for receiveResult below, while launchNext consumes it.
        Intent asked = shadowOf(main).peekNextStartedActivity();
        ChooseAddressActivity choose = launchNext(main, ChooseAddressActivity.class);
        RecyclerView list = choose.findViewById(R.id.address_recycler);

        TextView mapState = choose.findViewById(R.id.state_text);
        // The button toggles the map: the first tap hides it, the second shows it again, and
        // state_text follows.
        choose.findViewById(R.id.close_or_put).performClick();
        assertEquals("展开地图", mapState.getText().toString());
        assertEquals(View.GONE, choose.findViewById(R.id.map_view).getVisibility());

        waitUntil("area list", () -> list.getAdapter() != null);
        EditText search = choose.findViewById(R.id.search_edit);
        search.setText("园区");
        // Searching 园区 from a position at 滨江园区 lists all three areas, nearest first.
        waitUntil("areas by distance", () -> areaNames(list).equals(Arrays.asList("滨江园区", "文三园区", "西溪园区")));
        search.setText("西溪");
        waitUntil("areas for the keyword", () -> areaNames(list).equals(Arrays.asList("西溪园区")));
        // The map shows one marker for each listed area, one here.
        assertEquals(1, markers(choose.findViewById(R.id.map_view)));
        choose.findViewById(R.id.close_or_put).performClick();
        assertEquals("收起地图", mapState.getText().toString());
        assertEquals(View.VISIBLE, choose.findViewById(R.id.map_view).getVisibility());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Choosing a row finishes with result code 333 and the area id in the areaid extra, here 2
        // for 西溪园区.
        assertEquals(333, shadowOf(choose).getResultCode());
        Intent picked = shadowOf(choose).getResultIntent();
        assertEquals(2, picked.getIntExtra("areaid", 0));
        assertTrue(choose.isFinishing());

        // The result is handed back by hand, with the original request intent, as the framework
        // would when the chooser closes.
        shadowOf(main).receiveResult(asked, 333, picked);
        TextView area = main.findViewById(R.id.location_name);
        assertEquals("西溪园区", area.getText().toString());
        // The chosen id is stored as the string "2".
        assertEquals("2", new SpSaveData().getAreaId(main));
        // the home page reloads for the new area: its banner, advert and live room
        waitUntil("home for 西溪", () -> AdvertisementApi.advertisementBean != null
                && ((android.view.ViewGroup) main.findViewById(R.id.home_banner)).getChildCount() == 1);
        // The reload for the new area must not overwrite the chosen name.
        assertEquals("西溪园区", area.getText().toString());
    }

    @Test
    public void aLiveRoomOpensOnceLiveAndItsBarrageRunsOnHome() {
        agreed();
        login("13500000006");
        MainActivity main = launch(MainActivity.class);
        TextView room1 = main.findViewById(R.id.tv_live_room1_status);
        // While the room is not live, a tap only shows the status as a toast and starts nothing.
        waitUntil("live rooms", () -> "直播未开始".equals(room1.getText().toString()));
        main.findViewById(R.id.fl_live_room1).performClick();
        assertEquals("直播未开始", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Marks room 1 live on the server; the finally block sets it back to 0.
        server.setLiveStatus(1, 1);
        try {
            // pull to refresh (location allowed) reloads the rooms; room 1 now plays inline
            setLocation(30.279, 120.142);
            // A pull reloads the rooms only with location allowed, which is why setLocation comes
            // first.
            pullToRefresh(main.findViewById(R.id.refresh_data));
            // The status label hides once the room is live and plays inline.
            waitUntil("room 1 live", () -> room1.getVisibility() == View.GONE);
            // The stream address is the server's base URL plus /live/1.flv, and both the home
            // player and LiveActivity must play it.
            String pullUrl = server.baseUrl() + "/live/1.flv";
            assertEquals(pullUrl, playing(main));

            main.findViewById(R.id.fl_live_room1).performClick();
            LiveActivity live = launchNext(main, LiveActivity.class);
            assertEquals(pullUrl, playing(live));
            ((EditText) live.findViewById(R.id.et_barrage)).setText("今天的红烧肉真香");
            // Sending adds the text to the room's barrage, which both the room and the home page
            // read.
            live.findViewById(R.id.tv_send_barrage).performClick();
            TextView liveDanmaku = live.findViewById(R.id.tv_danmaku);
            waitUntil("barrage in the room", () -> liveDanmaku.getText().toString().contains("今天的红烧肉真香"));

            // the home page polls the room's barrage every 5 s into its danmaku view
            DanmakuView danmaku = main.findViewById(R.id.sv_danmaku);
            waitUntil("danmaku on home", () -> {
                // Each check moves the looper clock 300 ms, so repeated checks reach the 5 s poll
                // and let the danmaku draw.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return drawnTexts(danmaku).contains("今天的红烧肉真香");
            });
        } finally {
            server.setLiveStatus(1, 0);
        }
    }

    @Test
    public void aClosedAreaChooserIgnoresLaterFixes() {
        setLocation(30.21, 120.21);
        // The chooser is launched on its own, without the main screen.
        ChooseAddressActivity choose = launch(ChooseAddressActivity.class);
        settle();
        // The area_list request is the one a late location fix would trigger.
        assertClosedScreenIgnoresAFix(choose, "userapi/address/area_list");
    }

    @Test
    public void searchingDeliveryAreasWorksWithLocationRefused() {
        MainActivity main = launch(MainActivity.class);
        // Agreeing without setLocation leaves location refused.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAgree).performClick(); // and location stays refused
        main.findViewById(R.id.add_address).performClick();
        ChooseAddressActivity choose = launchNext(main, ChooseAddressActivity.class);
        RecyclerView list = choose.findViewById(R.id.address_recycler);
        ((EditText) choose.findViewById(R.id.search_edit)).setText("西溪");
        // With no position, a keyword search still lists the matching area.
        waitUntil("areas for the keyword", () -> areaNames(list).equals(Arrays.asList("西溪园区")));
    }

    @Test
    public void anUnreadableHomeAnswerLeavesThePageUntilPullToRefresh() {
        agreed();
        UserApi.appConfig = null;
        // The next home reply is unreadable, while later replies such as the config are not.
        server.garbleNext("userapi/home/index");
        MainActivity main = launch(MainActivity.class);
        TextView area = main.findViewById(R.id.location_name);
        RecyclerView meals = main.findViewById(R.id.order_meal_recycler);
        // The config comes after the home request, so once it is set the unreadable reply has been
        // handled.
        waitUntil("later replies", () -> UserApi.appConfig != null);
        // The page keeps its default label and has no meal slots after the unreadable reply.
        assertEquals("选择地址", area.getText().toString());
        assertNull(meals.getAdapter());

        // location allowed, and its explanation confirmed on an earlier start
        setLocation(30.279, 120.142);
        // Marking the explanation as already shown lets the pull go straight to the location
        // rather than to the explanation.
        app.getSharedPreferences("permission", 0).edit().putBoolean("isLocationRequestShown", true).commit();
        pullToRefresh(main.findViewById(R.id.refresh_data));
        waitUntil("home by position", () -> "文三园区".equals(area.getText().toString()) && meals.getAdapter() != null);
        // The reload asks for the home page by the new position.
        assertEquals("30.279", server.lastParams("userapi/home/index").get("latitude"));
    }

    private void agreed() {
        // Writes the value that accepting the consent dialog stores, so the dialog is not shown.
        app.getSharedPreferences("isTip", 0).edit().putString("isTipShow", "1").commit();
    }

    private static boolean shown(MainActivity main, String tag) {
        // The tag must exist; a missing fragment throws instead of returning false.
        return main.getSupportFragmentManager().findFragmentByTag(tag).isVisible();
    }

    private static long policyDialogsShown() {
        // Counts every policy dialog shown so far, so callers compare counts before and after an
        // action.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PolicyAgreementDialog).count();
    }

    /** Lets a frame lay out new rows, then taps one. */
    private static void clickItem(RecyclerView list, int position) {
        // Lets a frame pass so new rows are laid out before the holder lookup, which would return
        // null otherwise.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static List<String> areaNames(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> names = new ArrayList<>();
        // Only rows attached to the list are read, in their order on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.choose_address_name)).getText().toString());
        }
        return names;
    }

    /** The texts a view draws on the screen. */
    private static List<String> drawnTexts(View view) {
        // A view not yet measured has zero size, and a bitmap needs at least 1 by 1 pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        List<String> texts = new ArrayList<>();
        // The shadow canvas records each text drawn on it, in order.
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private static String playing(android.app.Activity a) {
        PlayerView view = a.findViewById(R.id.player_view);
        // Reads the URI of the item the view's player holds, the stream it is set to play.
        return view.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString();
    }
}
