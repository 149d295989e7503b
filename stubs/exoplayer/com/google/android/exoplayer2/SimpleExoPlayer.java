/*
 * Stand-in for ExoPlayer r2.0's SimpleExoPlayer (that player version is not served). It does the
 * player's loading for real: prepare() reads the source on a loading thread and tells the listeners, on
 * the thread that created the player, what happens. Decoding and drawing frames is a renderer's work
 * and is not rebuilt.
 */
package com.google.android.exoplayer2;

import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SimpleExoPlayer implements ExoPlayer {

    private final MappingTrackSelector trackSelector;
    private final Handler eventHandler = new Handler();
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    /** The load whose events are told; null once released. */
    private volatile Loader loader;
    private Timeline timeline;
    private boolean playWhenReady;
    private int windowIndex;
    private long positionMs;

    SimpleExoPlayer(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekToDefaultPosition(int windowIndex) {
        seekTo(windowIndex, 0);
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public long getCurrentPosition() {
        return positionMs;
    }

    /** Null until the stream has opened. */
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    /** Starts loading the source, in place of any earlier load. */
    public void prepare(MediaSource mediaSource, boolean resetPosition) {
        if (resetPosition) {
            seekTo(0, 0);
        }
        timeline = null;
        Loader load = new Loader(mediaSource);
        loader = load;
        load.post(() -> {
            setLoading(true);
            setState(STATE_BUFFERING);
        });
        load.start();
    }

    /** Stops loading; no event is told after this. */
    public void release() {
        loader = null;
    }

    private void setLoading(boolean isLoading) {
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(isLoading);
        }
    }

    private void setState(int playbackState) {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private final class Loader extends Thread implements MediaSource.Reader {

        private final MediaSource mediaSource;
        private boolean ready;

        Loader(MediaSource mediaSource) {
            super("SimpleExoPlayer loader");
            setDaemon(true);
            this.mediaSource = mediaSource;
        }

        @Override
        public void run() {
            try {
                mediaSource.load(this);
                post(() -> {
                    setLoading(false);
                    setState(STATE_ENDED);
                });
            } catch (IOException e) {
                post(() -> {
                    setLoading(false);
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(new ExoPlaybackException(e));
                    }
                    setState(STATE_IDLE);
                });
            }
        }

        @Override
        public boolean onOpened(String contentType) {
            post(() -> {
                timeline = new Timeline();
                for (EventListener listener : listeners) {
                    listener.onTimelineChanged(timeline, null);
                }
                trackSelector.onStreamOpened(contentType);
            });
            return loader == this;
        }

        @Override
        public boolean onRead(int length) {
            if (!ready) {
                ready = true;
                post(() -> setState(STATE_READY));
            }
            return loader == this;
        }

        /** Tells the event on the player's thread unless this load has been replaced or released. */
        void post(Runnable event) {
            eventHandler.post(() -> {
                if (loader == this) {
                    event.run();
                }
            });
        }
    }
}
