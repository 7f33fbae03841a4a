package com.zz.virtual.ox.core.media;

/**
 * What IMediaPlayer.play(MediaResource) takes: an address to play.
 */
public class MediaResource {
    public String url;
}
