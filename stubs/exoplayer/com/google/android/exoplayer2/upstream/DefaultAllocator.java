/* Stand-in for ExoPlayer r2.0's DefaultAllocator (not served at that version): the stand-in player buffers nothing. */
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator {

    public DefaultAllocator(int individualAllocationSize) {
    }
}
