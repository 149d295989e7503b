/* Stand-in for ExoPlayer r2.0's DefaultBandwidthMeter (not served at that version): one stream, nothing to measure. */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
