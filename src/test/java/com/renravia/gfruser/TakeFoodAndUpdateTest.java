/*
 * Drives the take-food screens, the group person screen and the app update flow against the test
 * server and checks both what the screens show and what the server recorded. Most tests first log
 * in a fresh phone number and move its order to ON_THE_WAY through orderOnTheWay, then launch a
 * screen and poll with waitUntil until replies have arrived. The update tests serve the update
 * centre over TLS on port 443, and only once per JVM. They then complete the system download by
 * hand: they write the file, set the request's status and send the completion broadcast. Each test
 * ends by checking that the installer got a content URI from the app's file provider.
 */
package com.renravia.gfruser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renravia.gfruser.activity.AddGroupPersonActivity;
import com.renravia.gfruser.activity.HelpOtherActivity;
import com.renravia.gfruser.activity.KeyTakeFoodActivity;
import com.renravia.gfruser.activity.MainActivity;
import com.renravia.gfruser.bean.Update;
import com.renravia.gfruser.dialog.AppUpdateUtils;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.model.SpSaveData;
import com.renravia.gfruser.utils.AppManager;
import com.renravia.gfruser.utils.UpdateManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Issue 11: take food by key, help others take food, the group person screen, and the app update
 * from the update centre's fixed https address (reached through the run's hosts file and trust
 * store, see pom.xml) to the installer.
 */
public class TakeFoodAndUpdateTest extends AppTestBase {

    /**
     * Static because JUnit makes a new instance per test; once the TLS listener is up on 443 it
     * stays up for the rest of the class.
     */
    private static boolean updateCentreUp;

    /**
     * Clears the served version after every test so a newer version set by an update test cannot
     * raise a dialog in the next test, which sameVersionShowsNoDialog relies on.
     */
    @After
    public void seedVersion() {
        server.setAppVersion(null, null, 0);
    }

    // ------------------------------------------------------------------ take food

