/*
 * Adapts the Nokia push library's intent-service callbacks to the shared PushNotificationHandler,
 * matching the GCM service one for one so both push channels reach the same handling code.
 */
package fr.synonia.nrj.push.nokia;

import android.content.Context;
import android.content.Intent;

import com.nokia.push.PushBaseIntentService;

import fr.synonia.nrj.push.PushNotificationHandler;

public class NokiaPushIntentService extends PushBaseIntentService {

    /**
     * Each service instance owns its handler, labelled with this class's name, which tells it
     * apart from the GCM one.
     */
    private PushNotificationHandler helper = new PushNotificationHandler("NokiaPushIntentService");

    @Override
    protected String[] getSenderIds(Context context) {
        return helper.getSenderIds(context);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        helper.onDeletedMessages(context, total);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        helper.onRecoverableError(context, errorId);
        // The handler is only notified; the retry answer returned to the library is the base
        // class's own.
        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        helper.onRegistered(context, regId);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        helper.onUnregistered(context, regId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        helper.onMessage(context, intent);
    }

    @Override
    public void onError(Context context, String errorId) {
        helper.onError(context, errorId);
    }
}
