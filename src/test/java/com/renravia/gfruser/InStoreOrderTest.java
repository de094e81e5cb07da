/*
 * Drives the in-store ordering screens under Robolectric against the base class's test `server`:
 * store list, fetch-type selector, goods list and cart, order preview, store order list and
 * detail, and the scanner that reads table codes. Most tests move from screen to screen by
 * clicking a view and then opening the activity that the click started. They check both the views
 * and what the server recorded, such as cart lines, orders and request parameters. Tests that set
 * a product's stock to 0 put it back to 50 in a `finally` block, so later tests start with full
 * stock.
 */
package com.renravia.gfruser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mylhyl.zxing.scanner.ScannerView;
import com.renravia.gfruser.activity.CouponsActivity;
import com.renravia.gfruser.activity.MainActivity;
import com.renravia.gfruser.activity.PackageDetailsActivity;
import com.renravia.gfruser.activity.PickPictureTotalActivity;
import com.renravia.gfruser.activity.ScanCodeActivity;
import com.renravia.gfruser.activity.StoreFetchSelectorActivity;
import com.renravia.gfruser.activity.StoreGoodsListActivity;
import com.renravia.gfruser.activity.StoreListActivity;
import com.renravia.gfruser.activity.StoreOrderDetailActivity;
import com.renravia.gfruser.activity.StoreOrderPreviewActivity;
import com.renravia.gfruser.activity.WebViewActivity;
import com.renravia.gfruser.api.StoreApi;
import com.renravia.gfruser.fragment.StoreOrderFragment;
import com.renravia.gfruser.manager.HttpClientManager;
import com.renravia.gfruser.model.SpSaveData;
import com.renravia.gfruser.model.User;
import com.renravia.gfruser.utils.UrlUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/** Issue 9: in-store ordering (store list → fetch type → goods → preview → order) and table codes. */
public class InStoreOrderTest extends AppTestBase {

    /**
     * Store ids in the fixture data: the tests expect 101 to be titled 文一路快炒店, and 102 is the
     * store a scanned table code with storeId 102 must open.
     */
    private static final long STORE_WENYI = 101L;
    private static final long STORE_GUDUN = 102L;

    @Test
    public void storeListIsSortedSearchableAndOpensTheFetchTypeForAStore() {
        setLocation(30.3, 120.1); // at 古墩路快炒店
        StoreListActivity list = openStoreListFromHome();
        RecyclerView rows = list.findViewById(R.id.address_recycler);
        waitUntil("stores", () -> rows.getAdapter() != null && quiet());
        // Both stores are listed and each has a map marker. The location above is near the 102
        // store, so the nearer store is expected in row 0 even though its id is larger.
        assertEquals(2, rows.getAdapter().getItemCount());
        View map = list.findViewById(R.id.map_view);
        assertEquals(2, markers(map));
        List<String> first = visibleTexts(rowAt(rows, 0));
        assertEquals("古墩路快炒店", first.get(0));
        assertTrue(first.toString(), first.contains("古墩路88号"));
        assertTrue(first.toString(), first.contains("营业时间 09:00-22:00"));
        assertTrue(first.toString(), first.stream().anyMatch(t -> t.startsWith("距您")));
        List<String> second = visibleTexts(rowAt(rows, 1));
        assertEquals("文一路快炒店", second.get(0));
        assertTrue(second.toString(), second.contains("满减"));

        ((EditText) list.findViewById(R.id.search_edit)).setText("文一");
        waitUntil("search", this::quiet);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("文一路快炒店", visibleTexts(rowAt(rows, 0)).get(0));
        assertEquals(1, markers(map));
        // coming back searches again for the term still in the box
        comeBack(list);
        waitUntil("search again", this::quiet);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(1, markers(map));

        // close_or_put toggles the map: the first click hides it (GONE) and changes the state_text
        // label, and the second click shows it again.
        TextView mapSwitch = list.findViewById(R.id.state_text);
        list.findViewById(R.id.close_or_put).performClick();
        assertEquals(View.GONE, map.getVisibility());
        assertEquals("展开地图", mapSwitch.getText().toString());
        list.findViewById(R.id.close_or_put).performClick();
        assertEquals(View.VISIBLE, map.getVisibility());

        // After the filter, row 0 is the 101 store. Its order button saves that id in SpSaveData
        // before starting the selector, and the selector reads the store name from that saved id.
        rowAt(rows, 0).findViewById(R.id.tv_place_order).performClick();
        assertEquals(STORE_WENYI, SpSaveData.getStoreId(list).longValue());
        StoreFetchSelectorActivity selector = launchNext(list, StoreFetchSelectorActivity.class);
        assertEquals("文一路快炒店", text(selector, R.id.tv_store_name));
    }

