package fr.synonia.nrj.timer;

import android.view.View;

/**
 * Gives the retry action of the snack bar shown when a like request fails: it likes again.
 */
final class LikeRetryListener {

    private LikeRetryListener() {
    }

    static View.OnClickListener create(PlaybackController controller) {
        return controller::retryLike;
    }
}
