/*
 * Reacts to push provider events: it turns incoming messages into a system notification and ties
 * each registration to the CAM backend through CamClient. On a new registration id it registers
 * the device with CAM. Only if CAM accepts does it store the id in Settings2, as both the
 * registration id and the push token. If CAM refuses, it unregisters from the provider.
 * Unregistration tells CAM and clears the stored id. The CAM push type and the sender id both
 * follow the provider type reported by PushProvider, the same type PushHelper checks.
 */
package fr.synonia.nrj.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.crashlytics.android.Crashlytics;

import fr.synonia.nrj.push.PushProvider.PushProviderType;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

import redshift.cam.CamClient;
import redshift.cam.CamClient.CamAction;
import redshift.cam.DeviceIdProvider;

public class PushNotificationHandler {
	/**
	 * Supplied by the caller, so each user of this handler logs under its own tag.
	 */
	private final String logTag;

	public PushNotificationHandler(String logTag) {
		this.logTag = logTag;

		Logger.logTrace(this.logTag, "PUSH_NOTIFICATION Service created.");
	}

	/**
	 * One sender id wrapped in an array; it is "ERROR" when PushHelper finds no match.
	 */
	public String[] getSenderIds(Context context) {
		return new String[] { PushHelper.getSenderId(context) };
	}

