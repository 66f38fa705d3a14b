// Stand-in for the Gensee live player SDK: the player. There is no video device or server; a join
// opens a local session for the given room, reports it through OnPlayListener on the main thread and
// shows a placeholder in the GSVideoView; leave() ends it and release() drops the session.
package com.gensee.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gensee.entity.InitParam;
import com.gensee.view.GSVideoView;

public class Player {
    private static final int JOIN_OK = 6;
    private static final int JOIN_CONNECT_FAILED = 8;
    // The live-room code shows no notice for this reason, so a leave the app asks for stays quiet.
    private static final int LEAVE_BY_CALLER = 14;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GSVideoView videoView;
    private OnPlayListener listener;
    private String room;
    private boolean joined;
    private boolean videoOff;
    private boolean audioOff;

    public void setGSVideoView(GSVideoView videoView) {
        this.videoView = videoView;
    }

    /**
     * Opens a session for the room; the result arrives later on the main thread through onJoin,
     * followed by onVideoBegin unless the video is switched off.
     */
    public void join(Context context, InitParam initParam, OnPlayListener onPlayListener) {
        mainHandler.removeCallbacksAndMessages(null);
        listener = onPlayListener;
        final String domain = initParam.getDomain();
        final String number = initParam.getNumber();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(number)) {
                    listener.onJoin(JOIN_CONNECT_FAILED);
                    return;
                }
                room = number;
                joined = true;
                listener.onJoin(JOIN_OK);
                showVideo();
                if (!videoOff) {
                    listener.onVideoBegin();
                }
            }
        });
    }

    /** true switches the video off, false on again. */
    public void videoSet(boolean off) {
        boolean changed = videoOff != off;
        videoOff = off;
        if (!joined) {
            return;
        }
        showVideo();
        if (changed && listener != null) {
            if (off) {
                listener.onVideoEnd();
            } else {
                listener.onVideoBegin();
            }
        }
    }

    /** true mutes the sound, false turns it on again. */
    public void audioSet(boolean mute) {
        audioOff = mute;
        if (joined) {
            showVideo();
        }
    }

    public void leave() {
        mainHandler.removeCallbacksAndMessages(null);
        OnPlayListener l = listener;
        boolean hadVideo = joined && !videoOff;
        listener = null;
        joined = false;
        if (videoView != null) {
            videoView.renderDefault();
        }
        if (l != null) {
            if (hadVideo) {
                l.onVideoEnd();
            }
            l.onLeave(LEAVE_BY_CALLER);
        }
    }

    public void release(Context context) {
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
        joined = false;
        if (videoView != null) {
            videoView.renderDefault();
            videoView = null;
        }
    }

    private void showVideo() {
        if (videoView == null) {
            return;
        }
        if (videoOff) {
            videoView.renderPlaceholder(Color.DKGRAY, "PAUSED");
        } else {
            videoView.renderPlaceholder(Color.rgb(16, 48, 96), audioOff ? "LIVE " + room + " (muted)" : "LIVE " + room);
        }
    }
}