    @Test
    public void fetchSelectorOpensTheGoodsForTheChosenTypeAndThePopupSwitchesIt() {
        // The selector takes its store from SpSaveData rather than from an intent extra, so the id
        // is saved before launch.
        SpSaveData.setStoreId(app, STORE_WENYI);
        StoreFetchSelectorActivity selector = launch(StoreFetchSelectorActivity.class);
        selector.findViewById(R.id.tv_fetch_delivery).performClick();
        Intent delivery = shadowOf(selector).getNextStartedActivity();
        assertEquals(StoreGoodsListActivity.STORE_FETCH_TYPE_DELIVERY,
                delivery.getIntExtra(StoreGoodsListActivity.INTENT_EXTRA_STORE_FETCH_TYPE, 0));

        // A fresh selector, so the table number is typed on an untouched screen and the dine-in
        // button starts a new goods screen.
        selector = launch(StoreFetchSelectorActivity.class);
        ((EditText) selector.findViewById(R.id.et_table_no)).setText("A8");
        selector.findViewById(R.id.tv_fetch_dine_in).performClick();
        StoreGoodsListActivity goods = launchNext(selector, StoreGoodsListActivity.class);
        TextView fetchType = goods.findViewById(R.id.tv_fetch_type);
        TextView tableNo = goods.findViewById(R.id.tv_table_no);
        assertEquals("店内用餐", fetchType.getText().toString());
        assertEquals("桌号：A8", tableNo.getText().toString());

        // Tapping the fetch type opens a popup sheet behind a visible mask. Picking take-away and
        // confirming updates the label, hides the table number (INVISIBLE, so its space is kept)
        // and clears the saved table number.
        fetchType.performClick();
        idle();
        assertEquals(View.VISIBLE, goods.findViewById(R.id.view_mask).getVisibility());
        View sheet = popupRoot();
        sheet.findViewById(R.id.ll_store_fetch_type_take_away).performClick();
        sheet.findViewById(R.id.tv_fetch_type_confirm).performClick();
        idle();
        assertEquals("用户自提", fetchType.getText().toString());
        assertEquals(View.INVISIBLE, tableNo.getVisibility());
        assertNull(SpSaveData.getStoreTableNo(goods));
        // coming back keeps the pick, not the type the screen was opened with
        comeBack(goods);
        assertEquals("用户自提", fetchType.getText().toString());
        assertEquals(StoreGoodsListActivity.STORE_FETCH_TYPE_TAKE_AWAY, SpSaveData.getStoreFetchType(goods));
    }