	private void sendNotification(Bundle bundle, final Context context, boolean isSoundNotifActive, boolean isVibrationActive, boolean isLightEnable) {
		String message = bundle.getString("message");
		String button = bundle.getString("button");
		String alarmeId = bundle.getString("alarme");

		Logger.logVerbose(logTag, "PUSH_NOTIFICATION sendNotification(" + message + ", " + button + ")");

		NotificationCompat.Builder notBuilder=new NotificationCompat.Builder(context);
		notBuilder.setColor(ContextCompat.getColor(context,R.color.primary));
		notBuilder.setSmallIcon(R.drawable.ic_small_notification);
		notBuilder.setTicker(message);
		notBuilder.setWhen(System.currentTimeMillis());

		// Vibration and lights always use the system defaults; only the sound depends on the
		// "alarme" extra.
		int pushNotifDef = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		if (alarmeId != null) {
			// The "alarme" value is taken as the name of a raw resource in this package;
			// getIdentifier returns 0 when no such resource exists, and then the default sound is
			// used.
			int alarmeCode = context.getResources().getIdentifier(alarmeId, "raw", context.getPackageName());
			if (alarmeCode == 0) {
				pushNotifDef |= Notification.DEFAULT_SOUND;
			} else {
				// A found resource is played through an android.resource URI built from the
				// package name and the numeric resource id.
				notBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + alarmeCode));
			}
		} else {
			pushNotifDef |= Notification.DEFAULT_SOUND;
		}

		notBuilder.setDefaults(pushNotifDef);
		notBuilder.setAutoCancel(true);
		notBuilder.setContentTitle(context.getString(R.string.app_name));
		notBuilder.setContentText(message);

		String packageName = context.getPackageName();
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		launchIntent.putExtra("notificationMessage", message);
		launchIntent.putExtra("notificationButton", button);
		// The whole push bundle is copied too, so the launched activity sees every extra from the
		// message as well as the two renamed keys.
		launchIntent.putExtras(bundle);

		// FLAG_ONE_SHOT lets this content intent be sent only once; FLAG_UPDATE_CURRENT gives it this message's extras.
		notBuilder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The same notification id is used every time, so a new push replaces the previous one
		// still shown instead of adding another.
		notificationManager.notify(R.string.push_notif, notBuilder.build());
	}

	/**
	 * Returns whether CAM accepted the request; the two provider branches differ only in the
	 * CamPushType sent.
	 */
	private boolean registerWithCam(Context context, String registration_Id, CamAction action, String deviceId) {
		boolean result=false;

		PushProviderType type = PushProvider.getProvider(context).getType();
		if (type == PushProviderType.GCM) {
			String appName = context.getPackageName();
			// The CAM application id and key are looked up by resource name at run time; if a
			// resource is missing, getIdentifier gives 0 and the resource read throws.
			int camIdApp = context.getResources().getInteger(context.getResources().getIdentifier("cam_application_id", "integer", context.getPackageName()));
			String camAppKey = context.getResources().getString(context.getResources().getIdentifier("cam_application_key", "string", context.getPackageName()));
			
			Logger.logInfo(logTag, "PUSH_NOTIFICATION - CamRegisterForNotification() - GCM");
			Logger.logInfo(logTag, "PUSH_NOTIFICATION   - registrationId: " + registration_Id);
			Logger.logInfo(logTag, "PUSH_NOTIFICATION   - type: " + action);
			Logger.logInfo(logTag, "PUSH_NOTIFICATION   - idPhone: " + deviceId);
			Logger.logInfo(logTag, "PUSH_NOTIFICATION   - idApp: " + camIdApp);
			result = CamClient.register(CamClient.CamPushType.GCM,
					registration_Id,//registrationId
					action,//type
					deviceId,//idPhone
					camIdApp,//idApp
					appName,//appName
					camAppKey//appKey
					);
			Logger.logInfo(logTag, "PUSH_NOTIFICATION   -> result : " + result);
		} 
		else if (type == PushProviderType.NokiaPushNotifications) {
			String appName = context.getPackageName();
			
			int camIdApp = context.getResources().getInteger(context.getResources().getIdentifier("cam_application_id", "integer", context.getPackageName()));
			String camAppKey = context.getResources().getString(context.getResources().getIdentifier("cam_application_key", "string", context.getPackageName()));
			
			Logger.logInfo(logTag, "PUSH_NOTIFICATION - CamRegisterForNotification() - NokiaPush");
			Logger.logInfo(logTag, "PUSH_NOTIFICATION   - registrationId: " + registration_Id);
			Logger.logInfo(logTag, "PUSH_NOTIFICATION   - type: " + action);
			Logger.logInfo(logTag, "PUSH_NOTIFICATION   - idPhone: " + deviceId);
			Logger.logInfo(logTag, "PUSH_NOTIFICATION   - idApp: " + camIdApp);
			result = CamClient.register(CamClient.CamPushType.NokiaPushNotifications,
					registration_Id,//registrationId
					action,//type
					deviceId,//idPhone
					camIdApp,//idApp
					appName,//appName
					camAppKey//appKey
					);
			Logger.logInfo(logTag, "PUSH_NOTIFICATION   -> result : " + result);
		}
		else {
			result=false;
			Logger.logWarning(logTag, "PUSH_NOTIFICATION Error !");
		}

		return result;
	}

	public void onRegistered(Context context, String registration_Id) {
		Logger.logTrace(logTag, "PUSH_NOTIFICATION onRegistered(Context, registrationId: " + registration_Id + ")");

		// The device id goes to CAM alongside the provider token.
		String deviceId = DeviceIdProvider.getDeviceId(context);

		// Now that we have an Id, lets register with cam.
		boolean camRegResult = registerWithCam(context, registration_Id, CamClient.CamAction.REGISTER, deviceId);

		// A successfull CAM registration means success.
		if (camRegResult) {
			// Save the current registration status.
			Settings2.getInstance(context).setRegistrationId(registration_Id);
			
			Logger.logVerbose("Registration", "success " + registration_Id);
			Settings2.getInstance(context).setPushToken(registration_Id);
			Logger.logVerbose(logTag, "PUSH_NOTIFICATION Registration success with token : " + registration_Id);
		} 
		else {
			Logger.logVerbose(logTag, "PUSH_NOTIFICATION Registration fail");
			// Unregister from the push provider.
			try {
				// Failures here are logged and swallowed, so a failed unregister leaves no id
				// stored and a later register tries again.
				PushProvider.getProvider(context).unregister();
			} catch (Exception e) {
				Logger.logDebug(logTag, "PUSH_NOTIFICATION onRegistered() - unable to unregister : " + e.getMessage());
			}
		}
	}

	/**
	 * The local registration id is cleared whatever CAM answers, so the next register registers
	 * again. The push token is cleared only when CAM confirms.
	 */
	public void onUnregistered(Context context, String registrationId) {
		Logger.logTrace(logTag, "PUSH_NOTIFICATION onUnregistered(Context, registrationId: " + registrationId + ")");

		String idPhone = DeviceIdProvider.getDeviceId(context);

		// Unregister with cam.
		boolean camUnregResult = registerWithCam(context, "", CamClient.CamAction.UNREGISTER, idPhone);

		Settings2.getInstance(context).setRegistrationId(null);

		if (camUnregResult) {
			Logger.logVerbose(logTag, "PUSH_NOTIFICATION Unregistration of cam with success");
			Settings2.getInstance(context).setPushToken("");
		} else {
			Logger.logVerbose(logTag, "PUSH_NOTIFICATION Unregistration of cam failed");
		}
	}

	/**
	 * A message with no extras, or missing either "message" or "button", shows nothing.
	 */
	public void onMessage(Context context, Intent intent) {
		Logger.logTrace(logTag, "PUSH_NOTIFICATION onMessage()");
		
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Logger.logTrace(logTag, "PUSH_NOTIFICATION   -> bundle: " + bundle);

			try {
				String message = bundle.getString("message");
				String button = bundle.getString("button");

				if (message == null || button == null) {
					return;
				}
			} catch (Exception e) {
				// A failure while reading the extras is reported to Crashlytics and the message is
				// dropped.
				Crashlytics.logException(e);
				return;
			}

			// All three flags are fixed to true before being passed on.
			boolean isSoundNotifActive = true;
			boolean isVibrationActive = true;
			boolean isLightEnable = true;
			
			sendNotification(bundle, context, isSoundNotifActive, isVibrationActive, isLightEnable);
		}
	}

	/**
	 * Deleted-message, recoverable-error and error events are only logged; none of them changes
	 * the stored registration.
	 */
	public void onDeletedMessages(Context context, int total) {
		Logger.logTrace(logTag, "PUSH_NOTIFICATION Received deleted messages notification");
	}

	public void onRecoverableError(Context context, String errorId) {
		Logger.logTrace(logTag, "PUSH_NOTIFICATION Received recoverable error: " + errorId);
	}

	public void onError(Context context, String errorId) {
		Logger.logWarning(logTag, "PUSH_NOTIFICATION Received error: " + errorId);
	}
}
