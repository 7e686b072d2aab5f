package com.brivolia.touchretouch.video;

/**
 * The player a VideoController drives: its duration in microseconds, and the call made after the
 * user has finished seeking.
 */
public interface VideoPlayer {
    long getDuration();

    void afterSeek();
}
