/* Stand-in for ExoPlayer r2.0's C (not served at that version): the constants that the app reads. */
package com.google.android.exoplayer2;

public final class C {

    /** A position that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;

    private C() {
    }
}