    @Test
    public void storeGoodsShowTheStoreAndTheDineInCartChangesAndClears() {
        // A location is needed for the distance label, which must start with 距您.
        setLocation(30.29, 120.13);
        // Cart calls are made for the logged-in user; amountInCart reads that user's cart from the
        // server.
        User user = login("13900000001");
        StoreGoodsListActivity goods = openStoreGoods(STORE_WENYI, "A8");
        assertEquals("文一路快炒店", text(goods, R.id.tv_store_title));
        assertEquals("营业时间：10:00-21:00", text(goods, R.id.tv_store_open_time));
        assertTrue(text(goods, R.id.tv_store_distance).startsWith("距您"));
        RecyclerView categories = goods.findViewById(R.id.goods_left_recycler);
        assertEquals("招牌快炒", visibleTexts(rowAt(categories, 0)).get(0));
        assertEquals("主食", visibleTexts(rowAt(categories, 1)).get(0));

        RecyclerView list = goods.findViewById(R.id.goods_right_recycler);
        rowWith(list, "小炒黄牛肉").findViewById(R.id.food_add).performClick();
        // The add is asynchronous, so the wait covers both the server cart and the cart badge. The
        // row's food_num is refreshed separately and is waited on by itself.
        waitUntil("added", () -> amountInCart(user) == 1 && "1".equals(text(goods, R.id.tv_cart_count)));
        waitUntil("goods list", () -> "1".equals(text(rowWith(list, "小炒黄牛肉"), R.id.food_num)));
        rowWith(list, "小炒黄牛肉").findViewById(R.id.food_add).performClick();
        waitUntil("raised", () -> amountInCart(user) == 2);
        waitUntil("goods list", () -> "2".equals(text(rowWith(list, "小炒黄牛肉"), R.id.food_num)));
        rowWith(list, "小炒黄牛肉").findViewById(R.id.food_redu).performClick();
        waitUntil("lowered", () -> amountInCart(user) == 1 && "1".equals(text(goods, R.id.tv_cart_count)));

        // The cart sheet lists the server cart. clear_text must empty it on the server and also
        // hide the count badge (GONE, not just empty).
        goods.findViewById(R.id.ll_cart_info).performClick();
        View sheet = popupRoot();
        RecyclerView cart = sheet.findViewById(R.id.popwindow_car_recycler);
        waitUntil("cart sheet", () -> rowWith(cart, "小炒黄牛肉") != null);
        sheet.findViewById(R.id.clear_text).performClick();
        waitUntil("cleared", () -> server.cartOf(user.getUid(), true).isEmpty()
                && goods.findViewById(R.id.tv_cart_count).getVisibility() == View.GONE);

        // A package row opens its details screen with the row's id as an int extra rather than
        // adding the row to the cart.
        rowWith(list, "快炒双拼").performClick();
        Intent details = shadowOf(goods).getNextStartedActivity();
        assertEquals(PackageDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(34, details.getIntExtra("id", 0));

        assertClosedScreenIgnoresAFix(goods, "userapi/goods/dineinList");
        // Stock is set to 0 before a new goods screen loads, so the list is built with the package
        // sold out. Tapping it must then show a toast and start nothing. The finally block
        // restores the stock for the other tests.
        server.setStock(34, 0);
        try {
            StoreGoodsListActivity soldOut = openStoreGoods(STORE_WENYI, "A8");
            rowWith(soldOut.findViewById(R.id.goods_right_recycler), "快炒双拼").performClick();
            assertEquals("商品已售罄", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(soldOut).getNextStartedActivity());
        } finally {
            server.setStock(34, 50);
        }
    }

    @Test
    public void aFailedDineInCartAddSaysSo() {
        User user = login("13900000002");
        StoreGoodsListActivity goods = openStoreGoods(STORE_WENYI, "A8");
        server.setStock(32, 0); // sold out after the list was shown
        // The finally block restores the stock even when an assertion fails, so later tests can
        // add this item.
        try {
            rowWith(goods.findViewById(R.id.goods_right_recycler), "酸辣土豆丝").findViewById(R.id.food_add).performClick();
            waitUntil("reply", () -> "加入失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertTrue(server.cartOf(user.getUid(), true).isEmpty());
        } finally {
            server.setStock(32, 50);
        }
    }

    @Test
    public void anUnreadableCartAnswerLeavesSubmitWithoutACart() {
        login("13900000009");
        // The reply to the dine-in cart list is made unreadable before the screen loads. The
        // screen then holds no cart, so submit must not start the preview.
        server.garbleNext("userapi/cart/listDinein");
        StoreGoodsListActivity goods = openStoreGoods(STORE_WENYI, "A8");
        settle();
        goods.findViewById(R.id.submit_order).performClick();
        assertNull(shadowOf(goods).getNextStartedActivity());
    }

    @Test
    public void storeOrderPreviewShowsTheOrderAndSubmitLeavesItWaitingForPayment() {
        User user = login("13900000003");
        openStoreListFromHome(); // the home card saves the meal slot the preview sends
        StoreGoodsListActivity goods = openStoreGoods(STORE_WENYI, "A8");
        rowWith(goods.findViewById(R.id.goods_right_recycler), "小炒黄牛肉").findViewById(R.id.food_add).performClick();
        // submit_order becoming enabled is the sign that the added line has reached the screen.
        waitUntil("added", () -> goods.findViewById(R.id.submit_order).isEnabled());
        server.garbleNext("userapi/store/time_list"); // the first fetch-time list can't be read
        goods.findViewById(R.id.submit_order).performClick();
        StoreOrderPreviewActivity preview = launchNext(goods, StoreOrderPreviewActivity.class);
        settle();
        preview.findViewById(R.id.submit_text).performClick(); // no fetch time yet: nothing is sent
        assertEquals("请选择取餐时间", ShadowToast.getTextOfLatestToast());
        assertTrue(preview.findViewById(R.id.submit_text).isEnabled());
        // Coming back fetches the time list again, and this reply can be read. The preview
        // therefore fills the fetch time with a label such as 今日 12:30 and can be submitted.
        comeBack(preview);

        RecyclerView lines = preview.findViewById(R.id.rv_order_goods);
        waitUntil("preview", () -> rowWith(lines, "小炒黄牛肉") != null
                && text(preview, R.id.tv_store_fetch_time).matches("(今日|明日) \\d\\d:\\d\\d"));
        assertEquals("文一路快炒店", text(preview, R.id.tv_store_name));
        assertEquals("文一路100号", text(preview, R.id.tv_store_address));
        assertEquals("店内用餐", text(preview, R.id.tv_store_fetch_type));
        assertEquals("A8", text(preview, R.id.tv_store_fetch_table_no));
        assertEquals("¥1.0", text(preview, R.id.packaging_fee_price));
        assertEquals("合计¥39.0", text(preview, R.id.total_price));

        preview.findViewById(R.id.preferential_relative).performClick();
        // The coupon screen is started for a result, so a chosen coupon can come back to the
        // preview.
        Intent coupons = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(CouponsActivity.class.getName(), coupons.getComponent().getClassName());
        assertEquals(2, coupons.getIntExtra("type", 0));

        preview.findViewById(R.id.submit_text).performClick();
        // Payment signing is unavailable here, so the order stays WAIT_PAY and a toast says it is
        // unpaid. The create request must send the same activityDuration as the preview request,
        // and the cart must be emptied once the order exists.
        waitUntil("sign asked", () -> "支付服务暂不可用，订单未支付".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(server.lastParams("userapi/order/previewDinein").get("activityDuration"),
                server.lastParams("userapi/order/createDinein").get("activityDuration"));
        Map<String, Object> order = server.ordersOf(user.getUid()).get(0);
        assertEquals(true, order.get("store"));
        assertEquals("WAIT_PAY", order.get("status"));
        assertTrue(server.cartOf(user.getUid(), true).isEmpty());

        // Continuing to order closes the preview rather than starting another screen.
        preview.findViewById(R.id.tv_store_continue_place_order).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void storeOrderDetailOpensFromTheOrdersTab() {
        User user = login("13900000004");
        // The order is placed through the API, not the screens, so this test covers only the order
        // list and the detail screen.
        String orderId = placeStoreOrder(user, "A8");
        String orderSn = (String) server.ordersOf(user.getUid()).get(0).get("orderSn");

        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.activity_main_LOrder).performClick();
        idle();
        TabLayout tabs = main.findViewById(R.id.m_tab);
        // The order tab is opened first, then the tab at index 2, whose page storeOrderPage looks
        // up among the order fragment's children.
        tabs.getTabAt(2).view.performClick();
        idle();
        RecyclerView orders = storeOrderPage(main).getView().findViewById(R.id.current_recyclerview);
        waitUntil("store orders", () -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == 1);
        assertTrue(visibleTexts(rowAt(orders, 0)).contains("文一路快炒店"));
        // Intents the home screen started earlier are drained first, so the next started activity
        // is the one the row click opens.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the home page started
        }
        rowAt(orders, 0).performClick();
        StoreOrderDetailActivity detail = launchNext(main, StoreOrderDetailActivity.class);
        assertEquals(orderId, detail.getIntent().getStringExtra("id"));

        waitUntil("detail", () -> orderSn.equals(text(detail, R.id.order_number_text)));
        assertEquals("文一路快炒店", text(detail, R.id.tv_store_name));
        assertEquals("文一路100号", text(detail, R.id.tv_store_address));
        assertEquals("店内用餐", text(detail, R.id.tv_store_fetch_type));
        // The store order serial number is expected to be exactly three digits.
        assertTrue(text(detail, R.id.tv_store_order_serial_no).matches("\\d{3}"));
        assertEquals("A8", text(detail, R.id.tv_store_table_no));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_store_order_table_no).getVisibility());
        assertEquals("合计：¥39.0", text(detail, R.id.sum_price));
        assertTrue(text(detail, R.id.countdown_time).startsWith("剩余支付时间"));
        assertNotNull(rowWith(detail.findViewById(R.id.goods_recycler), "小炒黄牛肉"));

        // Tapping the order number row copies the order number to the system clipboard and
        // confirms with a toast.
        detail.findViewById(R.id.order_number_ralative).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(orderSn, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("订单号已复制剪切板", ShadowToast.getTextOfLatestToast());

        // Calling the store asks for CALL_PHONE. The test grants it and calls the result callback
        // itself with request code 1, which must then start a tel: intent for the store's phone.
        detail.findViewById(R.id.iv_phone).performClick();
        assertTrue(shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]
                .equals(Manifest.permission.CALL_PHONE));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:0571-88880001", shadowOf(detail).getNextStartedActivity().getData().toString());

        // left before the payment countdown ends, the page stops it
        ActivityController<StoreOrderDetailActivity> again = Robolectric.buildActivity(StoreOrderDetailActivity.class,
                detail.getIntent()).setup();
        TextView countdown = again.get().findViewById(R.id.countdown_time);
        waitUntil("countdown", () -> countdown.getText().toString().contains(":"));
        settle();
        again.pause().stop().destroy();
        String left = countdown.getText().toString();
        // Five seconds of main-looper time pass after the screen is destroyed. Unchanged text
        // shows the countdown no longer ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(left, countdown.getText().toString());
    }