    @Test
    public void keyTakeFoodShowsMyMealsAndTakesTheOtherCode() {
        Map<String, Object> order = orderOnTheWay("13200000001");
        KeyTakeFoodActivity key = launch(KeyTakeFoodActivity.class);
        // Waits for both the meal and a non-empty time field, since the screen fills them only
        // after the server replies.
        waitUntil("my meal and the clock", () -> allText(key).contains("宫保鸡丁饭")
                && ((TextView) key.findViewById(R.id.when_time)).length() > 0);
        assertTrue(allText(key).contains("订单编号：" + order.get("orderSn")));
        assertTrue(allText(key).contains("取餐码" + order.get("takeCode")));

        key.findViewById(R.id.now_help).performClick();
        idle();
        // The code field opens HelpOtherActivity only at six digits: "65432" is five digits and
        // starts nothing, and appending "1" makes "654321", which is passed on as the "code"
        // extra.
        EditText code = ShadowDialog.getLatestDialog().findViewById(R.id.vciv_code_edit);
        code.setText("65432");
        assertNull(shadowOf(key).getNextStartedActivity());
        code.append("1");
        Intent help = shadowOf(key).getNextStartedActivity();
        assertEquals(HelpOtherActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("654321", help.getStringExtra("code"));
    }

    @Test
    public void helpOtherTakesTheOthersMeal() {
        Map<String, Object> order = orderOnTheWay("13200000002");
        // Read before the next login replaces the auth token, so the owner's orders can still be
        // looked up at the end.
        String owner = server.uidOfToken(UserManager.getInstance().getAuthToken());
        login("13200000003");
        HelpOtherActivity help = launch(HelpOtherActivity.class,
                new Intent(app, HelpOtherActivity.class).putExtra("code", (String) order.get("takeCode")));
        RecyclerView users = help.findViewById(R.id.user_recycler);
        // Exactly one row, the order owner, is expected for this take code.
        waitUntil("the other's meal", () -> users.getVisibility() == View.VISIBLE && users.getChildCount() == 1);
        assertTrue(allText(help).contains("王五  139****5678"));

        users.getChildAt(0).findViewById(R.id.other_user_get).performClick();
        // Taking the meal swaps the user list for the order detail, so the list must be GONE and
        // the detail visible.
        waitUntil("taken", () -> help.findViewById(R.id.order_delete_relative).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, users.getVisibility());
        String texts = allText(help);
        assertTrue(texts, texts.contains("取餐码" + order.get("takeCode")));
        assertTrue(texts, texts.contains("文三路90号3-201"));
        assertTrue(texts, texts.contains("宫保鸡丁饭"));
        // The server side must record the take as well: the owner's only order moves from
        // ON_THE_WAY to ARRIVED.
        assertEquals("ARRIVED", server.ordersOf(owner).get(0).get("status"));
    }

    @Test
    public void helpOtherWithACodeOfNoOneListsNoMeals() {
        Map<String, Object> order = orderOnTheWay("13200000005");
        // A six-digit code one above the real one, wrapping at a million, so it can never match:
        // "123456" gives "123457" and "999999" gives "000000".
        String wrong = String.format("%06d", (Integer.parseInt((String) order.get("takeCode")) + 1) % 1_000_000);
        login("13200000004");
        HelpOtherActivity help = launch(HelpOtherActivity.class,
                new Intent(app, HelpOtherActivity.class).putExtra("code", wrong));
        settle();
        // Proves the request did reach the server with the wrong code, so the empty screen is the
        // reply's doing and not a skipped call.
        assertTrue(server.paramsOf("userapi/order/take_meal").stream().anyMatch(p -> wrong.equals(p.get("code"))));
        // A null adapter means no list was ever bound, not just an empty one.
        assertNull(((RecyclerView) help.findViewById(R.id.user_recycler)).getAdapter());
        assertEquals(View.GONE, help.findViewById(R.id.order_delete_relative).getVisibility());
    }

    @Test
    public void theClocksStopWhenTheirScreensClose() {
        login("13200000006");
        new SpSaveData().setAreaId(app, "1");
        // Taken as a baseline because clock threads from earlier tests may still be alive in this
        // JVM.
        long running = clocks();
        KeyTakeFoodActivity key = launch(KeyTakeFoodActivity.class);
        HelpOtherActivity help = launch(HelpOtherActivity.class,
                new Intent(app, HelpOtherActivity.class).putExtra("code", "000000"));
        settle();
        // Each of the two screens starts one clock thread, hence running + 2.
        assertEquals(running + 2, clocks());
        close(key);
        close(help);
        // Polled, since a thread needs time to leave its loop after its screen is destroyed.
        waitUntil("clocks stopped", () -> clocks() <= running);
    }

    // ------------------------------------------------------------------ group person screen

    @Test
    public void addGroupPersonShowsItsSearchAndClosesOnBack() {
        AddGroupPersonActivity screen = launch(AddGroupPersonActivity.class);
        EditText search = screen.findViewById(R.id.edit_search_phone);
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals("请输入手机号搜索", search.getHint().toString());
        screen.findViewById(R.id.back_close).performClick();
        assertTrue(screen.isFinishing());
    }

    // ------------------------------------------------------------------ app update

    @Test
    public void newerVersionDownloadsAndHandsTheApkToTheInstaller() throws Exception {
        // Must be served before MainActivity starts, as the version check is made on launch.
        serveUpdateCentre();
        // The third argument is 0 here and 1 in the forced test, where the close button is hidden.
        server.setAppVersion("20102", "修复了已知问题", 0);
        launch(MainActivity.class);
        Dialog update = updateDialog();
        assertEquals("修复了已知问题", ((TextView) update.findViewById(R.id.update_content)).getText().toString());
        assertEquals(View.VISIBLE, update.findViewById(R.id.close).getVisibility());

        update.findViewById(R.id.rl_update).performClick();
        idle();
        // A non-forced update closes its dialog as the download starts.
        assertFalse(update.isShowing());
        // The id kept by AppManager is the one used to look up the request that DownloadManager
        // recorded.
        long id = AppManager.getAppManager().getDownloadApkId();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals(server.baseUrl() + "/static/app.apk", shadowOf(request).getUri().toString());

        // the system's download ends: the file is where it was asked to go
        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.getParentFile().mkdirs();
        byte[] bytes = {'P', 'K', 3, 4};
        Files.write(apk.toPath(), bytes);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();

        assertInstallerGets(apk);
    }

    @Test
    public void theOlderUpdateHelpersReportProgressAndInstallThroughTheProvider() throws Exception {
        MainActivity main = launch(MainActivity.class);
        AppUpdateUtils.downLoadApk(main, server.baseUrl() + "/static/app.apk");
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id;
        // AppUpdateUtils gives back no id, so the one queued download is read from the manager.
        try (Cursor c = dm.query(new DownloadManager.Query())) {
            assertTrue(c.moveToFirst());
            id = c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        }
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        // the system's downloads provider tells of progress, then of the end
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "STATUS_RUNNING".equals(i.getAction())));
        File apk = new File(shadowOf(request).getDestination().getPath());
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(app).clearNextStartedActivities();
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        assertInstallerGets(apk);

