/*
 * Robolectric tests drive the delivery flow across its screens: the goods list and cart, package
 * choices, the order preview with its address, coupon and drink pickers, payment results from
 * WeChat and Alipay, and order details. Each test logs in with its own phone number, moves through
 * the pages by tapping views and launching the started activities, and checks both what the views
 * show and what the base class's server holds through server.cartOf and server.ordersOf. The
 * private helpers at the end find RecyclerView rows by scrolling to them first, locate goods and
 * meal slots by their visible names, and count shown dialogs, so tests can reach rows that start
 * off screen. The error-path tests garble or cut off one reply at a time and check that the pages
 * neither crash nor move on.
 */
package com.renravia.gfruser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.activity.AddressMangerActivity;
import com.renravia.gfruser.activity.CouponsActivity;
import com.renravia.gfruser.activity.ListGoodsActivity;
import com.renravia.gfruser.activity.LoginActivity;
import com.renravia.gfruser.activity.MainActivity;
import com.renravia.gfruser.activity.OrderDetailsActivity;
import com.renravia.gfruser.activity.PackageDetailsActivity;
import com.renravia.gfruser.activity.PayOrderActivity;
import com.renravia.gfruser.activity.SubmitOrderActivity;
import com.renravia.gfruser.api.AddressApi;
import com.renravia.gfruser.api.AdvertisementApi;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.CarApi;
import com.renravia.gfruser.api.OrderApi;
import com.renravia.gfruser.bean.AddressAddData;
import com.renravia.gfruser.bean.CartClearData;
import com.renravia.gfruser.bean.OrderDetailData;
import com.renravia.gfruser.dialog.AdvertisementDialog;
import com.renravia.gfruser.dialog.FirstOrderDialog;
import com.renravia.gfruser.dialog.FirstSuccessDialog;
import com.renravia.gfruser.dialog.GetDrinkDialog;
import com.renravia.gfruser.dialog.showTimeDialog;
import com.renravia.gfruser.manager.AlipayManager;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.model.SpSaveData;
import com.renravia.gfruser.model.User;
import com.renravia.gfruser.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Issue 7: goods and cart, package details, submitting a delivery order, paying, order details. */
public class DeliveryOrderTest extends AppTestBase {

    // ---------------------------------------------------------------- jobs

    @Test
    public void goodsListScrollsByCategoryAndEditsTheCart() {
        // Every test here logs in with a different number, and the server's cart and order lists
        // are always read back by that user's uid.
        User user = login("13700000001");
        ListGoodsActivity goods = openGoodsFromHome();
        // The first-order tip is counted right after the first opening, so that the second opening
        // at the end of this test can show the count stays at one.
        assertEquals(1, shownDialogs(FirstOrderDialog.class));
        RecyclerView left = goods.findViewById(R.id.goods_left_recycler);
        RecyclerView right = goods.findViewById(R.id.goods_right_recycler);

        // a category tap scrolls the goods to it; scrolling the goods moves the category back
        int soup = positionOf(right, "紫菜蛋花汤");
        // positionOf scrolls the list to every row it reads, so this brings the goods list back to
        // its top before the category tap, which lets the scroll that the tap causes be seen.
        row(right, 0);
        row(left, 1).performClick();
        // The scroll that follows a category tap is animated, so the main looper is run for three
        // seconds of clock time before the first fully visible goods row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(soup, firstVisible(right));
        assertTrue(checkedCategory(left, 1));
        // A scroll far past the top reaches the first goods row whatever the list's length, and
        // the highlighted category must follow it back to row 0.
        right.scrollBy(0, -100000);
        idle();
        assertTrue(checkedCategory(left, 0));

        // + twice and − once on 宫保鸡丁饭; the bar follows cart/list
        row(right, 0).findViewById(R.id.food_add).performClick();
        // The badge changes only after the server answers, so each click is followed by a wait for
        // the new count and a settle before the next click.
        waitUntil("first add", () -> "1".equals(cartBadge(goods).getText().toString()));
        settle();
        row(right, 0).findViewById(R.id.food_add).performClick();
        waitUntil("second add", () -> "2".equals(cartBadge(goods).getText().toString()));
        settle();
        // The price is read while two meals are in the cart, because one meal alone stays below
        // the threshold of 30 that the discount needs.
        assertEquals("31.0", text(goods, R.id.present_price)); // 36 less 5 off over 30
        row(right, 0).findViewById(R.id.food_redu).performClick();
        waitUntil("reduce", () -> "1".equals(cartBadge(goods).getText().toString()));
        // The count is also read from the server, so the check covers the cart as stored and not
        // only the badge.
        assertEquals(1, server.cartOf(user.getUid(), false).get(0).get("amount"));

        row(right, positionOf(right, "红烧排骨饭")).findViewById(R.id.food_add).performClick();
        // Both the + button and a tap on the row of the sold-out meal must give the same toast.
        assertEquals("商品已售罄", ShadowToast.getTextOfLatestToast());
        // The toast is reset between the two taps, so the next assertion can only pass on a toast
        // from the row tap.
        ShadowToast.reset();
        row(right, positionOf(right, "红烧排骨饭")).performClick();
        assertEquals("商品已售罄", ShadowToast.getTextOfLatestToast());

        // the cart popup lists the line and clears the cart
        goods.findViewById(R.id.car_list).performClick();
        idle();
        // The popup is read from the application shadow's latest popup window, which the car_list
        // tap has just opened.
        RecyclerView popList = popupView().findViewById(R.id.popwindow_car_recycler);
        // The popup's adapter is set only when the cart reply comes back, so the lines are read
        // after waiting for it.
        waitUntil("popup lines", () -> popList.getAdapter() != null);
        settle();
        assertEquals("宫保鸡丁饭", ((TextView) popList.getChildAt(0).findViewById(R.id.food_name)).getText().toString());
        popupView().findViewById(R.id.clear_text).performClick();
        // Clearing hides the cart badge, and the server's cart for this user must be empty as
        // well.
        waitUntil("cart cleared", () -> cartBadge(goods).getVisibility() == View.GONE);
        assertTrue(server.cartOf(user.getUid(), false).isEmpty());

        // the first-order tip shows once per install
        openGoodsFromHome();
        // shownDialogs counts every dialog shown so far, so a count still at one proves the second
        // goods page did not show the tip again.
        assertEquals(1, shownDialogs(FirstOrderDialog.class));
    }

