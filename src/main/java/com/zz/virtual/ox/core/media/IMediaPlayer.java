/*
 * Declares the controls, state query and listener registration of a player. play takes a
 * MediaResource, seekTo takes milliseconds, and getPlayState reports one of the PlayState values.
 */
package com.zz.virtual.ox.core.media;

/**
 * A player with a state and listeners, as LocalMediaPlayer implements it.
 */
public interface IMediaPlayer {
    void reset();

    void play(MediaResource resource);

    void pause();

    void stop();

    void resume();

    void release();

    PlayState getPlayState();

    void seekTo(int milliseconds);

    void setVolume(float volume);

    float getVolume();

    void setMute(boolean isMute);

    boolean getMute();

    long getCurrentPosition();

    long getDuration();

    float getBufferPercentage();

    void addMediaPlayerListener(IMediaPlayerListener listener);

    void removeMediaPlayerListener(IMediaPlayerListener listener);
}
