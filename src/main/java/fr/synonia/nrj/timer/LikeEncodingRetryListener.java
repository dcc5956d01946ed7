package fr.synonia.nrj.timer;

import android.view.View;

/**
 * Gives the retry action of the snack bar shown when a like cannot be encoded: it likes again.
 */
final class LikeEncodingRetryListener {

    private LikeEncodingRetryListener() {
    }

    static View.OnClickListener create(PlaybackController controller) {
        return controller::retryLike;
    }
}