    @Test
    public void packageChoicesGoToTheCartAndShowInTheGoodsList() {
        // A fresh user, so the package page starts with no cart count for any choice.
        User user = login("13700000002");
        ListGoodsActivity goods = openGoodsFromHome();
        RecyclerView right = goods.findViewById(R.id.goods_right_recycler);
        int setMeal = positionOf(right, "双拼套餐");
        // The spec area of the package row, and not its + button, opens the package page.
        row(right, setMeal).findViewById(R.id.choose_spec_linear).performClick();
        PackageDetailsActivity pack = launchNext(goods, PackageDetailsActivity.class);
        waitUntil("package", () -> "双拼套餐".equals(text(pack, R.id.package_name)));
        settle();
        // Before any choice is made, the list of chosen items already holds one entry.
        assertEquals(1, ((RecyclerView) pack.findViewById(R.id.will_choose_recycler)).getChildCount());

        // one choice per group: 糖醋里脊 replaces 红烧肉
        RecyclerView groups = pack.findViewById(R.id.paceage_recycler);
        // The package has two groups: the first is read as the mains and the second as the drinks.
        assertEquals(2, groups.getChildCount());
        RecyclerView mains = groups.getChildAt(0).findViewById(R.id.item_recyclerview);
        RecyclerView drinks = groups.getChildAt(1).findViewById(R.id.item_recyclerview);
        mains.getChildAt(0).performClick();
        settle();
        // Tapping a second main in the same group replaces the first, so only one main is chosen
        // when the price is read.
        mains.getChildAt(1).performClick();
        settle();
        drinks.getChildAt(0).performClick();
        settle();
        assertEquals("¥28.0", text(pack, R.id.sum_price)); // 26 and 2 for 糖醋里脊, as the cart prices it
        // With no cart line for this choice, the button reads as an add button and the plus image
        // stays hidden.
        assertEquals("加入购物车", text(pack, R.id.add_car));
        assertEquals(View.GONE, pack.findViewById(R.id.plus_sign_image).getVisibility());
        pack.findViewById(R.id.add_car).performClick();
        waitUntil("added", pack::isFinishing);
        // The package page finishes with result code 111, and the goods page reloads only when it
        // gets that code.
        assertEquals(111, shadowOf(pack).getResultCode());
        List<Map<String, Object>> cart = server.cartOf(user.getUid(), false);
        assertEquals(1, cart.size());
        assertEquals(4, cart.get(0).get("gid"));
        // The side dish ids sent to the cart are the fixed entry 20 and the two choices; the four
        // combinations used in the cart-sheet test vary 21/22 and 23/24 and all carry 20.
        assertEquals(java.util.Arrays.asList(20, 22, 23), cart.get(0).get("sideDishIds"));

        // the goods list shows the package
        shadowOf(goods).receiveResult(new Intent(goods, PackageDetailsActivity.class), 111, new Intent());
        // The badge is looked up inside the package's own row, so this checks the goods row and
        // not the cart bar, which uses the same id.
        waitUntil("goods list", () -> {
            View badge = row(right, setMeal).findViewById(R.id.tv_cart_count);
            return badge.getVisibility() == View.VISIBLE && "1".equals(((TextView) badge).getText().toString());
        });

        // the same choice again: its count comes from cart/detail_count, and + raises it
        row(right, setMeal).findViewById(R.id.choose_spec_linear).performClick();
        PackageDetailsActivity again = launchNext(goods, PackageDetailsActivity.class);
        waitUntil("package again", () -> "双拼套餐".equals(text(again, R.id.package_name)));
        settle();
        RecyclerView groups2 = again.findViewById(R.id.paceage_recycler);
        ((RecyclerView) groups2.getChildAt(0).findViewById(R.id.item_recyclerview)).getChildAt(1).performClick();
        settle();
        ((RecyclerView) groups2.getChildAt(1).findViewById(R.id.item_recyclerview)).getChildAt(0).performClick();
        // Once a choice matches a cart line, the button shows that line's count from
        // cart/detail_count in place of its add text.
        waitUntil("count", () -> "1".equals(text(again, R.id.add_car)));
        again.findViewById(R.id.plus_sign_image).performClick();
        waitUntil("plus", () -> "2".equals(text(again, R.id.add_car)));
        // The plus image raises the same server line to 2 and does not add a second line.
        assertEquals(2, server.cartOf(user.getUid(), false).get(0).get("amount"));
    }

