/* Stand-in for ExoPlayer r2.0's Timeline (not served at that version): the one window of a live stream. */
package com.google.android.exoplayer2;

public final class Timeline {

    Timeline() {
    }

    public Window getWindow(int windowIndex, Window window) {
        window.isDynamic = true;
        window.isSeekable = false;
        return window;
    }

    public static final class Window {

        public boolean isDynamic;
        public boolean isSeekable;
    }
}
