/*
 * Callbacks for each step of a player's life from init to release, plus errors with an ErrorType,
 * buffering and progress percentages, and the duration in milliseconds.
 */
package com.zz.virtual.ox.core.media;

/**
 * What a player reports, on the main thread.
 */
public interface IMediaPlayerListener {
    void onInit();

    void onPrepared();

    void onPlaying();

    void onPaused();

    void onResume();

    void onStopped();

    void onCompletion();

    void onRelease();

    void onError(String error, ErrorType errorType);

    void onBufferingUpdate(int percent);

    void onUpdateProgress(int percent);

    void onDuration(long milliseconds);
}