    @Test
    public void submitOrderPreviewsPicksAddressAndCouponAndCreatesTheOrder() {
        User user = login("13700000003");
        // Two addresses are stored and the preview picks 李四, the one added last, until another is
        // chosen.
        addAddress(user, "家", "张三");
        addAddress(user, "公司", "李四");
        SubmitOrderActivity submit = submitOneMeal(openGoodsFromHome());

        // no drink in the cart: the drinks offer adds the chosen one and the preview shows it
        waitUntil("drink offer", () -> ShadowDialog.getLatestDialog() instanceof GetDrinkDialog);
        Dialog drink = ShadowDialog.getLatestDialog();
        RecyclerView drinks = drink.findViewById(R.id.drink_recycler);
        waitUntil("drinks", () -> drinks.getChildCount() > 0);
        drinks.getChildAt(0).performClick();
        drink.findViewById(R.id.dialog_buy).performClick();
        RecyclerView lines = submit.findViewById(R.id.order_goods_recycler);
        // The preview has two lines once the chosen drink joins the meal.
        waitUntil("drink in preview", () -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 2);

        // preview: goods 18 + 8, packing 2, delivery 3, the time-period discount 2 ticked by itself
        settle();
        // 18 + 8 + 2 packing + 3 delivery gives 31, less the 2 of the period discount gives 29.0.
        assertEquals("合计¥29.0", text(submit, R.id.total_price));
        assertEquals("李四", text(submit, R.id.address_list_name));
        assertEquals("公司", text(submit, R.id.address_list_label));
        CheckBox period = submit.findViewById(R.id.cbAgree);
        CheckBox building = submit.findViewById(R.id.cbAgree_building);
        assertTrue(period.isChecked());
        building.performClick();
        settle();
        // The two activity discounts exclude each other: with the period discount's 2 dropped the
        // total would be 31, so the building discount takes 1 off to reach 30.0.
        assertEquals("合计¥30.0", text(submit, R.id.total_price));
        assertFalse(period.isChecked());
        period.performClick(); // back to the early-order discount
        settle();
        assertFalse(building.isChecked());
        building.performClick(); // and to the building one, kept over the address and coupon pages
        settle();

        // pick the other address
        submit.findViewById(R.id.choose_address).performClick();
        Intent toAddresses = shadowOf(submit).peekNextStartedActivity();
        // The address page is opened with type 2, which makes a tap on an address return it as a
        // result with code 111 instead of editing it.
        assertEquals(2, toAddresses.getIntExtra("type", 0));
        AddressMangerActivity addresses = launchNext(submit, AddressMangerActivity.class);
        RecyclerView addressList = addresses.findViewById(R.id.address_recycler);
        waitUntil("addresses", () -> addressList.getChildCount() == 2);
        // The first row of the list is 张三, who is then expected on the order page once the result
        // is handed back.
        addressList.getChildAt(0).performClick();
        assertEquals(111, shadowOf(addresses).getResultCode());
        shadowOf(submit).receiveResult(toAddresses, 111, shadowOf(addresses).getResultIntent());
        idle();
        assertEquals("张三", text(submit, R.id.address_list_name));
        assertEquals("家", text(submit, R.id.address_list_label));
        settle();
        // comeBack brings the order page back to the front, and the choices made before must
        // survive the preview asked for again.
        comeBack(submit);
        settle();
        assertTrue(building.isChecked());
        assertFalse(period.isChecked());
        assertEquals("合计¥30.0", text(submit, R.id.total_price));

        // pick a coupon: 85% of 26 takes 3.9 off, the activity discounts are dropped, also in the
        // preview the page asks again as it comes back to the front
        settle();
        submit.findViewById(R.id.choose_preferential).performClick();
        Intent toCoupons = shadowOf(submit).peekNextStartedActivity();
        CouponsActivity coupons = launchNext(submit, CouponsActivity.class);
        RecyclerView couponList = coupons.findViewById(R.id.coupons_recycler);
        waitUntil("coupons", () -> couponList.getChildCount() > 0);
        couponList.getChildAt(0).performClick();
        // The coupon page finishes with result code 444, which the order page reads as a chosen
        // coupon.
        assertEquals(444, shadowOf(coupons).getResultCode());
        shadowOf(submit).receiveResult(toCoupons, 444, shadowOf(coupons).getResultIntent());
        settle();
        comeBack(submit);
        settle();
        assertEquals("-3.9", text(submit, R.id.coupons_preferential_text));
        assertEquals("合计¥27.1", text(submit, R.id.total_price));

        ((EditText) submit.findViewById(R.id.note_text)).setText("少放辣");
        submit.findViewById(R.id.submit_text).performClick();
        // Creating the order is asynchronous, so the test waits for any started activity and then
        // checks that it is the pay page.
        waitUntil("order created", () -> shadowOf(submit).peekNextStartedActivity() != null);
        Intent pay = shadowOf(submit).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        Map<String, Object> order = server.ordersOf(user.getUid()).get(0);
        // The pay page gets the server's order id as a string extra.
        assertEquals(String.valueOf(order.get("id")), pay.getStringExtra("orderId"));
        assertEquals("WAIT_PAY", order.get("status"));
        assertEquals(27.1, (Double) order.get("totalPrice"), 0.001);
        // The remark and the contact are read back from the order detail API, which shows the note
        // and the chosen address were sent with the order.
        OrderDetailData detail = this.<OrderDetailData>call(r -> OrderApi.orderDetail(pay.getStringExtra("orderId"), r));
        assertEquals("少放辣", detail.getRemark());
        assertEquals("张三", detail.getOrderAddressDTO().getContacts());
        // Creating the order empties the user's cart on the server.
        assertTrue(server.cartOf(user.getUid(), false).isEmpty());
    }

