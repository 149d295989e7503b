/* Stand-in for ExoPlayer r2.0's MappingTrackSelector (not served at that version): a stream's track by its content type. */
package com.google.android.exoplayer2.trackselection;

import android.os.Handler;

import com.google.android.exoplayer2.C;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class MappingTrackSelector {

    public interface EventListener {

        void onTracksChanged(TrackInfo trackInfo);
    }

    private final Handler eventHandler;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    MappingTrackSelector(Handler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public final void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Called by the player when a stream has opened with this content type (null where it has none). */
    public final void onStreamOpened(String contentType) {
        TrackInfo trackInfo = new TrackInfo(contentType);
        eventHandler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onTracksChanged(trackInfo);
            }
        });
    }

    public static final class TrackInfo {

        /** The VP8 stream that the app asks for; a stream of another type has no track that plays. */
        private static final String PLAYABLE_TYPE = "video/webm";

        private final String type;

        TrackInfo(String contentType) {
            type = contentType == null ? "" : contentType.split(";")[0].trim().toLowerCase(Locale.US);
        }

        /** True where the stream has a track of this type and it can't play. */
        public boolean hasOnlyUnplayableTracks(int trackType) {
            String prefix = trackType == C.TRACK_TYPE_VIDEO ? "video/"
                    : trackType == C.TRACK_TYPE_AUDIO ? "audio/" : null;
            return prefix != null && type.startsWith(prefix) && !type.equals(PLAYABLE_TYPE);
        }
    }
}
