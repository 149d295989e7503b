/* Stand-in for ExoPlayer r2.0's ConcatenatingMediaSource (not served at that version): loads its sources in turn. */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class ConcatenatingMediaSource implements MediaSource {

    private final MediaSource[] mediaSources;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public void load(Reader reader) throws IOException {
        for (MediaSource mediaSource : mediaSources) {
            mediaSource.load(reader);
        }
    }
}