    @Test
    public void unpaidStoreOrdersCountDownOnTheirOwnUntilThePageCloses() {
        User user = login("13900000008");
        // Each order is placed through the API; its id comes back as a string and is parsed to an
        // int.
        placeOrdersToScroll(() -> Integer.parseInt(placeStoreOrder(user, "A8")));
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.activity_main_LOrder).performClick();
        idle();
        ((TabLayout) main.findViewById(R.id.m_tab)).getTabAt(2).view.performClick();
        idle();
        RecyclerView orders = storeOrderPage(main).getView().findViewById(R.id.current_recyclerview);
        waitUntil("store orders", () -> orders.getChildCount() > 0);
        scrollUnpaidOrdersAndClose(orders, main);
    }

    @Test
    public void scannedTableCodesOpenTheStoreForDineInAndOtherLinksAWebPage() throws Exception {
        login("13900000005");
        MainActivity main = launch(MainActivity.class);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.scan).performClick();
        ScanCodeActivity scan = launchNext(main, ScanCodeActivity.class);
        // A table code is JSON carrying a type, a store id and a table number. It is scanned once
        // URL-encoded as a link's payload parameter and once bare, and both must open store 102's
        // goods for dine-in at table B3.
        String payload = "{\"type\":\"STORE_DINE_IN_QR_CODE\",\"storeId\":102,\"tableNo\":\"B3\"}";
        scanned(scan, "https://m.app-host.example/pagesStore/goodsList/goodsList?payload="
                + URLEncoder.encode(payload, "UTF-8"));
        assertDineIn(scan, STORE_GUDUN, "B3");

        scan = launch(ScanCodeActivity.class);
        scanned(scan, payload);
        assertDineIn(scan, STORE_GUDUN, "B3");

        // a page of the app's own host gets the session; any other host the link as scanned
        scan = launch(ScanCodeActivity.class);
        // A page on UrlUtils.I_PATH opens in the web view with the user's uid added and the title
        // 扫码取餐.
        scanned(scan, UrlUtils.I_PATH + "take");
        Intent web = shadowOf(scan).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("uri").startsWith(UrlUtils.I_PATH + "take?uid="));
        assertEquals("扫码取餐", web.getStringExtra("title"));
        scan = launch(ScanCodeActivity.class);
        scanned(scan, "https://m.app-host.example/take");
        assertEquals("https://m.app-host.example/take", shadowOf(scan).getNextStartedActivity().getStringExtra("uri"));
    }

    /**
     * Tests that decode pictures use native graphics, so setPixel and PNG compression produce real
     * image data for the QR decoder.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTableCodeIsReadFromAPickedPhoto() throws Exception {
        login("13900000006");
        ScanCodeActivity scan = launch(ScanCodeActivity.class);
        File picture = qrPicture("{\"type\":\"STORE_DINE_IN_QR_CODE\",\"storeId\":101,\"tableNo\":\"C1\"}");
        pickPhoto(scan, picture);
        assertDineIn(scan, STORE_WENYI, "C1");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesWithoutACodeAndUnreadableCodesAreReported() throws Exception {
        login("13900000007");
        ScanCodeActivity scan = launch(ScanCodeActivity.class);
        // A plain white 200x200 picture holds no code, so the scanner shows a toast and closes.
        pickPhoto(scan, picture(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), Color.WHITE));
        assertEquals("未发现二维码", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());

        scan = launch(ScanCodeActivity.class);
        // Text that is neither a link nor table-code JSON is reported as 未能识别, and the scanner
        // closes.
        scanned(scan, "桌号B3");
        assertEquals("未能识别", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private StoreListActivity openStoreListFromHome() {
        // The meal-slot list must have its adapter before the card is tapped; the preview test
        // relies on what the home card saves.
        MainActivity main = launch(MainActivity.class);
        RecyclerView meals = main.findViewById(R.id.order_meal_recycler);
        waitUntil("meal slots", () -> meals.getAdapter() != null);
        main.findViewById(R.id.card_view_collaboration).performClick();
        return launchNext(main, StoreListActivity.class);
    }

    /** Opens a store's goods for dine-in as startDineIn does, once its goods are shown. */
    private StoreGoodsListActivity openStoreGoods(long storeId, String tableNo) {
        // An empty fetch time is sent with the dine-in extras. The method returns only after the
        // goods list has more than one row.
        Intent dineIn = new Intent(app, StoreGoodsListActivity.class)
                .putExtra(StoreGoodsListActivity.INTENT_EXTRA_STORE_ID, storeId)
                .putExtra(StoreGoodsListActivity.INTENT_EXTRA_STORE_FETCH_TYPE, StoreGoodsListActivity.STORE_FETCH_TYPE_DINE_IN)
                .putExtra(StoreGoodsListActivity.INTENT_EXTRA_STORE_TABLE_NO, tableNo)
                .putExtra(StoreGoodsListActivity.INTENT_EXTRA_STORE_FETCH_TIME, "");
        StoreGoodsListActivity goods = launch(StoreGoodsListActivity.class, dineIn);
        RecyclerView list = goods.findViewById(R.id.goods_right_recycler);
        waitUntil("store goods", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        return goods;
    }

    /** A WAIT_PAY dine-in order of one 小炒黄牛肉 at 文一路快炒店, placed through StoreApi. */
    private String placeStoreOrder(User user, String tableNo) {
        // The cart add is awaited before orderCreate, so the order is created only after the line
        // is in the cart. The fetch time is noon the next day, so it is always in the future.
        this.<Boolean>call(r -> StoreApi.cartAdd("1", "31", "", "", user.getUid(), r));
        return this.<String>call(r -> StoreApi.orderCreate("false", "false", "0", "" + STORE_WENYI, "", "test-device", "",
                user.getUid(), StoreGoodsListActivity.STORE_FETCH_TYPE_DINE_IN, "", tableNo, 2,
                LocalDate.now().plusDays(1) + " 12:00:00", r));
    }

    private static StoreOrderFragment storeOrderPage(MainActivity main) {
        // The order page is found by its "order" tag, then the store page among its child
        // fragments. If no store page is found, it throws AssertionError so the test fails with a
        // clear message.
        Fragment orders = main.getSupportFragmentManager().findFragmentByTag("order");
        for (Fragment f : orders.getChildFragmentManager().getFragments()) {
            if (f instanceof StoreOrderFragment) {
                return (StoreOrderFragment) f;
            }
        }
        throw new AssertionError("no store order page");
    }

    private static void scanned(ScanCodeActivity scan, String text) {
        ((ScannerView) scan.findViewById(R.id.scanner_view)).onDecoded(text);
        idle();
    }

    private static void assertDineIn(Activity scan, long storeId, String tableNo) {
        // Each scan result must start exactly one dine-in goods screen for the given store and
        // table, and the scanner must finish.
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(StoreGoodsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(storeId, next.getLongExtra(StoreGoodsListActivity.INTENT_EXTRA_STORE_ID, 0));
        assertEquals(tableNo, next.getStringExtra(StoreGoodsListActivity.INTENT_EXTRA_STORE_TABLE_NO));
        assertEquals(StoreGoodsListActivity.STORE_FETCH_TYPE_DINE_IN,
                next.getIntExtra(StoreGoodsListActivity.INTENT_EXTRA_STORE_FETCH_TYPE, 0));
        assertTrue(scan.isFinishing());
    }

    /** "相册": the picker screen, the gallery's answer, and the picked file back in the scanner. */
    private void pickPhoto(ScanCodeActivity scan, File picture) throws IOException {
        // Storage permission is granted so the click goes straight to the picker. The picker then
        // asks the gallery for a photo, and the reply is a content URI whose stream is registered
        // as the picture file. The picker must answer RESULT_OK, and its result intent is passed
        // on unchanged to the scanner.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        scan.findViewById(R.id.tv_from_photo).performClick();
        Intent pickerIntent = shadowOf(scan).getNextStartedActivityForResult().intent;
        PickPictureTotalActivity picker = launch(PickPictureTotalActivity.class, pickerIntent);
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/media/" + picture.getName());
        shadowOf(app.getContentResolver()).registerInputStream(photo, new FileInputStream(picture));
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(scan).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
    }

    private File qrPicture(String text) throws Exception {
        // The text is encoded as a 300x300 QR matrix, and each cell is copied to a black or white
        // pixel. Null fill keeps the drawn pixels, where a fill colour would erase them.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return picture(bitmap, null);
    }

    private File picture(Bitmap bitmap, Integer fill) throws IOException {
        // A non-null fill paints over the whole bitmap; it is used for pictures with no code.
        if (fill != null) {
            bitmap.eraseColor(fill);
        }
        // The temp file is placed in the app's files directory so the app can read it. The quality
        // value has no effect on PNG, which is lossless.
        File file = File.createTempFile("photo", ".png", app.getFilesDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** No call of the app is under way (replies reach the main looper before a call ends). */
    private boolean quiet() {
        // Idling first delivers replies already received. Then neither running nor queued OkHttp
        // calls may remain, for example 0 and 0, before the app counts as quiet.
        idle();
        okhttp3.Dispatcher calls = HttpClientManager.getInstance().dispatcher();
        return calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0;
    }

    private int amountInCart(User user) {
        // Each cart line's "amount" is summed. With one line of amount 2, the result is 2 even
        // though the cart has one line.
        return server.cartOf(user.getUid(), true).stream().mapToInt(l -> (Integer) l.get("amount")).sum();
    }

    /** The content of the popup window shown last. */
    private View popupRoot() {
        // Fails with a message instead of a NullPointerException when no popup has been shown.
        assertNotNull("no popup shown", shadowOf(app).getLatestPopupWindow());
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // A null root gives a null text. A wait on rowWith(...) for a row not yet shown therefore
        // stays false instead of throwing.
        if (root == null) {
            return null;
        }
        TextView view = root.findViewById(id);
        return view.getText().toString();
    }

    private static View rowAt(RecyclerView rv, int position) {
        // findViewByPosition returns null for rows that are not laid out, so the list is laid out
        // first.
        layOut(rv);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    private static View rowWith(RecyclerView rv, String text) {
        // Returns the first child whose visible texts contain the text exactly, or null if no
        // laid-out row does.
        layOut(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (visibleTexts(rv.getChildAt(i)).contains(text)) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    /** Lays a list out tall enough for every row, as a screen taller than the list would. */
    private static void layOut(RecyclerView rv) {
        // Exact 1080x8000 specs followed by layout make the RecyclerView create and bind every row
        // that fits in 8000 pixels.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
    }
}
