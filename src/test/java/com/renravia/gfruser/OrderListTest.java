/*
 * Robolectric tests that drive the orders tab of MainActivity against the test server and helpers
 * of AppTestBase. Each test logs in a fresh phone number into uid, seeds orders on the server, and
 * only then opens the tab, so the first load of each page already sees them. It reaches a page's
 * view through OrderFragment's child fragments (page, or showPage after tapping its tab), reads
 * the first row of its list with row, and checks visible texts, the intents the rows start and the
 * order records the server keeps. A change made on the server after the page has loaded shows only
 * after a pull to refresh or a reload that the app starts itself.
 */
package com.renravia.gfruser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renravia.gfruser.activity.EvaluationActivity;
import com.renravia.gfruser.activity.MainActivity;
import com.renravia.gfruser.activity.OrderDetailsActivity;
import com.renravia.gfruser.activity.PayOrderActivity;
import com.renravia.gfruser.activity.PickPictureTotalActivity;
import com.renravia.gfruser.api.StoreApi;
import com.renravia.gfruser.dialog.FirstSuccessDialog;
import com.renravia.gfruser.fragment.AllOrderFormFragment;
import com.renravia.gfruser.fragment.CerrentOrderFragment;
import com.renravia.gfruser.fragment.CurrentOrderFragment;
import com.renravia.gfruser.fragment.OrderFragment;
import com.renravia.gfruser.fragment.StoreOrderFragment;
import com.renravia.gfruser.model.SpSaveData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;

/** Issue 8: the orders tab's three pages, cancel / pay / details from a row, evaluation. */
public class OrderListTest extends AppTestBase {

    /**
     * Set by login at the start of each test; total and placeStoreOrder read it, so they work only
     * after that call.
     */
    private String uid;

    @Test
    public void ordersTabShowsCurrentHistoryAndStoreOrdersAndRefreshes() {
        // Both orders go in before the tab opens; marking the second arrived moves it from the
        // current page to the history page.
        uid = login("13800008001").getUid();
        int waiting = placeOrder(uid, "false");
        int arrived = placeOrder(uid, "false");
        server.markArrived(arrived);
        placeStoreOrder();
        MainActivity main = openOrdersTab();

        View current = page(main, CurrentOrderFragment.class);
        // The list loads asynchronously, so the test waits for a row's status text before checking
        // the rest of its texts.
        waitUntil("current orders", () -> visibleTexts(current).contains("待付款"));
        // The footer is 合计： followed by the server's totalPrice exactly as total returns it, so a
        // change in price formatting breaks this check.
        assertTrue(visibleTexts(current).containsAll(Arrays.asList("宫保鸡丁饭", "x1", "立即支付", "取消订单",
                "合计：" + total(waiting))));
        // The arrived order must not appear on the current page.
        assertFalse(visibleTexts(current).contains("已送达"));

        View history = showPage(main, 1, AllOrderFormFragment.class);
        waitUntil("history", () -> visibleTexts(history).contains("已送达"));
        assertTrue(visibleTexts(history).containsAll(Arrays.asList("宫保鸡丁饭", "立即评价")));

        View store = showPage(main, 2, StoreOrderFragment.class);
        waitUntil("store orders", () -> visibleTexts(store).contains("文一路快炒店"));
        assertTrue(visibleTexts(store).containsAll(Arrays.asList("待付款", "用户自提", "共1件", "小炒黄牛肉")));
        // the lists carry the token in their Auth-Token header, not in the URL
        for (String list : new String[]{"userapi/order/list", "userapi/order/listDinein"}) {
            // The parameters recorded for each list request must not include the token.
            assertFalse(list, server.lastParams(list).containsKey("Auth-Token"));
        }

        // the kitchen takes the order; a pull on the current page shows it
        server.setOrderStatus(waiting, "MAKING");
        showPage(main, 0, CurrentOrderFragment.class);
        pullToRefresh(current.findViewById(R.id.refresh_data));
        waitUntil("refreshed", () -> visibleTexts(current).contains("制作中"));
        // Once the order is MAKING, its row no longer offers payment.
        assertFalse(visibleTexts(current).contains("立即支付"));
    }

