/* Stand-in for ExoPlayer r2.0's TrackSelection (not served at that version): a stream holds one track, nothing to select. */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
