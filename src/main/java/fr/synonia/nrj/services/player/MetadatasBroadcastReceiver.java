/*
 * Forwards every broadcast it receives to MetadatasService as a service start with the same
 * action; the service fetches only for its playlist start action.
 */
package fr.synonia.nrj.services.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.synonia.nrj.util.Logger;

public class MetadatasBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logInfo("METADATA", "onReceive " + intent.getAction());
        Intent startingIntent = new Intent(context, MetadatasService.class);
        startingIntent.setAction(intent.getAction());
        context.startService(startingIntent);
    }
}
