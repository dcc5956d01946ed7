/*
 * Points the GCM broadcast receiver at GCMPushIntentService: the library asks which intent service
 * class to start, and this override logs that class's fully qualified name and returns it.
 */
package fr.synonia.nrj.push;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

import fr.synonia.nrj.push.gcm.GCMPushIntentService;
import fr.synonia.nrj.util.Logger;

public class NRJGCMBroadcastReceiver extends GCMBroadcastReceiver {
	private final String logTag = NRJGCMBroadcastReceiver.class.getName();

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		String retour = GCMPushIntentService.class.getName();
		Logger.logVerbose(logTag, "PUSH NOTIFICATION : getGCMIntentServiceClassName() -> return : " +retour);
		return retour;		
	}
}
