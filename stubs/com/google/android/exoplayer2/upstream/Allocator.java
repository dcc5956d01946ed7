/*
 * Stand-in for ExoPlayer 2's Allocator: the buffers that loaded media is kept in.
 */
package com.google.android.exoplayer2.upstream;

public interface Allocator {

    int getTotalBytesAllocated();
}