        // UpdateManager installs the version it finds downloaded already
        File saved = new File(Environment.getExternalStorageDirectory(), "renravia/update/renravia-2.1.2.apk");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[]{'P', 'K', 3, 4});
        UpdateManager manager = new UpdateManager(app);
        assertTrue(manager.checkApkFile(new Gson().fromJson("{\"versionName\":\"2.1.2\"}", Update.class)));
        // Grants the install permission before installApk, so the call goes on to start the
        // installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(app).clearNextStartedActivities();
        manager.installApk();
        assertInstallerGets(saved);
    }

    @Test
    public void forcedUpdateCannotBeClosedOrSkipped() {
        serveUpdateCentre();
        server.setAppVersion("20200", "重要更新", 1);
        launch(MainActivity.class);
        Dialog update = updateDialog();
        assertEquals(View.GONE, update.findViewById(R.id.close).getVisibility());

        update.findViewById(R.id.rl_update).performClick();
        idle();
        // When forced, the dialog stays up while the download is still queued.
        assertTrue(update.isShowing());
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertNotNull(shadowOf(dm).getRequest(AppManager.getAppManager().getDownloadApkId()));
    }

    @Test
    public void sameVersionShowsNoDialog() {
        serveUpdateCentre();
        // Counted first, so the later assert proves this launch made exactly one new version
        // request.
        int asked = server.paramsOf("api/uc/version").size();
        launch(MainActivity.class);
        settle();
        assertEquals("the version check reached the update centre", asked + 1, server.paramsOf("api/uc/version").size());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Any dialog may be shown, but none may be the update dialog.
            assertNull(d.findViewById(R.id.rl_update));
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The take-food screens' clock threads still running. */
    private static long clocks() {
        // Counts live threads of the two clock classes across the whole JVM, not only those of
        // this test.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof KeyTakeFoodActivity.TimeThread || t instanceof HelpOtherActivity.TimeThread)
                .count();
    }

    /**
     * The update centre's fixed https host on this machine: the run's hosts file maps it to
     * 127.0.0.1 and the URL implies port 443; the stand-in serves it with the certificate the run
     * trusts (made by AppTestBase).
     */
    private static void serveUpdateCentre() {
        if (updateCentreUp) {
            return;
        }
        try {
            // Path.of(null) throws if the trust store property is unset, and that is turned into
            // the AssertionError below.
            server.startTls(Path.of(System.getProperty("javax.net.ssl.trustStore")),
                    System.getProperty("javax.net.ssl.trustStorePassword").toCharArray(), 443);
        } catch (Exception e) {
            throw new AssertionError("the update centre can't be served on 127.0.0.1:443", e);
        }
        // Set only after a successful start, so a failed start is tried again by the next test
        // that needs it.
        updateCentreUp = true;
    }

    /** The next screen started is the installer, given a content URI of the app's provider that it may read. */
    private void assertInstallerGets(File apk) {
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        // Compares scheme and authority only; the path depends on the provider's paths config.
        assertEquals("content://com.renravia.gfruser.fileprovider", uri.getScheme() + "://" + uri.getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the provider serves that very file
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(apk.getName(), c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length(), c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    private Dialog updateDialog() {
        // A one-slot array, because the lambda cannot assign a local; if several dialogs match,
        // the last shown one wins.
        Dialog[] found = new Dialog[1];
        waitUntil("the update dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.rl_update) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * A new user's lunch order for tomorrow in area 1, moved on by the kitchen (server hook) to on
     * its way; the user stays logged in and area 1 is saved.
     */
    private Map<String, Object> orderOnTheWay(String phone) {
        String uid = login(phone).getUid();
        new SpSaveData().setAreaId(app, "1");
        server.setOrderStatus(placeOrder(uid, "false"), "ON_THE_WAY");
        // The fresh user has only this one order, so index 0 is it; the map carries orderSn,
        // takeCode and status.
        return server.ordersOf(uid).get(0);
    }
}
