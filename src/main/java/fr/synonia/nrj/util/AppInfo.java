/*
 * Builds the user-agent string: an app label, "_Android_", the upper-cased url_path_lang string
 * resource and a fixed suffix; getAppName picks the label by substring checks on a fixed literal.
 */
package fr.synonia.nrj.util;

import fr.synonia.nrj.BaseApplication;
import fr.redshift.nrjmaurice.R;

import java.text.Normalizer;

public final class AppInfo {
    public static String getUserAgent() {
        return getAppName() + "_Android_"+ BaseApplication.getAppContext().getString(R.string.url_path_lang).toUpperCase() + "_4.4.8";
    }

    private static String getAppName() {
        if ("nrjmaurice".contains("nrj")) {
            return "NRJ";
        } else if ("nrjmaurice".contains("rire")) {
            return "RIRE";
        } else if ("nrjmaurice".contains("nostalgie")) {
            return "NOSTA";
        } else if ("nrjmaurice".contains("cheriefm")) {
            return "CFM";
        } else {
            // Strips accents from the app_name resource by NFD decomposition, which splits letters
            // from their combining marks, and then deletes those marks.
            return Normalizer.normalize(BaseApplication.getAppContext().getString(R.string.app_name), Normalizer.Form.NFD).replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
        }
    }
}
