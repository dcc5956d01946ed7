/*
 * Stand-in for ExoPlayer 2's TrackGroupArray: the groups of tracks a media source exposes.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
