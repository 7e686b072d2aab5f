/*
 * A playback bar that wraps an inflated layout with a play/pause button, a seek bar and a time
 * label. It does not drive playback itself. The button and finished seeks go to a
 * VideoControlListener, and the player reports progress back through updateProgress, which moves
 * the bar only while playing and not dragging. Seek progress is read as thousandths of the
 * duration, and times are microseconds, since formatTime divides by a million to get seconds. A
 * VideoPlayer must be set before seeks or labels take effect.
 */
package com.brivolia.touchretouch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.video.VideoPlayer;

import java.util.Formatter;
import java.util.Locale;

public class VideoController extends FrameLayout {
    private View controllerView;
    private ImageView stateButton;
    private SeekBar seekBar;
    private TextView durationText;
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private VideoPlayer videoPlayer;
    /**
     * Follows state reported by the caller through setPlayingState, setStopped and setPlaying. The
     * button reads it but never changes it.
     */
    private boolean playing;
    /**
     * Set when a drag starts and cleared only through setmDragging. While it is true,
     * updateProgress leaves the bar alone.
     */
    private boolean dragging;
    /**
     * The last time shown during playback, which resetProgress shows again.
     */
    public long currentPosition;
    public VideoControlListener listener;

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        controllerView = LayoutInflater.from(getContext()).inflate(R.layout.video_controller, null);
        stateButton = controllerView.findViewById(R.id.ivVideoState);
        seekBar = controllerView.findViewById(R.id.videoSeekbar);
        durationText = controllerView.findViewById(R.id.tvVideoDuration);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        addView(controllerView);

        // Asks the listener for the opposite of the current state. The caller must report the new
        // state back.
        stateButton.setOnClickListener(v -> {
           if(playing)
           {
               if(listener != null)
                   listener.onPlayToggle(false);
           }
           else {
               if(listener != null)
                   listener.onPlayToggle(true);
           }
        });

        seekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            private long seekPosition;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progressToTime also rewrites the label, so the time previews as the thumb moves.
                seekPosition = progressToTime(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("VideoController", "updateProgress: 更新  " + seekBar.getProgress());
                if(videoPlayer == null)
                    return;
                if(listener != null)
                {
                    listener.onSeek(seekPosition);
                }
                // afterSeek runs after the listener has received the seek position.
                videoPlayer.afterSeek();
            }
        });
    }

    public void setStopped(){
        playing = false;
        stateButton.setSelected(false);
    }
    private String formatTime(long time) {
        // Microseconds become whole seconds. 3,725,000,000 µs is 3725 s, shown as 1:02:05, and
        // 65,000,000 µs is shown as 01:05.
        time = (long) (time * 1.0f / 1000 / 1000);
        long seconds = time % 60L;
        long minutes = time / 60L % 60L;
        long hours = time / 3600L;
        // Formatter appends to formatBuilder, so the builder is emptied before each format.
        formatBuilder.setLength(0);

        if (hours > 0)
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        else
            return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    public long progressToTime(int progress) {
        if (videoPlayer == null)
            return 0;
        // Progress is thousandths of the duration: progress 250 of a 8,000,000 µs video gives
        // 2,000,000 µs.
        long time = (long) (progress * 1.0f / 1000 * (float) videoPlayer.getDuration());
        durationText.setText(formatTime(time) + "/" + formatTime(videoPlayer.getDuration()));
        return time;
    }

    public void resetProgress(){
        playing = false;
        long duration = videoPlayer.getDuration();
        stateButton.setSelected(false);

        durationText.setText(formatTime(currentPosition)+"/"+formatTime(duration));

    }

    public void setPlayingState() {
        playing = true;
        stateButton.setSelected(true);
        setEnabled(true);
    }

    public void setDisabledState() {
        playing = false;
        stateButton.setSelected(false);
        setEnabled(false);
    }

    public void updateProgress(long currentTime) {
        if(videoPlayer!=null){
            if(dragging==false){
                if(playing){
                    currentPosition = currentTime;
                    long duration = videoPlayer.getDuration();

                    if (duration > 0) {
                        // Multiplying by 1000 before dividing keeps integer precision: 2,000,000
                        // of 8,000,000 gives 250. The duration > 0 check avoids dividing by zero.
                        long pos = 1000L * currentTime / duration;
                        Log.d("VideoController", "updateProgress: " + pos);
                        seekBar.setProgress((int) pos);
                    }

                    durationText.setText(formatTime(currentTime)+"/"+formatTime(duration));
                }
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enables or disables only the two child controls; the superclass method is not called.
        seekBar.setEnabled(enabled);
        stateButton.setEnabled(enabled);
    }

    public void setPlaying(boolean b) {
        playing = b;
    }

    public void setVideoPlayer(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    public void setmDragging(boolean b) {
        dragging = b;
    }

    public interface VideoControlListener{
        void onSeek(long seekPosition);

        void onPlayToggle(boolean nextState);
    }
}
