package fr.synonia.nrj.timer;

import com.facebook.GraphRequest;

/**
 * Gives the callback of the Facebook dislike request: it logs the result.
 */
final class DislikeGraphCallbackFactory {

    private DislikeGraphCallbackFactory() {
    }

    static GraphRequest.Callback create() {
        return PlaybackController::onFacebookDislikeCompleted;
    }
}
