/*
 * Plays one video full screen from the "uri" intent extra: URLs containing ".m3u8" go to a Media3
 * ExoPlayer shown in a PlayerView, and any other URL is first resolved through CachedVideoFile and
 * then played in a VideoView. Completion, playback errors, the back button and the pause, stop and
 * destroy callbacks all route through safeStopVideo, which tears both players down, and most of
 * them then leave through finishOrHome or finish. Two fields are shared by every path. The stopped
 * flag makes teardown run once per load. The videoLoadGeneration counter lets a late
 * CachedVideoFile result recognise that it is stale and discard itself.
 */
package com.evvoro.app;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class Fullscreen extends AppCompatActivity {

    private VideoView videoView;
    private PlayerView playerView;
    private ExoPlayer hlsPlayer;

    /**
     * Reset to false when a load starts and flipped to true by the first safeStopVideo. Later stop
     * calls see true and skip the teardown.
     */
    private final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Bumped once per prepareVideo and once per safeStopVideo. A resolve callback acts only if
     * this still equals the value it captured.
     */
    private int videoLoadGeneration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        KarmaSystemBars.applyDarkMedia(this);
        setContentView(R.layout.activity_fullscreen);

        View mainRoot = findViewById(R.id.main);
        // Under edge-to-edge, the system bar insets become padding so the player stays clear of
        // the bars.
        ViewCompat.setOnApplyWindowInsetsListener(mainRoot, Fullscreen::applyPaddingInsets);

        videoView = findViewById(R.id.videoViewfs);
        playerView = findViewById(R.id.playerViewFs);

        String url = getIntent().getStringExtra("uri");
        // A null, empty or whitespace-only URL leaves at once. The finish is posted to the view's
        // queue, so it runs after onCreate returns.
        if (url == null || url.trim().isEmpty()) {
            videoView.post(this::finishOrHome);
            return;
        }

        videoView.setOnPreparedListener(mp -> {
            try {
                mp.setLooping(false);
            } catch (Throwable ignored) { }
            try {
                // The stopped check stops a prepare that completes after a pause or back press
                // from starting playback again.
                if (videoView != null && !stopped.get()) videoView.start();
            } catch (Throwable ignored) { }
        });

        videoView.setOnCompletionListener(mp -> {
            safeStopVideo();
            finishOrHome();
        });

        videoView.setOnErrorListener((mp, what, extra) -> {
            safeStopVideo();
            finishOrHome();
            // Returning true marks the error as handled, so VideoView neither shows its own error
            // dialog nor calls the completion listener.
            return true;
        });

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                safeStopVideo();
                finishOrHome();
            }
        });

        // The URL is lower-cased with Locale.ROOT and matched as a substring, so
        // "…/master.M3U8?t=1" still takes the HLS path.
        if (url.toLowerCase(Locale.ROOT).contains(".m3u8")) {
            prepareHls(url);
        } else {
            prepareVideo(url);
        }
    }

    private void prepareVideo(String url) {
        if (videoView == null) return;
        stopped.set(false);
        // Example: the first load captures 1. If safeStopVideo runs before onReady, the counter
        // becomes 2 and the result for 1 is dropped.
        final int generation = ++videoLoadGeneration;
        try { videoView.setVisibility(View.VISIBLE); } catch (Throwable ignored) { }
        CachedVideoFile.resolve(this, url, new CachedVideoFile.Callback() {
            @Override
            public void onReady(Uri uri) {
                // Ignore results of loads that were superseded or stopped meanwhile.
                if (generation != videoLoadGeneration || stopped.get() || videoView == null) return;
                try {
                    videoView.setVideoURI(uri);
                } catch (Throwable t) {
                    // A failure inside setVideoURI leaves through finish() directly, not through
                    // finishOrHome.
                    finish();
                }
            }

            @Override
            public void onError(Throwable error) {
                // Errors from superseded loads are ignored, so only the current load can close the
                // screen.
                if (generation == videoLoadGeneration && !isFinishing()) finish();
            }
        });
    }

    private void prepareHls(String hlsUrl) {
        // HLS URLs rejected by CreatorFeedActivity.isKarmaMediaUrl are never handed to the player,
        // and the screen leaves instead.
        if (!CreatorFeedActivity.isKarmaMediaUrl(hlsUrl) || playerView == null) {
            finishOrHome();
            return;
        }

        stopped.set(false);
        // Only one surface is visible at a time: the VideoView is hidden while the PlayerView is
        // shown.
        videoView.setVisibility(View.GONE);
        playerView.setVisibility(View.VISIBLE);

        hlsPlayer = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(hlsPlayer);

        hlsPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Reaching the end of the stream closes with finish(), unlike the error path,
                // which uses finishOrHome.
                if (playbackState == Player.STATE_ENDED) {
                    safeStopVideo();
                    finish();
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                safeStopVideo();
                finishOrHome();
            }
        });

        // The media item must be set before prepare(). play() then starts playback as soon as
        // enough data is buffered.
        hlsPlayer.setMediaItem(MediaItem.fromUri(hlsUrl));
        hlsPlayer.prepare();
        hlsPlayer.play();
    }

    private void safeStopVideo() {
        // The counter is bumped even on repeat calls, so any resolve still in flight is discarded
        // however many times stop runs.
        videoLoadGeneration++;
        // getAndSet makes the rest of the teardown run once. Only prepareVideo or prepareHls
        // re-arm it by clearing the flag.
        if (stopped.getAndSet(true)) return;

        if (hlsPlayer != null) {
            try { hlsPlayer.stop(); } catch (Throwable ignored) { }
            try { hlsPlayer.release(); } catch (Throwable ignored) { }
            // The reference is cleared after release, so a later teardown cannot touch a released
            // player.
            hlsPlayer = null;
        }
        if (playerView != null) {
            try { playerView.setPlayer(null); } catch (Throwable ignored) { }
            try { playerView.setVisibility(View.GONE); } catch (Throwable ignored) { }
        }

        if (videoView == null) return;

        // The listeners are removed before stopping, so callbacks that arrive after teardown find
        // no handler and cannot finish the activity a second time.
        try { videoView.setOnPreparedListener(null); } catch (Throwable ignored) {}
        try { videoView.setOnCompletionListener(null); } catch (Throwable ignored) {}
        try { videoView.setOnErrorListener(null); } catch (Throwable ignored) {}

        try { videoView.pause(); } catch (Throwable ignored) {}
        try { videoView.stopPlayback(); } catch (Throwable ignored) {}
        try { videoView.setVisibility(View.GONE); } catch (Throwable ignored) {}
    }

    void finishOrHome() {
        BackNavigation.finishOrHome(this);
    }

    @Override
    public void onPause() {
        // Playback stops as soon as the activity is paused. The onStop and onDestroy calls then
        // only bump the generation.
        safeStopVideo();
        super.onPause();
    }

    @Override
    public void onStop() {
        safeStopVideo();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        safeStopVideo();
        // The views are nulled after teardown, so onReady and the prepared listener see null and
        // return.
        videoView = null;
        playerView = null;
        super.onDestroy();
    }

    /**
     * The insets are returned unconsumed, so child views still receive them.
     */
    static WindowInsetsCompat applyPaddingInsets(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }
}
