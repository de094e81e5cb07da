/*
 * Drives the login, session-expiry, account, settings, about and account-deletion screens end to
 * end under Robolectric. Each UI step is checked against state read back from `server` and
 * `UserManager`. Each test logs in with its own phone number, clicks views, and waits with
 * `waitUntil` for a toast, a finishing activity or a server change. It then asserts on the next
 * started activity, the shadows or the server's records. `chooseAvatarSource` opens the avatar
 * menu and returns the intent that the chosen item started. `Gallery` answers media-store queries
 * with whatever file path the avatar test last put in its static field.
 */
package com.renravia.gfruser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.activity.AboutActivity;
import com.renravia.gfruser.activity.AccountActivity;
import com.renravia.gfruser.activity.DeleteAccountActivity;
import com.renravia.gfruser.activity.LoginActivity;
import com.renravia.gfruser.activity.MainActivity;
import com.renravia.gfruser.activity.SettingActivity;
import com.renravia.gfruser.activity.WebViewActivity;
import com.renravia.gfruser.api.UserApi;
import com.renravia.gfruser.custom_view.CountdownTextView;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.model.User;
import com.renravia.gfruser.utils.UrlUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Login, session expiry, account and avatar, settings, about and account deletion (issue 6). */
public class LoginAndAccountTest extends AppTestBase {

    /**
     * Walks the whole login path from the Mine tab: the agreement link, the send-code countdown,
     * the issued SMS code and the agreement checkbox. It ends by showing that the Order tab opens
     * its fragment once a session exists.
     */
    @Test
    public void logsInFromTheMineHeaderWithTheSmsCode() {
        String phone = "13600000001";
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.activity_main_LMe).performClick();
        idle();
        // Before login, the header opens `LoginActivity`. After login, the same view opens
        // `AccountActivity`, as the avatar test below relies on.
        main.findViewById(R.id.head_login).performClick();
        LoginActivity login = launchNext(main, LoginActivity.class);

