/*
 * The player states that IMediaPlayer.getPlayState can report.
 */
package com.zz.virtual.ox.core.media;

public enum PlayState {
    IDLE, PREPARING, PREPARED, PLAYING, PAUSED, STOPPED, COMPLETED, ERROR
}
