/* Stand-in for ExoPlayer r2.0's ExoPlayerFactory (not served at that version). */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * A player that tells its listeners on the calling thread. DRM and extension decoders are not stood
     * in for: the app passes null and false.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector,
            DefaultLoadControl loadControl, Object drmSessionManager, boolean preferExtensionDecoders) {
        return new SimpleExoPlayer(trackSelector);
    }
}
