// Stand-in for ExoPlayer 2 (2.6 API shape, not served in that form): a player that renders nothing but goes through the playback states.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * prepare() reports STATE_BUFFERING, opens the media on a background thread, then reports
 * STATE_READY, or onPlayerError and STATE_IDLE when the media can't be had. Every event reaches
 * the listeners through a Handler on the main Looper.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<EventListener>();
    private boolean playWhenReady = false;
    private int playbackState = STATE_IDLE;
    /** Counts prepare, stop and release, so a load that ends after one of them is ignored. */
    private int generation = 0;
    private boolean released = false;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(final MediaSource mediaSource) {
        if (released) {
            return;
        }
        final int prepared = ++generation;
        setPlaybackState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                IOException error = null;
                try {
                    mediaSource.load();
                } catch (IOException e) {
                    error = e;
                }
                final IOException failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (prepared != generation) {
                            return;
                        }
                        if (failure == null) {
                            // The state stays READY because nothing is played, so STATE_ENDED
                            // never comes, whereas ExoPlayer reaches it at the end of a finite
                            // source.
                            setPlaybackState(STATE_READY);
                            return;
                        }
                        ExoPlaybackException e = new ExoPlaybackException(failure);
                        for (EventListener listener : new ArrayList<EventListener>(listeners)) {
                            listener.onPlayerError(e);
                        }
                        setPlaybackState(STATE_IDLE);
                    }
                });
            }
        }).start();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // Only stores the flag, whereas ExoPlayer also calls onPlayerStateChanged on the listeners
        // when the flag changes.
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void stop() {
        if (released) {
            return;
        }
        generation++;
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        released = true;
        generation++;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    /** Sets the state now and tells the listeners from the main Looper. */
    private void setPlaybackState(final int state) {
        playbackState = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : new ArrayList<EventListener>(listeners)) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }
}
