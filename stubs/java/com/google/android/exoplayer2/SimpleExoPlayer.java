// Stand-in for com.google.android.exoplayer2.SimpleExoPlayer (ExoPlayer 2, not served by any registry).
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A player without an audio device: prepare opens the media on a background thread and reads it
 * as it arrives, and the player moves through the states as that connection does (buffering
 * until the first bytes, ready while they come, ended when they stop, idle with an error when it
 * fails). While paused it stops reading once PAUSED_BUFFER_BYTES are buffered. The bytes are
 * dropped, not played. State changes reach the listeners on the main looper.
 */
public class SimpleExoPlayer implements ExoPlayer {
    /**
     * A fixed byte budget decides when a paused player stops reading, and the LoadControl given to
     * the factory plays no part; in ExoPlayer the LoadControl decides this, and DefaultLoadControl
     * judges by buffered play time rather than by bytes.
     */
    static final int PAUSED_BUFFER_BYTES = 512 * 1024;

    /**
     * Listeners always hear of changes on the main looper here, whereas ExoPlayer uses the looper
     * of the thread that created the player and falls back to the main looper only when that
     * thread has none.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private volatile boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean loading;
    private Loader loader;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        stopLoading();
        final Loader next = new Loader(mediaSource);
        loader = next;
        onMain(next, new Runnable() {
            @Override
            public void run() {
                setState(STATE_BUFFERING);
                setLoading(true);
            }
        });
        next.start();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            if (loader != null) {
                loader.wake();
            }
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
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
    public boolean isLoading() {
        return loading;
    }

    /** Stops loading and tells the listeners nothing more. */
    @Override
    public void release() {
        stopLoading();
        listeners.clear();
        loading = false;
        playbackState = STATE_IDLE;
    }

    private void stopLoading() {
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    private void setLoading(boolean isLoading) {
        if (loading != isLoading) {
            loading = isLoading;
            for (EventListener listener : listeners) {
                listener.onLoadingChanged(isLoading);
            }
        }
    }

    /** Runs the update on the main looper, unless the load it comes from was stopped by then. */
    private void onMain(final Loader from, final Runnable update) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loader == from) {
                    update.run();
                }
            }
        });
    }

    private final class Loader extends Thread {
        private final MediaSource mediaSource;
        private volatile boolean canceled;
        private volatile DataSource dataSource;

        Loader(MediaSource mediaSource) {
            super("ExoPlayer:Loader");
            setDaemon(true);
            this.mediaSource = mediaSource;
        }

        @Override
        public void run() {
            try {
                dataSource = mediaSource.open();
                if (canceled) {
                    return;
                }
                onMain(this, new Runnable() {
                    @Override
                    public void run() {
                        for (EventListener listener : listeners) {
                            listener.onTimelineChanged(LIVE_STREAM, null);
                        }
                    }
                });
                byte[] buffer = new byte[8192];
                long buffered = 0;
                boolean ready = false;
                while (!canceled) {
                    if (!playWhenReady && buffered >= PAUSED_BUFFER_BYTES) {
                        waitForPlay();
                        buffered = 0;
                        continue;
                    }
                    // While playing, nothing paces these reads, so the source is drained as fast
                    // as it delivers and the bytes are thrown away; ExoPlayer instead decodes and
                    // renders the media and reads ahead only as far as its load control allows.
                    int read = dataSource.read(buffer, 0, buffer.length);
                    if (read == -1) {
                        break;
                    }
                    // While playing, the bytes are used up as they come.
                    buffered = playWhenReady ? 0 : buffered + read;
                    if (!ready) {
                        ready = true;
                        onMain(this, new Runnable() {
                            @Override
                            public void run() {
                                setState(STATE_READY);
                            }
                        });
                    }
                }
                if (!canceled) {
                    onMain(this, new Runnable() {
                        @Override
                        public void run() {
                            setLoading(false);
                            setState(STATE_ENDED);
                        }
                    });
                }
            } catch (final IOException e) {
                if (!canceled) {
                    fail(e);
                }
            } catch (InterruptedException e) {
                // canceled
            } finally {
                closeQuietly();
            }
        }

        private void waitForPlay() throws InterruptedException {
            onMain(this, new Runnable() {
                @Override
                public void run() {
                    setLoading(false);
                }
            });
            synchronized (this) {
                while (!playWhenReady && !canceled) {
                    wait();
                }
            }
            onMain(this, new Runnable() {
                @Override
                public void run() {
                    setLoading(true);
                }
            });
        }

        private void fail(final IOException e) {
            // The error is told first, then the player goes idle, each as its own message.
            onMain(this, new Runnable() {
                @Override
                public void run() {
                    setLoading(false);
                    ExoPlaybackException error = ExoPlaybackException.createForSource(e);
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(error);
                    }
                }
            });
            onMain(this, new Runnable() {
                @Override
                public void run() {
                    loader = null;
                    setState(STATE_IDLE);
                }
            });
        }

        synchronized void wake() {
            notifyAll();
        }

        void cancel() {
            canceled = true;
            wake();
            closeQuietly();
        }

        private void closeQuietly() {
            DataSource open = dataSource;
            if (open != null) {
                try {
                    open.close();
                } catch (IOException e) {
                    // nothing left to do with it
                }
            }
        }
    }

    /** A stream of unknown length. */
    private static final Timeline LIVE_STREAM = new Timeline() {
    };
}
