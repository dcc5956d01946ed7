package fr.synonia.nrj.util;

import android.content.Context;
import android.os.Process;

import java.util.Arrays;
import java.util.List;

import fr.redshift.nrjmaurice.R;

/**
 * Decides which apps may browse the player service's media: the app itself, the system, and the
 * trusted media browsers of R.array.media_browser_callers (car, assistant) when the calling uid
 * owns the package it names.
 */
public class PackageValidator {

    private final List<String> trustedPackages;

    public PackageValidator(Context context) {
        trustedPackages = Arrays.asList(context.getResources().getStringArray(R.array.media_browser_callers));
    }

    public boolean isCallerAllowed(Context context, String callingPackage, int callingUid) {
        if (callingUid == Process.myUid() || callingUid == Process.SYSTEM_UID) {
            return true;
        }
        String[] packages = context.getPackageManager().getPackagesForUid(callingUid);
        return trustedPackages.contains(callingPackage) && packages != null
                && Arrays.asList(packages).contains(callingPackage);
    }
}
