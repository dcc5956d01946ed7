/*
 * Tells whether an app is installed by asking the PackageManager for its package info; the
 * argument is used as a package name, and a NameNotFoundException means false.
 */
package fr.synonia.nrj.util;

import android.content.pm.PackageManager;

import fr.synonia.nrj.BaseApplication;

public class PackageUtils {

    public static boolean isPackageInstalled(String url) {
        PackageManager pm = BaseApplication.getAppContext().getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(url, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

}
