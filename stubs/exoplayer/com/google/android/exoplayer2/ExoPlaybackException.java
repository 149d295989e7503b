/* Stand-in for ExoPlayer r2.0's ExoPlaybackException (not served at that version): a failed open or read. */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
