/* Stand-in for ExoPlayer r2.0's PlaybackControlView (not served at that version): the placeholder view shows no controls. */
package com.google.android.exoplayer2.ui;

public final class PlaybackControlView {

    private PlaybackControlView() {
    }

    public interface VisibilityListener {

        void onVisibilityChange(int visibility);
    }
}
