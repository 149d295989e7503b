/* Stand-in for ExoPlayer r2.0's MediaSource (not served at that version): what the player loads. */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {

    /** Told by a source as it loads, on the loading thread; false stops the load. */
    interface Reader {

        boolean onOpened(String contentType);

        boolean onRead(int length);
    }

    /** Opens and reads the media on the calling thread, to its end or until the reader stops it. */
    void load(Reader reader) throws IOException;
}
