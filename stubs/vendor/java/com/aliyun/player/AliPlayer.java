// Stand-in for the Aliyun player SDK's AliPlayer: no Maven registry serves it. It decodes and
// draws nothing. It keeps the source, display, mute switch and listeners, and moves through the
// player states as the app calls setDataSource / prepare / start / pause / stop, reporting each
// change to OnStateChangedListener and a finished prepare to OnPreparedListener; seekTo moves the
// position and reports OnSeekCompleteListener and a CurrentPosition info. Listener calls are
// posted on the main looper and dropped after release. With nothing decoded the duration is 0
// until a test sets one with setMediaDuration, and playback ends or fails only when a test calls
// deliverCompletion / deliverError (deliverInfo hands in any other info event).
package com.aliyun.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;

public class AliPlayer implements IPlayer {
    // State numbers reported to OnStateChangedListener (this stand-in's own numbering).
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_COMPLETION = 6;
    public static final int STATE_ERROR = 7;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object token = new Object();

    private boolean released;
    private int state = STATE_IDLE;
    private UrlSource source;
    private SurfaceHolder display;
    private boolean mute;
    private long duration;
    private long position;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnStateChangedListener onStateChangedListener;
    private OnInfoListener onInfoListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    /**
     * This stub stores the video-size, rendering-start, loading, subtitle, track and snapshot
     * listeners but never calls them; the SDK player fires them during playback.
     */
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnRenderingStartListener onRenderingStartListener;
    private OnLoadingStatusListener onLoadingStatusListener;
    private OnSubtitleDisplayListener onSubtitleDisplayListener;
    private OnTrackChangedListener onTrackChangedListener;
    private OnSnapShotListener onSnapShotListener;

    AliPlayer(Context context) {
        this.context = context;
    }

    public void setDataSource(UrlSource urlSource) {
        source = urlSource;
        if (state == STATE_IDLE || state == STATE_STOPPED || state == STATE_ERROR) {
            changeState(STATE_INITIALIZED);
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    /** Nothing is drawn, so there is nothing to redraw. */
    public void redraw() {
    }

    /** Prepares a set source: from the initialized or stopped state only. */
    public void prepare() {
        if (released || source == null || source.getUri() == null || source.getUri().isEmpty()) {
            return;
        }
        if (state != STATE_INITIALIZED && state != STATE_STOPPED) {
            return;
        }
        position = 0;
        changeState(STATE_PREPARED);
        post(new Runnable() {
            @Override
            public void run() {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        });
    }

    /** Starts from the prepared, paused or completed state; ignored otherwise. */
    public void start() {
        if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_COMPLETION) {
            // Only the state changes; the position never advances as it does in the SDK player, so
            // only seekTo and deliverCompletion move it.
            changeState(STATE_STARTED);
        }
    }

    public void pause() {
        if (state == STATE_STARTED) {
            changeState(STATE_PAUSED);
        }
    }

    public void stop() {
        if (state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED
                || state == STATE_COMPLETION) {
            changeState(STATE_STOPPED);
        }
    }

    /** Drops the listeners and every callback not yet run; the player is unusable afterwards. */
    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(token);
        state = STATE_IDLE;
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onStateChangedListener = null;
        onInfoListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onRenderingStartListener = null;
        onLoadingStatusListener = null;
        onSubtitleDisplayListener = null;
        onTrackChangedListener = null;
        onSnapShotListener = null;
    }

    /** Moves the position (kept within the duration when one is known), then reports it. */
    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        long target = Math.max(0, positionMs);
        if (duration > 0) {
            target = Math.min(target, duration);
        }
        position = target;
        final long reported = target;
        post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete();
                }
                if (onInfoListener != null) {
                    InfoBean info = new InfoBean();
                    info.setCode(InfoCode.CurrentPosition);
                    info.setExtraValue(reported);
                    onInfoListener.onInfo(info);
                }
            }
        });
    }

    public long getDuration() {
        return duration;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnStateChangedListener(OnStateChangedListener l) {
        onStateChangedListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekCompleteListener = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        onVideoSizeChangedListener = l;
    }

    public void setOnRenderingStartListener(OnRenderingStartListener l) {
        onRenderingStartListener = l;
    }

    public void setOnLoadingStatusListener(OnLoadingStatusListener l) {
        onLoadingStatusListener = l;
    }

    public void setOnSubtitleDisplayListener(OnSubtitleDisplayListener l) {
        onSubtitleDisplayListener = l;
    }

    public void setOnTrackChangedListener(OnTrackChangedListener l) {
        onTrackChangedListener = l;
    }

    public void setOnSnapShotListener(OnSnapShotListener l) {
        onSnapShotListener = l;
    }

    /** Test entry: the current state, one of the STATE_ numbers. */
    public int getState() {
        return state;
    }

    /** Test entry: the media's duration in ms, which a real player would read from the media. */
    public void setMediaDuration(long durationMs) {
        duration = Math.max(0, durationMs);
    }

    /** Test entry: playback reached the end; moves to the completed state and reports it. */
    public void deliverCompletion() {
        if (released) {
            return;
        }
        position = duration;
        changeState(STATE_COMPLETION);
        post(new Runnable() {
            @Override
            public void run() {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
    }

    /** Test entry: playback failed with this error; moves to the error state and reports it. */
    public void deliverError(final ErrorInfo error) {
        if (released) {
            return;
        }
        changeState(STATE_ERROR);
        post(new Runnable() {
            @Override
            public void run() {
                if (onErrorListener != null) {
                    onErrorListener.onError(error);
                }
            }
        });
    }

    /** Test entry: reports an info event (for example a buffered position) to OnInfoListener. */
    public void deliverInfo(final InfoBean info) {
        if (released) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (onInfoListener != null) {
                    onInfoListener.onInfo(info);
                }
            }
        });
    }

    private void changeState(final int newState) {
        state = newState;
        post(new Runnable() {
            @Override
            public void run() {
                if (onStateChangedListener != null) {
                    onStateChangedListener.onStateChanged(newState);
                }
            }
        });
    }

    private void post(Runnable r) {
        handler.postAtTime(r, token, android.os.SystemClock.uptimeMillis());
    }
}
