package fr.synonia.nrj.util;

import android.content.Context;
import android.os.Process;

/**
 * Decides which apps may browse the player service's media: the app itself and the system.
 */
public class PackageValidator {

    public PackageValidator(Context context) {
    }

    public boolean isCallerAllowed(Context context, String callingPackage, int callingUid) {
        return callingUid == Process.myUid() || callingUid == Process.SYSTEM_UID;
    }
}
