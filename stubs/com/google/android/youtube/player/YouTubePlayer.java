// A stand-in for the YouTube Android Player API's YouTubePlayer, which no registry serves.
// Plays nothing: it records what the app asks so a test can read it.
package com.google.android.youtube.player;

/**
 * A class with public fields in this stub, while the library's YouTubePlayer is an interface
 * implemented by the player service.
 */
public class YouTubePlayer {
    public static final int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 1;

    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    public interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    public String videoId;
    public boolean playing;
    public boolean fullscreen;
    public boolean released;
    public boolean showFullscreenButton = true;
    public int fullscreenControlFlags;
    private OnFullscreenListener fullscreenListener;

    public void cueVideo(String videoId) {
        this.videoId = videoId;
        playing = false;
    }

    public void loadVideo(String videoId) {
        this.videoId = videoId;
        playing = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        playing = false;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreen(fullscreen);
        }
    }

    /**
     * The library forbids further calls on a released player; this stub keeps accepting them.
     */
    public void release() {
        released = true;
        playing = false;
    }

    public void setShowFullscreenButton(boolean show) {
        showFullscreenButton = show;
    }

    public void setFullscreenControlFlags(int flags) {
        fullscreenControlFlags = flags;
    }

    public void setOnFullscreenListener(OnFullscreenListener listener) {
        fullscreenListener = listener;
    }
}
