/*
 * Plays the stream of the LiveRoom stored statically in LiveApi.liveRoom with an ExoPlayer, and
 * polls that room's danmaku while the screen is in the foreground. A Handler on the main looper
 * runs barrageTask every 5 seconds from onResume until onPause removes it. Each poll merges new
 * messages into shownLines, keeps the newest eight and writes them into one TextView. Sending
 * needs a login and, on success, clears the input and polls at once. With no stored room the
 * activity finishes in onCreate and player stays null, which the lifecycle methods check.
 */
package com.renravia.gfruser.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.bu_ish.utils.TipToast;
import com.renravia.gfruser.R;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.LiveApi;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.bean.Danmu;
import com.renravia.gfruser.bean.LiveRoom;
import com.renravia.gfruser.manager.UserManager;
import com.renravia.gfruser.model.SpSaveData;
import com.renravia.gfruser.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Full screen of the live room kept in LiveApi.liveRoom: plays its pull URL and shows its
 * danmaku, polled every 5 seconds like the home page does; a logged-in user can send one.
 */
public class LiveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Delay between polls; the first poll runs immediately on resume.
     */
    private static final long BARRAGE_PERIOD_MS = 5000;
    /**
     * Only the newest lines up to this count are kept in shownLines.
     */
    private static final int SHOWN_DANMAKU = 8;

    private ImageView backClose;
    private PlayerView playerView;
    private TextView tvDanmaku;
    private EditText etBarrage;
    private TextView tvSend;
    private ExoPlayer player;
    private LiveRoom liveRoom;
    /**
     * Keys "uid:createTime" of messages already shown; it grows for the screen's lifetime, so a
     * message that scrolled out of the eight lines is not added again.
     */
    private final Set<String> shownKeys = new HashSet<>();
    /**
     * Remarks in arrival order, oldest first; trimmed from the front.
     */
    private final List<String> shownLines = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after each run; removeCallbacks in onPause drops the pending post and so
     * stops the loop.
     */
    private final Runnable barrageTask = new Runnable() {
        @Override
        public void run() {
            loadBarrage();
            handler.postDelayed(this, BARRAGE_PERIOD_MS);
        }
    };

    @Override
    protected boolean shouldMakeStatusBarView() {
        return false;
    }

    @Override
    protected boolean shouldMakeStatusBarContentBlack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        liveRoom = LiveApi.liveRoom;
        // Without a room there is nothing to play; the views and player are never set up, and the
        // later lifecycle methods skip the player.
        if (liveRoom == null) {
            finish();
            return;
        }
        backClose = findViewById(R.id.back_close);
        playerView = findViewById(R.id.player_view);
        tvDanmaku = findViewById(R.id.tv_danmaku);
        etBarrage = findViewById(R.id.et_barrage);
        tvSend = findViewById(R.id.tv_send_barrage);
        backClose.setOnClickListener(this);
        tvSend.setOnClickListener(this);

        player = new ExoPlayer.Builder(this).build();
        playerView.setUseController(false);
        playerView.setPlayer(player);
        // prepare starts loading the pull URL; playback itself begins in onResume through play().
        player.setMediaItem(MediaItem.fromUri(liveRoom.getPullUrl()));
        player.prepare();
    }

    private String uid() {
        User user = UserManager.getInstance().loadUser();
        // Null when no user is stored; the null uid is passed on to the LiveApi calls.
        return user == null ? null : user.getUid();
    }

    private void loadBarrage() {
        LiveApi.liveBarrage(uid(), String.valueOf(liveRoom.getId()), new ApiCallbackV2<List<Danmu>>() {
            @Override
            public void onFailure(IOException e) {
            }

            @Override
            public void onResponse(ApiResponseV2<List<Danmu>> apiResponse) {
                if (apiResponse.getData() == null) {
                    return;
                }
                // Each poll returns the room's recent list again; a message is shown once.
                for (Danmu danmu : apiResponse.getData()) {
                    // Two messages from the same user with the same create time count as one.
                    String key = danmu.getUid() + ":" + danmu.getCreateTime();
                    // Set.add returns false for a key seen before, so only new messages are
                    // appended.
                    if (shownKeys.add(key)) {
                        shownLines.add(danmu.getRemark());
                    }
                }
                // Example: six lines shown and four new ones make ten, so the two oldest are
                // removed to leave eight.
                while (shownLines.size() > SHOWN_DANMAKU) {
                    shownLines.remove(0);
                }
                // Lines are joined with newlines, oldest at the top.
                StringBuilder text = new StringBuilder();
                for (String line : shownLines) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(line);
                }
                tvDanmaku.setText(text);
            }
        });
    }

    private void sendBarrage() {
        // A logged-out tap opens login instead; the typed text stays in the field.
        if (!UserManager.getInstance().hasLogin()) {
            LoginActivity.startActivity(this);
            return;
        }
        String remark = etBarrage.getText().toString().trim();
        // Whitespace-only input trims to empty and is not sent.
        if (remark.isEmpty()) {
            return;
        }
        LiveApi.livePopBarrage(uid(), String.valueOf(liveRoom.getId()), new SpSaveData().getAreaId(this), remark,
                new ApiCallbackV2<Boolean>() {
                    @Override
                    public void onFailure(IOException e) {
                        TipToast.show(e.getMessage());
                    }

                    @Override
                    public void onResponse(ApiResponseV2<Boolean> apiResponse) {
                        if (apiResponse.getCode() == 200) {
                            etBarrage.setText("");
                            // Polls at once instead of waiting up to 5 seconds; the message's key
                            // keeps the next scheduled poll from showing it twice.
                            loadBarrage();
                        } else {
                            TipToast.show(apiResponse.getMsg());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_close:
                finish();
                break;
            case R.id.tv_send_barrage:
                sendBarrage();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.play();
            // The null check also guards the poll, because loadBarrage reads liveRoom, which is
            // null when onCreate finished early.
            handler.post(barrageTask);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the loop; a request already in flight can still update tvDanmaku when it returns.
        handler.removeCallbacks(barrageTask);
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Frees the player's decoder and network resources; it cannot be used after this.
            player.release();
        }
    }
}
