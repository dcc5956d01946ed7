/*
 * Stand-in for ExoPlayer 2's TrackSelectionArray: the track selected for each renderer, by renderer
 * index, null where none is.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    private final Object[] trackSelections;

    public TrackSelectionArray(Object... trackSelections) {
        this.trackSelections = trackSelections;
    }

    public Object get(int index) {
        return trackSelections[index];
    }
}
