/* Stand-in for ExoPlayer r2.0's DefaultExtractorsFactory (not served at that version): demuxing is a renderer's work. */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
