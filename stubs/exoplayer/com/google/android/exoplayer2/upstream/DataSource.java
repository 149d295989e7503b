/* Stand-in for ExoPlayer r2.0's DataSource (not served at that version): reads a URI's bytes. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    interface Factory {

        DataSource createDataSource();
    }

    /** Opens the URI and gives its content type, null where it has none. */
    String open(Uri uri) throws IOException;

    /** Reads into the buffer; -1 at the end. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close();
}
