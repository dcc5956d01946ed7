/*
 * Stand-in for ExoPlayer 2's Renderer: renders one type of track (audio, video, text...).
 */
package com.google.android.exoplayer2;

public interface Renderer {

    int getTrackType();
}
