/* Stand-in for ExoPlayer r2.0's ExtractorMediaSource (not served at that version): reads a URI through the app's factory. */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    /** Load errors reach the app through the player's listeners: the app passes no listener here. */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            DefaultExtractorsFactory extractorsFactory, Handler eventHandler, Object eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public void load(Reader reader) throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            if (!reader.onOpened(dataSource.open(uri))) {
                return;
            }
            byte[] buffer = new byte[64 * 1024];
            int length;
            while ((length = dataSource.read(buffer, 0, buffer.length)) != -1 && reader.onRead(length)) {
            }
        } finally {
            dataSource.close();
        }
    }
}
