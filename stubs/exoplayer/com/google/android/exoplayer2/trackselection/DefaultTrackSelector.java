/* Stand-in for ExoPlayer r2.0's DefaultTrackSelector (not served at that version). */
package com.google.android.exoplayer2.trackselection;

import android.os.Handler;

public final class DefaultTrackSelector extends MappingTrackSelector {

    public DefaultTrackSelector(Handler eventHandler, TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
        super(eventHandler);
    }
}
