package fr.synonia.nrj.timer;

import android.view.View;

/**
 * Gives the retry action of the snack bar shown when a dislike cannot be encoded: it dislikes again.
 */
final class DislikeEncodingRetryListener {

    private DislikeEncodingRetryListener() {
    }

    static View.OnClickListener create(PlaybackController controller) {
        return controller::retryDislike;
    }
}
