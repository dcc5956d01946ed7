/*
 * Shared callback for the status of messages sent on the metadata channel. It receives the status
 * but does nothing with it, whether the send succeeded or not.
 */
package fr.synonia.nrj.cast;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

final class StatusResultCallback implements
        ResultCallback<Status> {

    private static final StatusResultCallback INSTANCE = new StatusResultCallback();

    private StatusResultCallback() {
    }

    public static ResultCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onResult(Status status) {
        if (!status.isSuccess()) {
            //Do nothing
        }
    }
}