    @Test
    public void theOrderPagesPickersStayUpWithUnreadableLists() {
        login("13700000013");
        // Only the next drinks list reply is garbled, so the dialog opens with no drinks to pick.
        server.garbleNext("userapi/goods/get_drink_goods_list");
        SubmitOrderActivity submit = submitOneMeal(openGoodsFromHome());
        waitUntil("drink offer", () -> ShadowDialog.getLatestDialog() instanceof GetDrinkDialog);
        Dialog drink = ShadowDialog.getLatestDialog();
        settle();
        drink.findViewById(R.id.dialog_buy).performClick();
        // Buying with nothing chosen gives a toast and leaves the dialog open.
        assertEquals("你还没有选中哦", ShadowToast.getTextOfLatestToast());
        assertTrue(drink.isShowing());

        // The delivery time dialog is built by hand with an unreadable time list and must still be
        // showing.
        server.garbleNext("userapi/order/get_delivery_time_list");
        new showTimeDialog().showTimeDialog(submit);
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRefusedCartChangeReachesTheCallerAndKeepsTheUserLoggedIn() {
        String uid = login("13700000014").getUid();
        // One item of goods 1 is added, so a cart line exists whose count can be changed.
        this.<Boolean>call(r -> CarApi.cartAdd("1", "1", "", "", uid, r));
        String line = String.valueOf(server.cartOf(uid, false).get(0).get("id"));
        List<String> refusals = new ArrayList<>();
        // Asking for 100000 of that line is refused by the server, and the reply object must
        // receive that refusal.
        CarApi.changeNum("100000", uid, line, new Reply<Boolean>() {
            @Override
            public void onResponse(ApiResponseV2<Boolean> apiResponse) {
                refusals.add(apiResponse.getCode() + " " + apiResponse.getMsg());
            }
        });
        waitUntil("the refusal", () -> !refusals.isEmpty());
        // The refusal's code and message reach the caller as the server sent them.
        assertEquals("400 库存不足", refusals.get(0));
        // A refused change must not log the user out.
        assertTrue(UserManager.getInstance().hasLogin());
    }

    @Test
    public void paidWeChatResultStoresStateAndShowsTheAfterPayDialogOnce() {
        User user = login("13700000004");
        // The order carries the early-order discount, so the pay page shows 20.0 where the same
        // order without it costs 22.0.
        String orderId = String.valueOf(placeOrder(user.getUid(), "true")); // with the early-order discount of 2
        // Main is kept as a controller, because the WeChat result is delivered to it later through
        // newIntent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        PayOrderActivity pay = openPay(orderId);
        waitUntil("price", () -> "¥20.0".equals(text(pay, R.id.pay_price)));
        assertTrue(text(pay, R.id.over_tiem).contains("19:5"));

        // The billing answer is set to paid only for this payment and put back in finally, so a
        // failed wait cannot leave later tests with paid orders.
        server.setBillingPaid(true);
        try {
            pay.findViewById(R.id.enter_pay).performClick();
            // The server moves a paid order from WAIT_PAY to MAKING.
            waitUntil("paid", () -> "MAKING".equals(server.ordersOf(user.getUid()).get(0).get("status")));
            settle();
        } finally {
            server.setBillingPaid(false);
        }
        // The pay page stores the order type that the payment result pages read later.
        assertEquals("NormalOrder", SpSaveData.getPayOrderType(app));

        WXPayEntryActivity wx = launch(WXPayEntryActivity.class);
        PayResp ok = new PayResp();
        ok.errCode = 0;
        // A WeChat response with error code 0 counts as success.
        wx.onResp(ok);
        // Success stores pay state 2, which main reads to show the after-pay dialog.
        assertEquals(2, SpSaveData.getPayStates(app));
        assertTrue(wx.isFinishing());
        Intent back = shadowOf(wx).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The started main activity is asked to open the orders tab through the order extra set to
        // 1.
        assertEquals(1, back.getIntExtra("order", 0));

        // The intent is delivered while main pauses and resumes, as when the app returns from the
        // payment screen.
        main.pause().newIntent(back).resume();
        idle();
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("order").isVisible());
        waitUntil("after-pay dialog", () -> shownDialogs(FirstSuccessDialog.class) == 1);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("本单已优惠¥2（提前一天预订立减2元）", ((TextView) done.findViewById(R.id.context_text)).getText().toString());
        // Showing the after-pay dialog sets the pay state back to 0, which is why a later resume
        // shows no second dialog.
        assertEquals(0, SpSaveData.getPayStates(app));
        main.pause().resume();
        idle();
        // The dialog count stays at one after another pause and resume.
        assertEquals(1, shownDialogs(FirstSuccessDialog.class));
        settle();
        main.pause().stop().destroy();
    }

