package fr.synonia.nrj.timer;

import android.view.View;

/**
 * Gives the retry action of the snack bar shown when a dislike request fails: it dislikes again.
 */
final class DislikeRetryListener {

    private DislikeRetryListener() {
    }

    static View.OnClickListener create(PlaybackController controller) {
        return controller::retryDislike;
    }
}