    @Test
    public void emptyListOffersToOrderAndGoesHome() {
        uid = login("13800008002").getUid();
        MainActivity main = openOrdersTab();
        View current = page(main, CurrentOrderFragment.class);
        // An empty list shows address_linear and hides the refreshable list itself.
        waitUntil("empty state", () -> current.findViewById(R.id.address_linear).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, current.findViewById(R.id.refresh_data).getVisibility());

        // The button switches MainActivity from the order fragment back to the home fragment
        // rather than starting a new screen.
        current.findViewById(R.id.create_order).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("order").isVisible());
    }

    @Test
    public void waitingOrderCancelsPaysAndOpensDetails() {
        uid = login("13800008003").getUid();
        int id = placeOrder(uid, "false");
        MainActivity main = openOrdersTab();
        View current = page(main, CurrentOrderFragment.class);
        waitUntil("order row", () -> visibleTexts(current).contains("立即支付"));

        // On an unpaid row evaluation_text is the pay button; it starts PayOrderActivity with the
        // order id as a string extra.
        row(current, R.id.current_recyclerview).findViewById(R.id.evaluation_text).performClick();
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(String.valueOf(id), pay.getStringExtra("orderId"));

        // A tap on the row itself opens the details with the id and the current status as extras.
        row(current, R.id.current_recyclerview).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(String.valueOf(id), details.getStringExtra("id"));
        assertEquals("WAIT_PAY", details.getStringExtra("orderStatus"));

        // The order is this user's only one, so after the cancel and the reload the page falls
        // back to its empty state.
        row(current, R.id.current_recyclerview).findViewById(R.id.cancel_text).performClick();
        waitUntil("list reloaded", () -> current.findViewById(R.id.address_linear).getVisibility() == View.VISIBLE);
        assertEquals("CANCELED", server.ordersOf(uid).get(0).get("status"));

        View history = showPage(main, 1, AllOrderFormFragment.class);
        // The history page may have loaded before the cancel, so a pull is needed to see the
        // cancelled order there.
        pullToRefresh(history.findViewById(R.id.refresh_data));
        waitUntil("cancelled in history", () -> visibleTexts(history).contains("已取消"));
    }

    @Test
    public void cancelRefusedOnceTheKitchenTookTheOrder() {
        uid = login("13800008004").getUid();
        int id = placeOrder(uid, "false");
        MainActivity main = openOrdersTab();
        View current = page(main, CurrentOrderFragment.class);
        waitUntil("order row", () -> visibleTexts(current).contains("取消订单"));

        // The row still shows 取消订单 from the earlier load while the server has moved on, so the
        // cancel request is refused and the list reloads with the new status.
        server.setOrderStatus(id, "MAKING");
        row(current, R.id.current_recyclerview).findViewById(R.id.cancel_text).performClick();
        waitUntil("list reloaded", () -> visibleTexts(current).contains("制作中"));
        // A refused cancel leaves the server's status as it was.
        assertEquals("MAKING", server.ordersOf(uid).get(0).get("status"));
        assertFalse(visibleTexts(current).contains("取消订单"));
    }

    @Test
    public void arrivedOrderIsEvaluatedWithAPhoto() throws Exception {
        uid = login("13800008005").getUid();
        int id = placeOrder(uid, "false");
        // Marking the order arrived before the tab opens puts it on the history page with 立即评价.
        server.markArrived(id);
        MainActivity main = openOrdersTab();
        View history = showPage(main, 1, AllOrderFormFragment.class);
        waitUntil("arrived row", () -> visibleTexts(history).contains("立即评价"));

        // On a history row evaluation_text is the evaluate button.
        row(history, R.id.all_order_recyclerview).findViewById(R.id.evaluation_text).performClick();
        EvaluationActivity eval = launchNext(main, EvaluationActivity.class);
        View goods = row(eval.getWindow().getDecorView(), R.id.goods_recycler);
        assertTrue(visibleTexts(goods).contains("宫保鸡丁饭"));
        ((RatingBar) eval.findViewById(R.id.rating_flavor)).setRating(5);
        ((RatingBar) eval.findViewById(R.id.rating_packing)).setRating(4);
        ((RatingBar) eval.findViewById(R.id.rating_service)).setRating(3);
        ((RatingBar) eval.findViewById(R.id.rating_temperature)).setRating(2);
        // Checking praise on the goods row gives praise 1 in the comment the server receives.
        goods.findViewById(R.id.praise_check).performClick();
        ((EditText) eval.findViewById(R.id.et_comment)).setText("很好吃");

        // a photo from the gallery, through the picture picker
        row(eval.getWindow().getDecorView(), R.id.image_recycler).performClick();
        // The picker is started by a tap on the first image slot and then starts its own activity
        // for the gallery.
        PickPictureTotalActivity pick = launchNext(eval, PickPictureTotalActivity.class);
        Uri photo = Uri.parse("content://media/external/images/media/8005");
        // The app must be able to read the photo's bytes to upload it.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Answers the picker's gallery request with the photo's Uri, as a gallery would.
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        // Hands the picker's result back to the evaluation screen, using the intent that started
        // the picker as the request.
        shadowOf(eval).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        idle();

        eval.findViewById(R.id.tv_submit).performClick();
        // The screen finishes only after the comment has been sent.
        waitUntil("comment sent", eval::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> comment = server.commentOf(id);
        assertEquals("很好吃", comment.get("comment"));
        // Ratings 5, 4, 3 and 2 from the bars plus praise 1, joined in the order the bars were
        // set.
        assertEquals("5/4/3/2/1", comment.get("flavor") + "/" + comment.get("packing") + "/"
                + comment.get("service") + "/" + comment.get("temperature") + "/" + comment.get("praise"));
        // The picture field holds a path from the upload, not the local content Uri.
        assertTrue(comment.get("pic"), comment.get("pic").contains("/upload/"));

        // Resuming the main screen reloads the history, where the row now shows 已评价.
        comeBack(main);
        waitUntil("commented", () -> visibleTexts(history).contains("已评价"));
        assertFalse(visibleTexts(history).contains("立即评价"));
    }

    @Test
    public void aPullWithoutNetworkEndsAndSaysSo() {
        uid = login("13800008006").getUid();
        // One arrived and one unpaid order, so both the current and history pages have rows and
        // show their refreshable lists, which an empty page hides.
        server.markArrived(placeOrder(uid, "false"));
        placeOrder(uid, "false");
        MainActivity main = openOrdersTab();
        View current = page(main, CurrentOrderFragment.class);
        View history = showPage(main, 1, AllOrderFormFragment.class);
        CerrentOrderFragment older = new CerrentOrderFragment(); // the older current-orders page
        // The older page is added straight into the activity's content view, outside the order
        // tab's pages.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, older).commitNow();
        settle();
        offline();
        for (View page : new View[]{current, history, older.getView()}) {
            // Reset so that each page's check sees only the toast from its own pull.
            ShadowToast.reset();
            pullToRefresh(page.findViewById(R.id.refresh_data));
            waitUntil("refresh ended", () -> visibleTexts(page).contains("刷新完成"));
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
        }
    }

    @Test
    public void anAfterPayReplyForAClosedScreenWaitsForTheNextVisit() {
        uid = login("13800008007").getUid();
        int paid = placeOrder(uid, "true"); // with the early-order discount
        server.setOrderStatus(paid, "MAKING");
        // The saved order id and pay state 2 stand for a payment whose follow-up the main screen
        // still has to handle.
        SpSaveData.saveOrderId(app, String.valueOf(paid));
        SpSaveData.savePayStates(app, 2);
        synchronized (server) { // the server answers only once the screen has closed
            // The whole lifecycle runs to destroy while the server is held, so the reply can reach
            // only a screen that has already closed.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        // Lets the held request complete and its reply be delivered.
        waitForCalls();
        idle();
        // The closed screen did not use the reply, so the pending pay state stays at 2.
        assertEquals(2, SpSaveData.getPayStates(app));
        launch(MainActivity.class);
        waitUntil("after-pay dialog", () -> ShadowDialog.getLatestDialog() instanceof FirstSuccessDialog);
        // The next visit shows the after-pay dialog and clears the pay state to 0.
        assertEquals(0, SpSaveData.getPayStates(app));
    }

    @Test
    public void unpaidRowsCountDownOnTheirOwnUntilThePageCloses() {
        uid = login("13800008008").getUid();
        // The lambda places one unpaid order each time it is called.
        placeOrdersToScroll(() -> placeOrder(uid, "false"));
        MainActivity main = openOrdersTab();
        RecyclerView list = page(main, CurrentOrderFragment.class).findViewById(R.id.current_recyclerview);
        waitUntil("orders", () -> list.getChildCount() > 0);
        scrollUnpaidOrdersAndClose(list, main);
    }

    // ------------------------------------------------------------------ helpers

    private MainActivity openOrdersTab() {
        // Login must come first; when logged out, the order tab starts LoginActivity instead of
        // showing the orders.
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.activity_main_LOrder).performClick();
        idle();
        return main;
    }

    private static View page(MainActivity main, Class<? extends Fragment> cls) {
        // The tab's pages are children of the fragment tagged order, not of the activity's
        // fragment manager.
        OrderFragment orders = (OrderFragment) main.getSupportFragmentManager().findFragmentByTag("order");
        for (Fragment f : orders.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        // A page that has not been created yet is not in the child list, so callers show it first
        // through showPage.
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    /** Taps the page's tab, as the user switches pages. */
    private static View showPage(MainActivity main, int index, Class<? extends Fragment> cls) {
        TabLayout tabs = main.findViewById(R.id.m_tab);
        tabs.getTabAt(index).view.performClick();
        idle();
        return page(main, cls);
    }

    /** The first row of a list. */
    private static View row(View root, int recyclerId) {
        RecyclerView list = root.findViewById(recyclerId);
        // The holder is null until the list has laid out its first row, which the assertion
        // reports.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        assertNotNull("no row in the list", holder);
        return holder.itemView;
    }

    private String total(int orderId) {
        // The id is compared with the boxed int, so it matches only where the server's record
        // holds the id as an Integer; an unknown id makes get throw.
        return server.ordersOf(uid).stream().filter(o -> o.get("id").equals(orderId)).findFirst()
                .get().get("totalPrice").toString();
    }

    /** One 小炒黄牛肉 for pick-up at 文一路快炒店 tomorrow noon. */
    private void placeStoreOrder() {
        // The cart must hold the dish before orderCreate, which orders what is in the cart.
        this.<Boolean>call(r -> StoreApi.cartAdd("1", "31", "", "", uid, r));
        // The pick-up time is tomorrow at 12:00:00, written as yyyy-MM-dd HH:mm:ss.
        String noon = LocalDateTime.now().plusDays(1).withHour(12).withMinute(0).withSecond(0)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        this.<String>call(r -> StoreApi.orderCreate("false", "false", "0", "101", "", "test-device", "", uid, 3, "", "", 0,
                noon, r));
    }
}
