/*
 * Stand-in for the Nokia X push library's PushBroadcastReceiver: hands each push intent the
 * system delivers to the intent service that the subclass names.
 */
package com.nokia.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushBroadcastReceiver extends BroadcastReceiver {

    protected abstract String getPushIntentServiceClassName(Context context);

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.setClassName(context, getPushIntentServiceClassName(context));
        context.startService(intent);
        setResult(Activity.RESULT_OK, null, null);
    }
}
