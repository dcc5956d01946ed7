/*
 * Stand-in for ExoPlayer 2's DefaultAllocator: buffers of one size, released ones kept for reuse
 * while they fit the target buffer size. It counts the bytes handed out and not yet released.
 */
package com.google.android.exoplayer2.upstream;

import java.util.ArrayDeque;

public final class DefaultAllocator implements Allocator {

    private final boolean trimOnReset;
    private final int individualAllocationSize;
    private final ArrayDeque<byte[]> available = new ArrayDeque<>();
    private int targetBufferSize;
    private int allocatedCount;

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        this.trimOnReset = trimOnReset;
        this.individualAllocationSize = individualAllocationSize;
    }

    public synchronized void reset() {
        if (trimOnReset) {
            setTargetBufferSize(0);
        }
    }

    /**
     * Drops the kept buffers beyond what the new target needs.
     */
    public synchronized void setTargetBufferSize(int targetBufferSize) {
        this.targetBufferSize = targetBufferSize;
        trim();
    }

    @Override
    public synchronized byte[] allocate() {
        allocatedCount++;
        return available.isEmpty() ? new byte[individualAllocationSize] : available.pop();
    }

    @Override
    public synchronized void release(byte[] allocation) {
        allocatedCount--;
        available.push(allocation);
        trim();
    }

    @Override
    public synchronized int getTotalBytesAllocated() {
        return allocatedCount * individualAllocationSize;
    }

    private void trim() {
        int targetCount = (targetBufferSize + individualAllocationSize - 1) / individualAllocationSize;
        while (allocatedCount + available.size() > targetCount && !available.isEmpty()) {
            available.pop();
        }
    }
}
