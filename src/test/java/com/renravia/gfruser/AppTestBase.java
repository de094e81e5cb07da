package com.renravia.gfruser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.api.AddressApi;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.CarApi;
import com.renravia.gfruser.api.OrderApi;
import com.renravia.gfruser.api.UserApi;
import com.renravia.gfruser.bean.AddressAddData;
import com.renravia.gfruser.bean.CreateSignData;
import com.renravia.gfruser.bean.GetDeliveryTimeListBean;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.model.User;
import com.renravia.gfruser.stub.BackendStub;
import com.renravia.gfruser.utils.UrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

/**
 * Common ground of the app's Robolectric tests: the backend stand-in (one per sandbox), the app
 * pointed at it, and waiting for replies that arrive on OkHttp's threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, so the stub starts once per sandbox and is reused by every test class in it.
     */
    protected static BackendStub server;
    protected Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private volatile Throwable uncaught;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            server = BackendStub.start();
            // The update centre's certificate, which the run trusts (javax.net.ssl.trustStore in pom.xml):
            // read when the app builds its HTTP client, so it is made before any call, once per JVM
            // (sandboxes share the JVM's properties).
            String trust = System.getProperty("javax.net.ssl.trustStore");
            // The update-centre.keystore property marks the keystore as made.
            // javax.net.ssl.trustStorePassword must be set whenever trustStore is.
            if (trust != null && System.getProperty("update-centre.keystore") == null) {
                BackendStub.makeKeystore(java.nio.file.Path.of(trust),
                        System.getProperty("javax.net.ssl.trustStorePassword").toCharArray(), "uc.update-center.example");
                System.setProperty("update-centre.keystore", trust);
            }
        }
        // Runs before every test, so a URL changed by offline() in an earlier test is restored.
        server.applyToApp();
        app = RuntimeEnvironment.getApplication();
        // UserApplication's crash handler ends the process; a test records the throwable instead.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught = e);
        // The user and singletons outlive one test in the sandbox: start each test logged out.
        UserManager.getInstance().clearUser();
        // The location singleton keeps the client it built on an earlier test's application: start it afresh.
        for (String field : new String[]{"sInstance", "initialized"}) {
            // sInstance goes back to null and initialized to false. Renaming either field breaks
            // this setup.
            java.lang.reflect.Field f = com.renravia.gfruser.base.LocationManager.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, field.equals("initialized") ? (Object) false : null);
        }
        // The file provider keeps the folders of an earlier test, which each test has afresh.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Nor has the user agreed to the location and map SDKs' privacy terms yet.
        com.amap.api.location.AMapLocationClient.updatePrivacyAgree(app, false);
    }

    @After
    public void closeActivities() {
        // replies still in flight land while their screens are alive, not in the next test
        waitForCalls();
        // Destroyed only after calls drain. A controller the test already closed throws, and that
        // is ignored.
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the test
            }
        }
        // Checked last, so a crash on a background thread during teardown also fails the test.
        assertNull("uncaught " + uncaught, uncaught);
    }

    /** Starts an activity through its whole start-up, as the system would. */
    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and a visible window. The
        // controller is kept for teardown.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app, cls));
    }

    /** Starts the activity that the last one started with startActivity(ForResult). */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launchNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails when nothing was started or another activity was. Reading the intent takes it off
        // the queue either way.
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return launch(expected, next);
    }

    /** Leaves a launched activity for good, as back or its close button does: pause, stop, destroy. */
    protected void close(Activity a) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == a) {
                c.pause().stop().destroy();
            }
        }
        // Removed so teardown does not destroy it a second time.
        controllers.removeIf(c -> c.get() == a);
        idle();
    }

    /** Closes a screen and gives a new fix: the closed screen must not call the route for it. */
    protected void assertClosedScreenIgnoresAFix(Activity a, String route) {
        close(a);
        // Counted before the new position, so only calls it causes are compared.
        int asked = server.paramsOf(route).size();
        com.renravia.gfruser.base.LocationManager.getInstance(app).startLocation();
        settle();
        assertEquals(route + " after closing", asked, server.paramsOf(route).size());
    }

    /** Pauses and resumes a launched activity, as when the user comes back to it from another screen. */
    protected void comeBack(Activity a) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == a) {
                // Only the given activity is paused and resumed; the others keep their state.
                c.pause().resume();
            }
        }
        idle();
    }

    /**
     * Places orders with place, oldest first: two that go to the kitchen, one with 20 minutes left
     * to pay and four with 1 to 4 minutes left (placed as if earlier), the rows that
     * scrollUnpaidOrdersAndClose expects.
     */
    protected void placeOrdersToScroll(IntSupplier place) {
        for (int i = 0; i < 2; i++) {
            server.setOrderStatus(place.getAsInt(), "MAKING");
        }
        place.getAsInt();
        LocalDateTime now = LocalDateTime.now();
        try {
            for (int minutesLeft = 1; minutesLeft <= 4; minutesLeft++) {
                // Placed 20 − minutesLeft minutes ago: minutesLeft 1 places the order 19 minutes
                // back, leaving 1 of 20 minutes to pay.
                server.setNow(now.minusMinutes(20 - minutesLeft));
                place.getAsInt();
            }
        } finally {
            // Cleared even on failure, so later orders use the real clock.
            server.setNow(null);
        }
    }

    /**
     * Scrolls down an order list whose rows are, top to bottom, orders with a few minutes left to
     * pay, one with 20 minutes left and two in the kitchen, until the first kitchen row shows; the
     * 20-minute row and that one reuse the holders of the top rows. The kitchen row offers no
     * cancel; the 20-minute row counts down on its own after the rows above ran out, and stops once
     * its screen is closed.
     */
    protected void scrollUnpaidOrdersAndClose(RecyclerView list, Activity screen) {
        // The last two rows are the kitchen orders; this is the upper one.
        int kitchen = list.getAdapter().getItemCount() - 2;
        while (list.findViewHolderForAdapterPosition(kitchen) == null) {
            // Half a screen per step, so holders are recycled into later positions on the way.
            list.scrollBy(0, list.getHeight() / 2);
            idle();
        }
        assertFalse(visibleTexts(list.findViewHolderForAdapterPosition(kitchen).itemView).contains("取消订单"));
        // The row just above the kitchen rows is the 20-minute order.
        TextView countdown = list.findViewHolderForAdapterPosition(kitchen - 1).itemView.findViewById(R.id.countdown_time);
        // Five minutes let the 1 to 4 minute rows run out before the text is sampled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        String shown = countdown.getText().toString();
        // Two seconds later the 20-minute row must show a different time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertNotEquals(shown, countdown.getText().toString());

        close(screen);
        shown = countdown.getText().toString();
        // After closing, the text must stay the same for two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, countdown.getText().toString());
    }

    /** Points the app at a closed port, as when the network drops; server.applyToApp() undoes it. */
    protected static void offline() {
        // Port 1 is closed, so calls fail on connect instead of waiting for a timeout.
        UrlUtils.I_PATH = "http://127.0.0.1:1/";
        UrlUtils.update();
    }

    protected static void idle() {
        // Runs only tasks already due; the looper clock is not advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls a refresh layout down past its header and lets go, as a finger would. */
    protected static void pullToRefresh(View layout) {
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Goes from y 10 down to 1000 and is released there. The second move is far enough to pass
        // the header.
        float[] ys = {10, 100, 1000, 1000};
        for (int i = 0; i < actions.length; i++) {
            // Events are 16 ms apart, at the horizontal centre of the layout.
            MotionEvent event = MotionEvent.obtain(down, down + 16 * i, actions[i], layout.getWidth() / 2f, ys[i], 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Runs the main looper until the condition holds (replies come back on OkHttp's threads). */
    protected void waitUntil(String what, BooleanSupplier condition) {
        // Wall-clock limit of 30 seconds. Replies arrive on real threads, so advancing the looper
        // clock cannot hurry them.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            // Checked before the condition, so a background crash fails with its cause rather than
            // as a timeout.
            if (uncaught != null) {
                throw new AssertionError("uncaught on a background thread", uncaught);
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // Gives OkHttp's threads time to post before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until no call of the app is running or queued. */
    protected void waitForCalls() {
        // Only calls made through this shared client are counted.
        okhttp3.Dispatcher calls = com.renravia.gfruser.manager.HttpClientManager.getInstance().dispatcher();
        // Both counts must be zero: a queued call has not started yet but will still reply.
        waitUntil("replies in flight", () -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
    }

    /** Runs the main looper until no call is in flight and every reply has been handled and laid out. */
    protected void settle() {
        waitForCalls();
        // 100 ms of looper time runs work posted with short delays after the replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Sends one of the app's API calls and returns its data once the reply is in (code 200). */
    protected <T> T call(Consumer<ApiCallbackV2<T>> request) {
        // Set on an OkHttp thread and read on the test thread, hence the atomic reference.
        AtomicReference<ApiResponseV2<T>> out = new AtomicReference<>();
        request.accept(new Reply<T>() {
            @Override
            public void onResponse(ApiResponseV2<T> apiResponse) {
                out.set(apiResponse);
            }
        });
        waitUntil("reply", () -> out.get() != null);
        // The reply's message is the assertion message, so a failing code shows the server's
        // reason.
        assertEquals(out.get().getMsg(), 200, out.get().getCode());
        return out.get().getData();
    }

    /**
     * A new unpaid order of one 宫保鸡丁饭 for tomorrow's lunch in 文三园区 (18 + 1 packing + 3
     * delivery) to 王五's address, placed through the app's address, cart and order calls;
     * activityDuration "true" takes the early-order discount of 2. Returns the order's id.
     */
    protected int placeOrder(String uid, String activityDuration) {
        // The address is added only the first time; later orders reuse the user's first address.
        if (server.addressesOf(uid).isEmpty()) {
            this.<AddressAddData>call(r -> AddressApi.addressAdd("文三路90号", "1", "1号楼", "王五", "先生", "3-201", "公司",
                    "", "", "13912345678", uid, r));
        }
        String addressId = String.valueOf(server.addressesOf(uid).get(0).get("id"));
        this.<Boolean>call(r -> CarApi.cartAdd("1", "1", "", "", uid, r));
        // Uses the delivery slot whose value is 2; get() fails the test if the reply has none.
        String tomorrow = this.<List<GetDeliveryTimeListBean>>call(r -> OrderApi.getDeliveryTimeList("1", r))
                .stream().filter(s -> s.getValue() == 2).findFirst().get().getExtra();
        // 18 + 1 + 3 = 22 in all, or 20 with activityDuration "true".
        return Integer.parseInt(this.<String>call(r -> OrderApi.orderCreate("false", activityDuration, addressId, "1", "",
                "test-device", "不要香菜", uid, 2, tomorrow, r)));
    }

    /** Pays a membership through the app's own calls, with billing set to paid for this call only. */
    protected void becomeMember() {
        // Reset in finally, so a failed payment still leaves billing unpaid for the next test.
        server.setBillingPaid(true);
        try {
            String order = this.<String>call(OrderApi::createMemberOrder);
            this.<CreateSignData>call(r -> OrderApi.createSign(order, "MEMBER_ORDER", "wx_app", r));
        } finally {
            server.setBillingPaid(false);
        }
    }

    /** Logs in through the app's own login calls and the code the stand-in sent. */
    protected User login(String phone) {
        final User[] out = new User[1];
        UserApi.postVerificationCode(phone, new Reply<>());
        // The code is read from what the stub recorded, and only once it has recorded one.
        waitUntil("sms code", () -> server.lastSmsCode(phone) != null);
        UserApi.simpleLogin(phone, server.lastSmsCode(phone), "test-device", new Reply<User>() {
            @Override
            public void onResponse(ApiResponseV2<User> apiResponse) {
                out[0] = apiResponse.getData();
            }
        });
        waitUntil("login", () -> out[0] != null);
        UserManager.getInstance().saveUser(out[0]);
        UserManager.getInstance().doneLogin();
        return out[0];
    }

    /** A callback for calls a test makes itself; a failed transport fails the test. */
    protected static class Reply<T> implements ApiCallbackV2<T> {
        @Override
        public void onFailure(IOException e) {
            // Thrown on an OkHttp thread. It reaches the handler set in pointAppAtServer and fails
            // the next waitUntil or the teardown.
            throw new AssertionError(e);
        }

        @Override
        public void onResponse(ApiResponseV2<T> apiResponse) {
        }
    }

    /** Gives the platform location service a position, as a device fix would. */
    protected void setLocation(double latitude, double longitude) {
        // Permissions come first, so the app's location requests are not refused.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Both providers get the position, so it arrives whichever one the app listens to.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(latitude);
            l.setLongitude(longitude);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    protected static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // An invisible view hides its whole subtree; empty texts are left out too.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The markers on a map view (the stand-in AMap keeps them as state). */
    protected static int markers(View mapView) {
        try {
            // Reads AMap's private markers list; if the field is absent, the test fails.
            java.lang.reflect.Field f = com.amap.api.maps.AMap.class.getDeclaredField("markers");
            f.setAccessible(true);
            return ((List<?>) f.get(((com.amap.api.maps.MapView) mapView).getMap())).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static String allText(Activity a) {
        // Joined with " | " so assertion messages show where one text ends.
        return String.join(" | ", visibleTexts(a.getWindow().getDecorView()));
    }
}
