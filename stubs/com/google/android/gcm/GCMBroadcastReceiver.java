/*
 * Stand-in for the legacy GCM client library's GCMBroadcastReceiver: hands each GCM intent the
 * system delivers to the intent service that the subclass names.
 */
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

    protected abstract String getGCMIntentServiceClassName(Context context);

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.setClassName(context, getGCMIntentServiceClassName(context));
        context.startService(intent);
        setResult(Activity.RESULT_OK, null, null);
    }
}
