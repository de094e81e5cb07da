/*
 * Takes the advert from the static AdvertisementApi.advertisementBean and closes at once when none
 * is set. Otherwise it plays the advert's URL in an ExoPlayer with the controls hidden. A player
 * listener turns STATE_ENDED into onVideoEnded. That method sends at most one reward request per
 * screen, and only while the static AdvertisementApi.canGetPrize flag is set. It finishes after
 * the server answers or the call fails. Playback follows the lifecycle: play in onResume, pause in
 * onPause, release in onDestroy.
 */
package com.renravia.gfruser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.bu_ish.utils.TipToast;
import com.renravia.gfruser.R;
import com.renravia.gfruser.api.AdvertisementApi;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.bean.AdvertisementBean;

import java.io.IOException;

/**
 * Plays the advert video kept in AdvertisementApi.advertisementBean. Watching it to the end claims
 * the advert reward when a prize can still be won; the order screen reads the result from the
 * server when it shows again.
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backClose;
    private PlayerView playerView;
    private ExoPlayer player;
    private AdvertisementBean advertisementBean;
    /**
     * Set before the reward request is sent, so a repeated ended state sends no second request.
     */
    private boolean rewardRequested;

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
        setContentView(R.layout.activity_video);
        advertisementBean = AdvertisementApi.advertisementBean;
        // Leaves player null here, and onDestroy still runs after finish, which is why the
        // lifecycle methods check player for null.
        if (advertisementBean == null) {
            finish();
            return;
        }
        backClose = findViewById(R.id.back_close);
        playerView = findViewById(R.id.player_view);
        backClose.setOnClickListener(this);

        player = new ExoPlayer.Builder(this).build();
        // Without the controller there is no on-screen pause or seek bar.
        playerView.setUseController(false);
        playerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_ENDED) {
                    onVideoEnded();
                }
            }
        });
        player.setMediaItem(MediaItem.fromUri(advertisementBean.getUrl()));
        // Only prepares here. Playback starts in onResume, which follows onCreate.
        player.prepare();
    }

    private void onVideoEnded() {
        if (rewardRequested) {
            return;
        }
        rewardRequested = true;
        // With no prize left, the screen closes after the video and no request is made.
        if (!AdvertisementApi.canGetPrize) {
            finish();
            return;
        }
        AdvertisementApi.getAdvertisementReward(advertisementBean.getId(), new ApiCallbackV2<Boolean>() {
            @Override
            public void onFailure(IOException e) {
                // A network failure shows the exception's message and closes the screen.
                // canGetPrize stays unchanged.
                TipToast.show(e.getMessage());
                finish();
            }

            @Override
            public void onResponse(ApiResponseV2<Boolean> apiResponse) {
                // Both conditions are needed. For example, code 200 with data false shows the
                // server's msg and leaves canGetPrize set.
                if (apiResponse.getCode() == 200 && Boolean.TRUE.equals(apiResponse.getData())) {
                    // One reward per advert offer; the order screen asks for a new offer.
                    AdvertisementApi.canGetPrize = false;
                    TipToast.show(getString(R.string.video_reward_done));
                } else {
                    TipToast.show(apiResponse.getMsg());
                }
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_close) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Frees the player's resources. The player must not be used after this.
            player.release();
        }
    }
}