    @Test
    public void alipayResultStoresStateAndBringsTheOrdersTab() {
        // The order type is stored first, as the pay page would have done before handing over to
        // Alipay.
        SpSaveData.savePayOrderType(app, "NormalOrder");
        Message msg = Message.obtain();
        msg.what = AlipayManager.SDK_PAY_FLAG;
        msg.obj = Collections.singletonMap("resultStatus", "9000");
        // The result is sent straight to the manager's handler with the SDK flag, the way the
        // Alipay callback would deliver it.
        AlipayManager.getInstance().getHandler().sendMessage(msg);
        idle();
        assertEquals(2, SpSaveData.getPayStates(app));
        // The Alipay success path starts main with the orders tab, the same way the WeChat one
        // does.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("order", 0));
    }

    @Test
    public void orderDetailsShowTheOrderAndCopyItsNumber() {
        User user = login("13700000005");
        String orderId = String.valueOf(placeOrder(user.getUid(), "false"));
        MainActivity main = launch(MainActivity.class);
        // The orders tab is opened from main's bottom bar, and its first row is the order just
        // placed.
        main.findViewById(R.id.activity_main_LOrder).performClick();
        idle();
        RecyclerView orders = main.findViewById(R.id.current_recyclerview);
        waitUntil("order list", () -> orders.getAdapter() != null);
        settle();
        orders.getChildAt(0).performClick();
        OrderDetailsActivity details = launchNext(main, OrderDetailsActivity.class);
        waitUntil("details", () -> text(details, R.id.order_number_text).length() > 0);

        // The order number shown must be the server's orderSn, not the numeric id passed in the
        // intent.
        String orderSn = (String) server.ordersOf(user.getUid()).get(0).get("orderSn");
        assertEquals(orderSn, text(details, R.id.order_number_text));
        String all = allText(details);
        assertTrue(all, all.contains("宫保鸡丁饭"));
        assertEquals("合计：¥22.0", text(details, R.id.sum_price));
        assertEquals("3.0", text(details, R.id.now_shipping)); // the fee charged
        assertEquals("不要香菜", text(details, R.id.note_text));
        // The address line starts with the contact and the title given by placeOrder.
        assertTrue(text(details, R.id.address_text).startsWith("王五(先生)"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.countdown_time).getVisibility());
        // An unpaid order shows a payment countdown on its details page.
        assertTrue(text(details, R.id.countdown_time).contains("19:5"));

        // Tapping the order number row copies orderSn to the clipboard and confirms with a toast.
        details.findViewById(R.id.order_number_ralative).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(orderSn, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("订单号已复制剪切板", ShadowToast.getTextOfLatestToast());
        assertEquals(orderId, String.valueOf(server.ordersOf(user.getUid()).get(0).get("id")));
    }

    @Test
    public void cartSheetLinesBelowTheGoodsRowsChangeTheirCount() {
        User user = login("13700000008");
        String uid = user.getUid();
        // four 双拼套餐 choices and five other goods: more cart lines than the list has goods rows
        for (String sides : new String[]{"21,23,20", "21,24,20", "22,23,20", "22,24,20"}) {
            this.<Boolean>call(r -> CarApi.cartAdd("1", "4", "", sides, uid, r));
        }
        // Five more goods make the cart longer than the goods list, so some sheet rows have no
        // goods row at the same position.
        for (String gid : new String[]{"1", "2", "3", "6", "7"}) {
            this.<Boolean>call(r -> CarApi.cartAdd("1", gid, "", "", uid, r));
        }
        ListGoodsActivity goods = openGoodsFromHome();
        RecyclerView right = goods.findViewById(R.id.goods_right_recycler);
        goods.findViewById(R.id.car_list).performClick();
        RecyclerView sheet = popupView().findViewById(R.id.popwindow_car_recycler);
        // The wait is for the sheet's full adapter count of ten, so the positions read below
        // exist.
        waitUntil("cart sheet", () -> sheet.getAdapter() != null && sheet.getAdapter().getItemCount() == 10);
        settle();
        // A goods list of at most eight rows means position 8 exists only in the sheet, so the +
        // there must act on the sheet's own line.
        assertTrue(right.getAdapter().getItemCount() <= 8);
        row(sheet, 8).findViewById(R.id.food_add).performClick(); // 酸梅汤, the ninth line
        // amountOf sums every line of goods 7, so the raise is seen whichever line the server
        // updated.
        waitUntil("raised", () -> amountOf(uid, 7) == 2);
    }

    // ---------------------------------------------------------------- error paths

    @Test
    public void unreadableRepliesLeaveTheirPagesAsTheyWere() {
        User user = login("13700000009");
        // The cart list is unreadable when the goods page opens, so the page holds no cart.
        server.garbleNext("userapi/cart/list");
        ListGoodsActivity goods = openGoodsFromHome();
        // With no cart loaded, the checkout tap starts no activity.
        goods.findViewById(R.id.submit_order).performClick(); // no cart yet: nothing to check out
        assertNull(shadowOf(goods).getNextStartedActivity());
        server.garbleNext("userapi/cart/list");
        goods.findViewById(R.id.car_list).performClick();
        // An unreadable cart list for the popup must not crash the page; no assertion follows.
        settle();

        // The package page opens with an unreadable detail reply, so it has nothing to add.
        server.garbleNext("userapi/goods/detail");
        RecyclerView right = goods.findViewById(R.id.goods_right_recycler);
        row(right, positionOf(right, "双拼套餐")).findViewById(R.id.choose_spec_linear).performClick();
        PackageDetailsActivity pack = launchNext(goods, PackageDetailsActivity.class);
        settle();
        pack.findViewById(R.id.add_car).performClick();
        settle();
        // The page stays open and nothing reaches the server's cart.
        assertFalse(pack.isFinishing());
        assertTrue(server.cartOf(user.getUid(), false).isEmpty());

        row(right, positionOf(right, "双拼套餐")).findViewById(R.id.choose_spec_linear).performClick();
        PackageDetailsActivity loaded = launchNext(goods, PackageDetailsActivity.class);
        waitUntil("package", () -> "双拼套餐".equals(text(loaded, R.id.package_name)));
        settle();
        // Only the count reply after the choice is garbled, so the package has already loaded
        // correctly.
        server.garbleNext("userapi/cart/detail_count");
        RecyclerView groups = loaded.findViewById(R.id.paceage_recycler);
        ((RecyclerView) groups.getChildAt(0).findViewById(R.id.item_recyclerview)).getChildAt(0).performClick();
        settle();
        // Without a readable count the button keeps its add text.
        assertEquals("加入购物车", text(loaded, R.id.add_car));

        server.garbleNext("userapi/order/get_order_drink");
        // An order page with an unreadable drinks reply must still open.
        launch(SubmitOrderActivity.class);
        settle();
        server.garbleNext("userapi/order/detail");
        PayOrderActivity pay = openPay(String.valueOf(placeOrder(user.getUid(), "false")));
        settle();
        // An unreadable order detail must not close the pay page.
        assertFalse(pay.isFinishing());
    }

    @Test
    public void anOrderPageWithoutItsPreviewOrAdvertIgnoresItsRowsAndStillSubmits() {
        login("13700000010");
        ListGoodsActivity goods = openGoodsFromHome();
        row(goods.findViewById(R.id.goods_right_recycler), 0).findViewById(R.id.food_add).performClick();
        waitUntil("added", () -> "1".equals(cartBadge(goods).getText().toString()));
        settle();
        SubmitOrderActivity submit;
        // The order page opens while offline, so it has no preview; applyToApp in finally
        // reconnects the app even if the launch fails.
        offline();
        try {
            goods.findViewById(R.id.submit_order).performClick();
            submit = launchNext(goods, SubmitOrderActivity.class);
            settle();
        } finally {
            server.applyToApp();
        }
        // None of these rows may start a page or crash when there is no preview behind them.
        for (int id : new int[]{R.id.time_preferential, R.id.building_preferential, R.id.choose_preferential, R.id.delivery_text}) {
            submit.findViewById(id).performClick();
        }
        assertNull(shadowOf(submit).getNextStartedActivity());
        submit.findViewById(R.id.submit_text).performClick();
        // Submitting without an address gives the address toast before anything is sent.
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());

        // a member who had today's free meal in 西溪园区: the advert answers (no prize left), the
        // preview does not, and the video offer, which shows the preview's message, waits for it
        becomeMember();
        // Claiming the reward once uses up today's prize for this member.
        this.<Boolean>call(r -> AdvertisementApi.getAdvertisementReward(1, r));
        // The area is set so the page asks for the advert of that area.
        new SpSaveData().setAreaId(app, "2");
        server.garbleNext("userapi/order/preview");
        SubmitOrderActivity again = launch(SubmitOrderActivity.class);
        settle();
        again.findViewById(R.id.look_video).performClick();
        // With the preview unreadable, the video offer must not show the advertisement dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AdvertisementDialog);
    }

