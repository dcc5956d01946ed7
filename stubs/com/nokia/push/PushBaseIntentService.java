/*
 * Stand-in for the Nokia X push library's PushBaseIntentService: turns the push intents the
 * system delivers into callbacks. A "com.nokia.pushnotifications.intent.REGISTRATION" intent
 * carries "registration_id", "unregistered" or "error"; a
 * "com.nokia.pushnotifications.intent.RECEIVE" intent is a message, or with "message_type"
 * "deleted_messages" the count "total_deleted" of messages dropped by the server.
 */
package com.nokia.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class PushBaseIntentService extends IntentService {

    private static final String ACTION_REGISTRATION = "com.nokia.pushnotifications.intent.REGISTRATION";
    private static final String ACTION_RECEIVE = "com.nokia.pushnotifications.intent.RECEIVE";

    protected PushBaseIntentService() {
        super("PushBaseIntentService");
    }

    protected abstract String[] getSenderIds(Context context);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onDeletedMessages(Context context, int total);

    protected abstract void onError(Context context, String errorId);

    /**
     * Subclasses call it for an error worth retrying: true asks for a retry. There is no push
     * server here to retry with, so the stand-in only answers.
     */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            if (intent.getStringExtra("error") != null) {
                onError(context, intent.getStringExtra("error"));
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered(context, intent.getStringExtra("unregistered"));
            } else {
                onRegistered(context, intent.getStringExtra("registration_id"));
            }
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                onDeletedMessages(context, Integer.parseInt(intent.getStringExtra("total_deleted")));
            } else {
                onMessage(context, intent);
            }
        }
    }
}
