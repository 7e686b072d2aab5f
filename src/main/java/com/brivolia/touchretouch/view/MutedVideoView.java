package com.brivolia.touchretouch.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * A VideoView that plays without sound: the volume is set to 0 as soon as the video is prepared.
 */
public class MutedVideoView extends VideoView {

    public MutedVideoView(Context context) {
        super(context);
    }

    public void setOnPrepared(MediaPlayer.OnPreparedListener listener) {
        setOnPreparedListener(mp -> {
            mp.setVolume(0f, 0f);
            if (listener != null) {
                listener.onPrepared(mp);
            }
        });
    }

    public void setOnCompletion(MediaPlayer.OnCompletionListener listener) {
        setOnCompletionListener(listener);
    }

    public void setOnError(MediaPlayer.OnErrorListener listener) {
        setOnErrorListener(listener);
    }

    /** Releases the player after an error; a later setVideoPath starts a new one. */
    public void resetPlayer() {
        stopPlayback();
    }
}
