/*
 * Points the Nokia push broadcast receiver at NokiaPushIntentService: the library asks which
 * intent service class to start, and this override logs that class's fully qualified name and
 * returns it.
 */
package fr.synonia.nrj.push;

import android.content.Context;

import com.nokia.push.PushBroadcastReceiver;

import fr.synonia.nrj.push.nokia.NokiaPushIntentService;
import fr.synonia.nrj.util.Logger;

public class NRJNokiaBroadcastReceiver extends PushBroadcastReceiver {
	private final String logTag = NRJNokiaBroadcastReceiver.class.getName();

	@Override
	protected String getPushIntentServiceClassName(Context context) {
		String result = NokiaPushIntentService.class.getName();
		Logger.logVerbose(logTag, "PUSH NOTIFICATION : getGCMIntentServiceClassName() -> return : " +result);
		return result;		
	}
}
