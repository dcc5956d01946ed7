package fr.synonia.nrj.timer;

import com.facebook.GraphRequest;

/**
 * Gives the callback of the Facebook like request: it logs the result.
 */
final class FacebookCallbackFactory {

    private FacebookCallbackFactory() {
    }

    static GraphRequest.Callback create() {
        return PlaybackController::onFacebookLikeCompleted;
    }
}
