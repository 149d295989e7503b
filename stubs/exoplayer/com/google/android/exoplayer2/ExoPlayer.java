/* Stand-in for ExoPlayer r2.0's ExoPlayer (not served at that version): its listener and playback states. */
package com.google.android.exoplayer2;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** Told on the thread that created the player. */
    interface EventListener {

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onTimelineChanged(Timeline timeline, Object manifest);

        /** Not told by the stand-in, which never skips within a stream. */
        void onPositionDiscontinuity();

        void onPlayerError(ExoPlaybackException error);
    }
}