    @Test
    public void orderDetailsWithoutTheirReplySayWhyAndIgnoreTaps() {
        login("13700000011");
        OrderDetailsActivity details;
        // The details page is opened offline, so its detail request fails.
        offline();
        try {
            details = launch(OrderDetailsActivity.class, new Intent(app, OrderDetailsActivity.class)
                    .putExtra("id", "1").putExtra("orderStatus", "WAIT_PAY"));
            settle();
        } finally {
            server.applyToApp();
        }
        // The connection error reaches the user as a toast carrying the failed request's message.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("127.0.0.1"));
        // Each of these taps needs the detail reply and must do nothing without it.
        for (int id : new int[]{R.id.order_number_ralative, R.id.period_time, R.id.building_activity, R.id.free_charge}) {
            details.findViewById(id).performClick();
        }
        // The clipboard stays empty because the order number tap has nothing to copy.
        assertNull(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip());
    }

    @Test
    public void leftPaymentCountdownsStop() {
        User user = login("13700000012");
        String orderId = String.valueOf(placeOrder(user.getUid(), "false"));
        // The details page is built as a controller, so it can be destroyed while its countdown
        // runs.
        ActivityController<OrderDetailsActivity> details = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent(app, OrderDetailsActivity.class).putExtra("id", orderId).putExtra("orderStatus", "WAIT_PAY")).setup();
        TextView countdown = details.get().findViewById(R.id.countdown_time);
        waitUntil("countdown", () -> countdown.getText().toString().contains("19:5"));
        // The pay page is opened for the same order, so it runs a countdown of its own.
        Intent payIntent = new Intent(app, PayOrderActivity.class).putExtra("time", "mine").putExtra("orderId", orderId);
        ActivityController<PayOrderActivity> pay = Robolectric.buildActivity(PayOrderActivity.class, payIntent).setup();
        settle();
        details.pause().stop().destroy();
        pay.pause().stop().destroy();
        // The countdown text is taken after both pages are destroyed, as the value that must no
        // longer change.
        String left = countdown.getText().toString();
        ShadowToast.reset();
        // Twenty-one minutes of looper time pass, so any countdown still running would have
        // changed its text and could have shown a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
        assertEquals(left, countdown.getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addingToTheCartLoggedOutAsksForLogin() {
        // No login here, so the goods page is opened with no user.
        MainActivity main = launch(MainActivity.class);
        waitUntil("meal cards", () -> mealGridLoaded(main));
        main.findViewById(R.id.card_view_tomorrow).performClick();
        ListGoodsActivity goods = launchNext(main, ListGoodsActivity.class);
        RecyclerView right = goods.findViewById(R.id.goods_right_recycler);
        waitUntil("goods", () -> right.getChildCount() > 0);
        row(right, 0).findViewById(R.id.food_add).performClick();
        // An add tap with no user sends the app to the login page instead of the cart.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(goods).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyCartIsNotSubmitted() {
        User user = login("13700000006");
        addAddress(user, "家", "赵六");
        ListGoodsActivity goods = openGoodsFromHome();
        SubmitOrderActivity submit = submitOneMeal(goods);
        settle();

        // the cart is emptied elsewhere before the order is submitted
        this.<CartClearData>call(r -> CarApi.cartClear(user.getUid(), r));
        submit.findViewById(R.id.submit_text).performClick();
        waitUntil("refused", () -> "购物车是空的".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(submit).getNextStartedActivity());
        // The server holds no order after the refused submit.
        assertTrue(server.ordersOf(user.getUid()).isEmpty());

        // back on the goods list the empty cart is not sent to checkout
        shadowOf(goods).getNextStartedActivity();
        goods.findViewById(R.id.car_list).performClick();
        // Opening the cart reloads it from the server, which hides the badge once the cart is
        // empty.
        waitUntil("cart reloaded", () -> cartBadge(goods).getVisibility() == View.GONE);
        goods.findViewById(R.id.submit_order).performClick();
        // The checkout tap with an empty cart starts nothing.
        assertNull(shadowOf(goods).getNextStartedActivity());
    }

    @Test
    public void unpaidAnswerShowsItsMessageAndTheOrderWaits() {
        User user = login("13700000007");
        // The billing answer is unpaid unless a test sets it to paid, as the WeChat test does in
        // its try block.
        String orderId = String.valueOf(placeOrder(user.getUid(), "false"));
        PayOrderActivity pay = openPay(orderId);
        waitUntil("price", () -> "¥22.0".equals(text(pay, R.id.pay_price)));
        pay.findViewById(R.id.enter_pay).performClick();
        // The unpaid answer shows the server's message as a toast.
        waitUntil("billing answer", () -> "支付服务暂不可用，订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("WAIT_PAY", server.ordersOf(user.getUid()).get(0).get("status"));
        assertEquals(0, SpSaveData.getPayStates(app));
        // The order stays WAIT_PAY, no pay state is stored and the pay page stays open.
        assertFalse(pay.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private int amountOf(String uid, int gid) {
        // Sums the amount over every cart line with this gid, because one package can have several
        // lines that differ only in side dishes; returns 0 when none match.
        return server.cartOf(uid, false).stream().filter(l -> Integer.valueOf(gid).equals(l.get("gid")))
                .mapToInt(l -> (Integer) l.get("amount")).sum();
    }

    /** Home → the 明天午餐 meal slot → the goods list, loaded. */
    private ListGoodsActivity openGoodsFromHome() {
        // Opens main, waits for the meal slots, taps the 明天午餐 slot and waits until the goods list
        // has rows.
        MainActivity main = launch(MainActivity.class);
        waitUntil("meal cards", () -> mealGridLoaded(main));
        RecyclerView meals = main.findViewById(R.id.order_meal_recycler);
        row(meals, positionOfMeal(meals, "明天午餐")).performClick();
        ListGoodsActivity goods = launchNext(main, ListGoodsActivity.class);
        RecyclerView right = goods.findViewById(R.id.goods_right_recycler);
        waitUntil("goods", () -> right.getChildCount() > 0);
        settle();
        return goods;
    }

    /** The goods list's first meal, 宫保鸡丁饭, into the cart and on to the order page. */
    private SubmitOrderActivity submitOneMeal(ListGoodsActivity goods) {
        // Taps + on the first goods row, waits for the cart badge to read 1 and opens the order
        // page through checkout, so it expects an empty cart on entry.
        row(goods.findViewById(R.id.goods_right_recycler), 0).findViewById(R.id.food_add).performClick();
        waitUntil("added", () -> "1".equals(cartBadge(goods).getText().toString()));
        settle();
        goods.findViewById(R.id.submit_order).performClick();
        return launchNext(goods, SubmitOrderActivity.class);
    }

    private static boolean mealGridLoaded(MainActivity main) {
        // The meal grid counts as loaded once its adapter is set and at least one row is laid out.
        RecyclerView meals = main.findViewById(R.id.order_meal_recycler);
        return meals.getAdapter() != null && meals.getChildCount() > 0;
    }

    private static int positionOfMeal(RecyclerView meals, String name) {
        // Searches only the rows that are laid out and returns the matched row's adapter position,
        // not its child index; a slot outside the visible rows fails the search.
        for (int i = 0; i < meals.getChildCount(); i++) {
            if (visibleTexts(meals.getChildAt(i)).toString().contains(name)) {
                return meals.getChildAdapterPosition(meals.getChildAt(i));
            }
        }
        throw new AssertionError("no meal " + name);
    }

    private PayOrderActivity openPay(String orderId) {
        Intent intent = new Intent(app, PayOrderActivity.class);
        intent.putExtra("time", "mine");
        intent.putExtra("orderType", "NormalOrder");
        intent.putExtra("orderId", orderId);
        return launch(PayOrderActivity.class, intent);
    }

    private void addAddress(User user, String label, String contacts) {
        this.<AddressAddData>call(r -> AddressApi.addressAdd("", "1", "1号楼", contacts, "先生", "101室", label, "", "",
                "13912345678", user.getUid(), r));
    }

    private static View row(RecyclerView list, int position) {
        // The row is scrolled into view and the looper run, so that layout binds a holder for it;
        // without this an off-screen position has no holder.
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Fails with the position in its message when no holder is bound, rather than with a null
        // view later.
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static int positionOf(RecyclerView goods, String name) {
        // Reads each adapter position through row, so every call scrolls the list and leaves it at
        // the matched row.
        for (int i = 0; i < goods.getAdapter().getItemCount(); i++) {
            if (name.equals(goodsName(goods, i))) {
                return i;
            }
        }
        throw new AssertionError("no goods " + name);
    }

    private static String goodsName(RecyclerView goods, int position) {
        return ((TextView) row(goods, position).findViewById(R.id.food_name)).getText().toString();
    }

    private static int firstVisible(RecyclerView list) {
        // Returns the first fully visible position, or -1 when none is, and expects a
        // LinearLayoutManager.
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    /** A category row is checked when it has the highlighted background. */
    private static boolean checkedCategory(RecyclerView left, int position) {
        // Needs the category row to be bound already, since findViewHolderForAdapterPosition
        // returns null for a row that is not laid out.
        View linear = left.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.left_linear);
        return shadowOf(linear.getBackground()).getCreatedFromResId() == R.drawable.hot_item_back_radios_8;
    }

    private View popupView() {
        // Takes the popup the application opened last, so it expects the cart popup to be the
        // latest one.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private static int shownDialogs(Class<? extends Dialog> type) {
        int n = 0;
        // Counts every shown dialog of the given type in ShadowDialog's record, including dialogs
        // already dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d)) {
                n++;
            }
        }
        return n;
    }

    /** The count badge of the cart bar (goods rows have a badge of the same id). */
    private static TextView cartBadge(ListGoodsActivity goods) {
        // The search starts at the bottom bar, so the goods rows' badges with the same id are
        // never found.
        return goods.findViewById(R.id.bottom_realytive).findViewById(R.id.tv_cart_count);
    }

    private static String text(android.app.Activity a, int id) {
        // Casts the view to TextView, so the id must belong to a text view.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
