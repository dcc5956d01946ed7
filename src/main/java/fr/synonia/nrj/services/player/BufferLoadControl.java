package fr.synonia.nrj.services.player;

import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;

import fr.synonia.nrj.util.Logger;

/**
 * LoadControl that keeps between the minimum and maximum durations of media buffered ahead (135 s
 * and 270 s by default). Between those bounds it also stops once the allocator reaches the byte
 * target of the selected tracks.
 */
class BufferLoadControl implements LoadControl {

  /**
   * The default minimum duration of media that the player will attempt to ensure is buffered ahead
   * of the current playback position.
   */
  public static final int DEFAULT_MIN_BUFFER_MS = 135000;
  /**
   * The default maximum duration of media that the player will buffer ahead of the current playback
   * position.
   */
  public static final int DEFAULT_MAX_BUFFER_MS = 270000;
  /**
   * The default duration of media that must be buffered for playback to start or resume following a
   * user action such as a seek.
   */
  public static final long DEFAULT_BUFFER_FOR_PLAYBACK_MS = 5000;
  /**
   * The default duration of media that must be buffered for playback to resume after a rebuffer.
   */
  public static final long DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000;

  private final DefaultAllocator allocator;

  private final long minBufferUs;
  private final long maxBufferUs;
  private final long bufferForPlaybackUs;
  private final long bufferForPlaybackAfterRebufferUs;

  private int targetBufferSize;
  private boolean isLoading;

  /**
   * Constructs a new instance, using the {@code DEFAULT_*} constants defined in this class.
   */
  public BufferLoadControl() {
    // Individual allocations are 65536 bytes each.
    this(new DefaultAllocator(true, 65536 /* 64KB */));
  }

  /**
   * Constructs a new instance, using the {@code DEFAULT_*} constants defined in this class.
   *
   * @param allocator The {@link DefaultAllocator} that will be used by the player.
   */
  public BufferLoadControl(DefaultAllocator allocator) {
    this(allocator, DEFAULT_MIN_BUFFER_MS, DEFAULT_MAX_BUFFER_MS, DEFAULT_BUFFER_FOR_PLAYBACK_MS,
            DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS);
  }

  /**
   * @param allocator The {@link DefaultAllocator} that will be used by the player.
   * @param minBufferMs The minimum duration of media that the player will attempt to ensure is
   *     buffered at all times, in milliseconds.
   * @param maxBufferMs The maximum duration of media that the player will attempt to buffer, in
   *     milliseconds.
   * @param bufferForPlaybackMs The duration of media that must be buffered for playback to start
   *     or resume following a user action such as a seek, in milliseconds.
   * @param bufferForPlaybackAfterRebufferMs The default duration of media that must be buffered
   *     for playback to resume after a rebuffer, in milliseconds. A rebuffer is defined to be
   *     caused by buffer depletion rather than a user action.
   */
  public BufferLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs,
                           long bufferForPlaybackMs, long bufferForPlaybackAfterRebufferMs) {
    this.allocator = allocator;
    // Multiplying by 1000L widens before the product, so inputs above about 2,147,483 ms still
    // convert without int overflow.
    minBufferUs = minBufferMs * 1000L;
    maxBufferUs = maxBufferMs * 1000L;
    bufferForPlaybackUs = bufferForPlaybackMs * 1000L;
    bufferForPlaybackAfterRebufferUs = bufferForPlaybackAfterRebufferMs * 1000L;
  }

  @Override
  public void onPrepared() {
    // Clears the target and the loading flag but keeps the allocator. onStopped() and onReleased() reset it as
    // well.
    reset(false);
  }

  @Override
  public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups,
                               TrackSelectionArray trackSelections) {
    // The target is the sum of per-type budgets over renderers with a selected track. For example,
    // types 1 and 3 give 70778880 + 262144 = 71041024 bytes.
    targetBufferSize = 0;
    for (int i = 0; i < renderers.length; i++) {
      if (trackSelections.get(i) != null) {
        targetBufferSize += getTargetBufferSize(renderers[i].getTrackType());
      }
    }
    allocator.setTargetBufferSize(targetBufferSize);
  }

  /**
   * Returns the buffer size in bytes reserved for a renderer of the given track type.
   */
  public static int getTargetBufferSize(int trackType) {
    // Any type outside 0 to 4 throws IllegalStateException, which fails track selection.
    switch (trackType) {
      case 0:
        return 33554432;
      case 1:
        return 70778880;
      case 2:
        return 26214400;
      case 3:
        return 262144;
      case 4:
        return 262144;
      default:
        throw new IllegalStateException();
    }
  }

  @Override
  public void onStopped() {
    reset(true);
  }

  @Override
  public void onReleased() {
    reset(true);
  }

  @Override
  public Allocator getAllocator() {
    return allocator;
  }

  @Override
  public boolean shouldStartPlayback(long bufferedDurationUs, boolean playing) {
    // playing true means resuming after a rebuffer. Both thresholds default to 5000 ms = 5,000,000
    // µs. A threshold of 0 or less starts playback immediately.
    long minBufferDurationUs = playing ? bufferForPlaybackAfterRebufferUs : bufferForPlaybackUs;
    return minBufferDurationUs <= 0 || bufferedDurationUs >= minBufferDurationUs;
  }

  @Override
  public boolean shouldContinueLoading(long bufferedDurationUs) {
    int bufferTimeState = getBufferState(bufferedDurationUs);
    boolean targetBufferSizeReached = allocator.getTotalBytesAllocated() >= targetBufferSize;
    // Below the minimum, loading always continues, and above the maximum it stops. In between,
    // loading continues only if it was already loading and the byte target is not reached. Once
    // stopped, it restarts only after the buffer drops under the minimum.
    isLoading = bufferTimeState == 2 || (bufferTimeState == 1
            && isLoading && !targetBufferSizeReached);
    Logger.logWarning("Buffer LoadControl : ", " " + bufferTimeState);
    Logger.logWarning("Buffer allocator : ", " " + allocator.getTotalBytesAllocated());
    Logger.logWarning("Buffer targetBufferSize : ", " " + targetBufferSize);
    Logger.logWarning("Buffer ---", "-----------");
    return isLoading;
  }

  private int getBufferState(long bufferedDurationUs) {
    // Exactly maxBufferUs or minBufferUs counts as the middle state 1.
    if (bufferedDurationUs > maxBufferUs) {
      return 0;
    }
    if (bufferedDurationUs < minBufferUs) {
      return 2;
    }
    return 1;
  }

  private void reset(boolean resetAllocator) {
    targetBufferSize = 0;
    isLoading = false;
    if (resetAllocator) {
      allocator.reset();
    }
  }
}
