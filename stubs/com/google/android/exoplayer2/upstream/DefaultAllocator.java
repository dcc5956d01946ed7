/*
 * Stand-in for ExoPlayer 2's DefaultAllocator: buffers of one size for a player to load media
 * into. No player loads into it here, so it holds no bytes and keeps none to trim.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator implements Allocator {

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }

    public void reset() {
    }

    public void setTargetBufferSize(int targetBufferSize) {
    }

    @Override
    public int getTotalBytesAllocated() {
        return 0;
    }
}
