/*
 * Decides whether push notifications can be used and starts registration with the current push
 * provider. Push counts as available only when PushProvider reports the GCM or Nokia type, and
 * register checks this before doing anything else. It then asks the provider to register with a
 * sender id unless both the provider and the local settings already hold a registration id.
 * isRegistered reads the id that PushNotificationHandler stores in Settings2 once CAM accepts a
 * registration. getSenderId picks the sender id from the provider type and the lower-cased
 * application package name.
 */
package fr.synonia.nrj.push;

import android.content.Context;

import fr.synonia.nrj.push.PushProvider.PushProviderType;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

public final class PushHelper {
	private static final String logTag = PushHelper.class.getName();

	/**
	 * Exception thrown when the notification system is unavailable on the device.
	 */
	public static class PushUnavailableException extends Exception {
		private int code;
		PushUnavailableException(String msg) {
			super(msg);
		}

		@Override
		public String toString() {
			return "NotificationsNotAvailable[" + code + "]";
		}

		private static final long serialVersionUID = 6786988808642753205L;
	}

	/**
	 * Return 'true' if notifications are available
	 */
	public static boolean isPushAvailable(Context context)
	{
		PushProviderType type = PushProvider.getProvider(context).getType();
		
		boolean result=true;

		if (type == PushProviderType.GCM) {
			Logger.logInfo(logTag, "PUSH_HELPER Notifications available - CGM");
		}
		else if (type == PushProviderType.NokiaPushNotifications) {
			Logger.logInfo(logTag, "PUSH_HELPER Notifications available - Nokia");
		}
		else {
			Logger.logVerbose(logTag, "PUSH_HELPER Notifications are unavailable");
			result=false;
		}

		return result;
	}

	public static void register(Context context) throws PushUnavailableException {
		Logger.logVerbose(logTag, "PUSH_HELPER register()");

		// Unsupported devices fail here, before the provider is asked for a token or a sender id.
		if(!isPushAvailable(context))
		{
			throw new PushUnavailableException("Current phone doesn't allow notifications");
		}

		// get registration token
		String registrationId = PushProvider.getProvider(context).getRegistrationId();

		//Check if the device is already registered.
		if (registrationId.equals("") || !isRegistered(context) ) {
			// Either check alone is enough to register again: a provider id with no id stored in
			// Settings2 still leads to a new registration.
			String senderId = PushHelper.getSenderId(context);

			// We register the user
			PushProvider.getProvider(context).register(senderId);
		} else {
			// Skips registration.
			Logger.logVerbose(logTag, "PUSH_HELPER register() -> Already registered");
		}
	}

	/**
	 * True once any registration id is stored, even an empty one; onUnregistered stores null,
	 * which makes this false again.
	 */
	public static boolean isRegistered(Context context) {
		Settings2 prefs = Settings2.getInstance(context);

		boolean result=(prefs.getRegistrationId() != null);
		Logger.logVerbose(logTag, "PUSH_HELPER isRegistered() : " + result);
		return result;
	}

	public static String getSenderId(Context context) {
		String defPackage = context.getApplicationInfo().packageName.toLowerCase();

		// Kept when no package rule matches, when the provider is neither GCM nor Nokia, and for
		// Nokia on tablets.
		String senderId = "ERROR";

		PushProviderType type = PushProvider.getProvider(context).getType();
		if (type == PushProviderType.GCM) {
			// The sender id depends on the running package.
			if (defPackage.contains("nrjantille")) {
			senderId = "GCM_SENDER_ID_1";
			}
			else if (defPackage.contains("de.radio.nrj")) {
			senderId = "GCM_SENDER_ID_2";
			}
			else if (defPackage.contains("nrjfinlande")) {
			senderId = "GCM_SENDER_ID_3";
			}
			else if (defPackage.contains("nrjautriche")) {
			senderId = "GCM_SENDER_ID_2";
			}
			else if (defPackage.contains("nrjlebanon")) {
			senderId = "GCM_SENDER_ID_4";
			}
			else if (defPackage.contains("nrjmaroc")) {
			senderId = "GCM_SENDER_ID_5";
			}
			else if (defPackage.contains("nrjreunion")) {
			senderId = "GCM_SENDER_ID_6";
			}
			else if (defPackage.contains("nrjmaurice")) {
			senderId = "GCM_SENDER_ID_7";
			}
			else if (defPackage.contains("nrj")) {
			senderId = "GCM_SENDER_ID_8";
			}
			else if (defPackage.contains("cheriefmreunion")) {
			senderId = "GCM_SENDER_ID_9";
			}
			else if (defPackage.contains("cheriefm")) {
			senderId = "GCM_SENDER_ID_10";
			}
			else if (defPackage.contains("nostalgieliban")) {
			senderId = "GCM_SENDER_ID_11";
			}
			else if (defPackage.contains("nostalgie")) {
			senderId = "GCM_SENDER_ID_12";
			}
			else if (defPackage.contains("rireetchansonsreunion")) {
			senderId = "GCM_SENDER_ID_13";
			}
			else if (defPackage.contains("rireetchansons")) {
			senderId = "GCM_SENDER_ID_14";
			}
		} 
		else if (type == PushProviderType.NokiaPushNotifications) {
			// Nokia sender ids are given only when the is_tablet resource is false for the running
			// configuration.
			boolean senderIdAvailability = ! context.getResources().getBoolean(R.bool.is_tablet); 
			if(senderIdAvailability)
			{
				// Here the plain "nrj" test comes first, so any package containing it takes this
				// id even if it also contains another name.
				if (defPackage.contains("nrj")) {
					senderId = "NOKIA_SENDER_ID_1";
				}
				else if (defPackage.contains("cheriefm")) {
					senderId = "NOKIA_SENDER_ID_2";
				}
				else if (defPackage.contains("nostalgie")) {
					senderId = "NOKIA_SENDER_ID_3";
				}
				else if (defPackage.contains("rireetchansons")) {
					senderId = "NOKIA_SENDER_ID_4";
				}
			} 
			else
			{
				Logger.logVerbose(logTag, "PUSH_HELPER getSenderId() : nokia push not implemented for tablet");
			}	
		}

		Logger.logVerbose(logTag, "PUSH_HELPER getSenderId() : " + senderId + ", defPackage(lowerCase): " + defPackage);

		return senderId;
	}
}
