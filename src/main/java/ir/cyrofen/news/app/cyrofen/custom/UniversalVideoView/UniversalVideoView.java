/*
 * Wraps VideoView so the host learns playback events through one VideoViewCallback. Buffering
 * comes from the info listener set in the constructor. Start and pause are reported when start or
 * pausePlayback run. Full screen is only relayed to the callback, not applied here. The
 * MediaPlayer passed to callbacks is the one captured on prepare, so it is null before preparation
 * and after releasePlayer.
 */
package ir.cyrofen.news.app.cyrofen.custom.UniversalVideoView;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The post screen's video player: a VideoView that reports start, pause, buffering and full-screen
 * changes to a callback; the host resizes its layout for full screen.
 */
public class UniversalVideoView extends VideoView {

    public interface VideoViewCallback {
        void onFullscreenChanged(boolean isFullscreen);

        void onVideoPause(MediaPlayer mediaPlayer);

        void onVideoStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    private VideoViewCallback callback;
    private MediaPlayer mediaPlayer;

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the prepared player so the start and pause callbacks can pass it.
        setOnPreparedListener(mp -> mediaPlayer = mp);
        setOnInfoListener((mp, what, extra) -> {
            if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                callback.onBufferingStart(mp);
            } else if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                callback.onBufferingEnd(mp);
            }
            // Returning false marks the info event as not handled here.
            return false;
        });
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    public void setFullscreen(boolean fullscreen) {
        if (callback != null) {
            callback.onFullscreenChanged(fullscreen);
        }
    }

    @Override
    public void start() {
        super.start();
        if (callback != null) {
            callback.onVideoStart(mediaPlayer);
        }
    }

    /**
     * Only this method reports a pause; calling pause() directly reaches no callback.
     */
    public void pausePlayback() {
        pause();
        if (callback != null) {
            callback.onVideoPause(mediaPlayer);
        }
    }

    public void releasePlayer() {
        stopPlayback();
        // Cleared so callbacks after release receive null rather than a stopped player.
        mediaPlayer = null;
    }

    public void resetPlayer() {
        setVideoURI(null);
    }
}