        login.findViewById(R.id.tvUserProtocol).performClick();
        WebViewActivity page = launchNext(login, WebViewActivity.class);
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.title_name)).getText().toString());
        assertEquals(UrlUtils.AGREEMENT_URL, shadowOf(page.<android.webkit.WebView>findViewById(R.id.web_view)).getLastLoadedUrl());

        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        TextView sendCode = login.findViewById(R.id.tv_send_code);
        sendCode.performClick();
        // `waitUntil` polls until this toast appears, so the send-code reply has arrived before
        // the countdown text is read.
        waitUntil("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("60s后重新获取", sendCode.getText().toString());
        // Advancing the main looper by one second moves the countdown one tick, from 60s to 59s.
        // The button stays disabled while it runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s后重新获取", sendCode.getText().toString());
        assertFalse(sendCode.isEnabled());

        ((EditText) login.findViewById(R.id.et_code)).setText(server.lastSmsCode(phone));
        // Ticks the agreement checkbox before `tv_login`, as every login through the screen here
        // does.
        login.findViewById(R.id.cbAgree).performClick();
        login.findViewById(R.id.tv_login).performClick();
        // `LoginActivity` finishing marks success. The token the app then holds must map to a uid
        // on the server.
        waitUntil("login", login::isFinishing);
        assertTrue(UserManager.getInstance().hasLogin());
        assertNotNull(server.uidOfToken(UserManager.getInstance().getAuthToken()));

        main.findViewById(R.id.activity_main_LOrder).performClick();
        idle();
        // The order fragment, found by its tag, is visible only because a session exists. In the
        // settings test, a logged-out click on the same tab starts `LoginActivity` instead.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("order").isVisible());
    }

    /**
     * A rejected code must show the server's message as a toast, leave the user logged out and
     * keep the login screen open.
     */
    @Test
    public void aWrongCodeShowsTheServersMessageAndDoesNotLogIn() {
        String phone = "13600000002";
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.tv_send_code).performClick();
        waitUntil("code sent", () -> server.lastSmsCode(phone) != null);
        // Picks a code that always differs from the issued one: if the server happened to send
        // 000000, 111111 is used instead.
        String wrong = "000000".equals(server.lastSmsCode(phone)) ? "111111" : "000000";

        ((EditText) login.findViewById(R.id.et_code)).setText(wrong);
        login.findViewById(R.id.cbAgree).performClick();
        login.findViewById(R.id.tv_login).performClick();
        waitUntil("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().hasLogin());
        assertFalse(login.isFinishing());
    }

    /**
     * Restarting the countdown while it runs must not stack timers. `start` is called three times,
     * one second apart, and then the looper runs 61 more seconds, enough for any of those clocks
     * to reach zero. Exactly one `onFinish` call shows that only one clock ran out.
     */
    @Test
    public void theResendCountdownRestartedWhileRunningKeepsOneClock() {
        LoginActivity login = launch(LoginActivity.class);
        CountdownTextView sendCode = login.findViewById(R.id.tv_send_code);
        // A one-element array lets the anonymous callback increment a counter that the enclosing
        // method can read afterwards.
        int[] finished = {0};
        CountdownTextView.CountdownCallback count = new CountdownTextView.CountdownCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onTick(long remainingSeconds) {
            }

            @Override
            public void onFinish() {
                finished[0]++;
            }
        };
        for (int i = 0; i < 3; i++) {
            sendCode.start(60, count);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, finished[0]);
    }

    /**
     * Revokes the token on the server through the logout API, while the app still holds it. It
     * then opens an authenticated screen whose request carries a token the server no longer knows.
     */
    @Test
    public void a401OnALoggedInScreenLogsOutAndRestartsLoginInAFreshTask() {
        User user = login("13600000003");
        UserApi.authLogput("", new Reply<>());
        // The wait ends only when the server has dropped the token, so `AccountActivity` cannot
        // start before the revocation lands.
        waitUntil("token revoked", () -> server.uidOfToken(user.getAuthToken()) == null);

        launch(AccountActivity.class);
        waitUntil("logged out", () -> !UserManager.getInstance().hasLogin());
        // The restart must target `LoginActivity` with both `NEW_TASK` and `CLEAR_TASK` set.
        // Masking with `fresh` ignores any other flags the intent carries.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        int fresh = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(fresh, next.getFlags() & fresh);
        // The stored token ends up as an empty string, not null.
        assertEquals("", UserManager.getInstance().getAuthToken());
    }

    /**
     * Checks the profile nickname, then feeds three avatar results back to the account screen: an
     * album entry without a file path, an album entry pointing at a real JPEG, and a camera
     * thumbnail.
     */
    @Test
    public void accountShowsTheProfileAndUploadsANewAvatarFromAlbumAndCamera() throws IOException {
        String phone = "13600000004";
        String uid = login(phone).getUid();
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.activity_main_LMe).performClick();
        idle();
        main.findViewById(R.id.head_login).performClick();
        AccountActivity account = launchNext(main, AccountActivity.class);
        TextView nickname = account.findViewById(R.id.account_phone);
        waitUntil("profile", () -> "用户0004".equals(nickname.getText().toString()));
        ImageView head = account.findViewById(R.id.head_image);
        // Kept so the test can prove later that the `ImageView` received a different drawable, not
        // merely any drawable.
        Drawable before = head.getDrawable();
        // Both permissions are granted before either avatar source is chosen from the menu.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        // Album: an entry without a file path (as newer systems give) changes nothing; no file
        // decodes to no picture, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Registers `Gallery` under the media-store authority, so the app's query on the returned
        // content uri lands in `Gallery.query`.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // A null path makes the query return a `_data` column holding null, the
        // entry-without-a-file case.
        Gallery.path = null;
        Object avatar = server.userInfo(uid).get("avatar");
        // Delivers `RESULT_OK` with a media content uri, as if the album had answered the pick
        // started by menu item 0.
        shadowOf(account).receiveResult(chooseAvatarSource(account, 0).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "6")));
        settle();
        // An unchanged avatar value on the server shows that no upload happened for the path-less
        // entry.
        assertEquals(avatar, server.userInfo(uid).get("avatar"));

        // Album: the gallery answers with a media content uri whose _data is a real image file.
        File photo = new File(app.getFilesDir(), "photo.jpg");
        // Writes a real 64x48 JPEG, so decoding succeeds even though invalid image data is
        // disallowed above.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Gallery.path = photo.getAbsolutePath();
        ShadowActivity.IntentForResult pick = chooseAvatarSource(account, 0);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        waitUntil("album avatar saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String albumAvatar = (String) server.userInfo(uid).get("avatar");
        // A successful upload leaves a url under the server's `/upload/` path as the user's
        // avatar.
        assertTrue(albumAvatar.startsWith(server.baseUrl() + "/upload/"));
        waitUntil("avatar shown", () -> head.getDrawable() != null && head.getDrawable() != before);

        // Camera: the thumbnail comes back in the "data" extra.
        int toasts = ShadowToast.shownToastCount();
        ShadowActivity.IntentForResult capture = chooseAvatarSource(account, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        shadowOf(account).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", BitmapFactory.decodeFile(photo.getAbsolutePath())));
        waitUntil("camera avatar saved", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // A new avatar url together with an unchanged nickname shows that the second upload
        // replaced only the avatar.
        assertNotEquals(albumAvatar, server.userInfo(uid).get("avatar"));
        assertEquals("用户0004", server.userInfo(uid).get("nickname"));
    }

    /**
     * Taps the avatar and clicks the given row of the latest `AlertDialog`: 0 gives `ACTION_PICK`
     * and 1 gives `ACTION_IMAGE_CAPTURE`, as the asserts show. It returns the for-result intent
     * that the click started, so the caller can answer it through `receiveResult`.
     */
    private ShadowActivity.IntentForResult chooseAvatarSource(AccountActivity account, int item) {
        account.findViewById(R.id.head_image).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(item);
        idle();
        return shadowOf(account).getNextStartedActivityForResult();
    }

    /**
     * Opens settings from grid cell 2 of the Mine tab and follows the account, about, agreement
     * and privacy links. It then logs out and checks that the Mine header and the Order tab react.
     */
    @Test
    public void settingsOpenAccountServiceAndAboutAndLogOut() {
        String token = login("13600000005").getAuthToken();
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.activity_main_LMe).performClick();
        idle();
        RecyclerView grid = main.findViewById(R.id.mine_recycler);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        SettingActivity settings = launchNext(main, SettingActivity.class);

        settings.findViewById(R.id.user_management).performClick();
        assertEquals(AccountActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.about_us).performClick();
        AboutActivity about = launchNext(settings, AboutActivity.class);
        assertEquals("Version 2.1.1(d35381a)", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        about.findViewById(R.id.user_text).performClick();
        WebViewActivity agreement = launchNext(about, WebViewActivity.class);
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.title_name)).getText().toString());
        // The privacy link is checked only through the extras of the started intent: the page url
        // under `uri` and its title under `title`.
        about.findViewById(R.id.private_text).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(UrlUtils.PRIVACY_URL, privacy.getStringExtra("uri"));
        assertEquals("隐私政策", privacy.getStringExtra("title"));

        settings.findViewById(R.id.logout).performClick();
        // `hasLogin` is already false right after the click, before the server replies. The
        // activity finishes only once the logout reply arrives, and only then is the server token
        // checked.
        assertFalse(UserManager.getInstance().hasLogin());
        waitUntil("logout reply", settings::isFinishing);
        assertNull(server.uidOfToken(token));
        comeBack(main);
        // Back on `MainActivity`, the Mine header shows the logged-out prompt.
        assertEquals("请登录", ((TextView) main.findViewById(R.id.head_name)).getText().toString());
        // When logged out, the Order tab starts `LoginActivity` instead of showing the order
        // fragment.
        main.findViewById(R.id.activity_main_LOrder).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Deleting from the account screen must finish the delete page with a toast, clear the local
     * session, revoke the token, remove the user record and start `MainActivity`.
     */
    @Test
    public void deletingTheAccountLogsOutAndRevokesTheToken() {
        User user = login("13600000006");
        AccountActivity account = launch(AccountActivity.class);
        account.findViewById(R.id.cancellation_user).performClick();
        DeleteAccountActivity delete = launchNext(account, DeleteAccountActivity.class);
        assertEquals(UrlUtils.DELETE_AGREEMENT,
                shadowOf(delete.<android.webkit.WebView>findViewById(R.id.web_view)).getLastLoadedUrl());

        delete.findViewById(R.id.tv_confirm_delete).performClick();
        waitUntil("deleted", delete::isFinishing);
        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().hasLogin());
        assertNull(server.uidOfToken(user.getAuthToken()));
        assertNull(server.userInfo(user.getUid()));
        Intent home = shadowOf(delete).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // `getIntExtra` falls back to 0, so reading 2 proves that the `order` extra was set on the
        // home intent.
        assertEquals(2, home.getIntExtra("order", 0));
    }

    /** Stands in for the media store: every image uri resolves to the file the test wrote. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that the test and the provider instance Robolectric creates share it. It must
         * be set before each result is delivered; null gives a row whose `_data` is null.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores the uri, projection, selection and sort order. Every query returns a one-row
            // cursor with a single `_data` column holding `path`.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates change nothing and report no row or count.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
