/*
 * Forwards the MediaPlayer errors of one guide video to GuideActivity's static handler, passing
 * the video view along with the error codes.
 */
package com.brivolia.touchretouch.activity;

import android.media.MediaPlayer;

import com.brivolia.touchretouch.view.MutedVideoView;

public final class GuideVideoErrorListener implements MediaPlayer.OnErrorListener {
    public final MutedVideoView videoView;

    public GuideVideoErrorListener(MutedVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        GuideActivity.onVideoError(this.videoView, mp, what, extra);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
