/*
 * Shared callback for the pending result of RemoteMediaPlayer.load in CastManager.loadMedia. It
 * checks the status but acts on neither success nor failure, so load outcomes are not reported
 * anywhere.
 */
package fr.synonia.nrj.cast;

import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.ResultCallback;

final class MediaChannelResultCallback implements
        ResultCallback<RemoteMediaPlayer.MediaChannelResult> {

    private static final MediaChannelResultCallback INSTANCE = new MediaChannelResultCallback();

    private MediaChannelResultCallback() {
    }

    public static ResultCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onResult(RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
        if (mediaChannelResult.getStatus().isSuccess()) {
            // result is ignored
        }
    }
}
