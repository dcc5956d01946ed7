/*
 * Stand-in for ExoPlayer 2's Allocator: hands out the fixed-size buffers that loaded media is kept
 * in.
 */
package com.google.android.exoplayer2.upstream;

public interface Allocator {

    byte[] allocate();

    void release(byte[] allocation);

    int getTotalBytesAllocated();
}
