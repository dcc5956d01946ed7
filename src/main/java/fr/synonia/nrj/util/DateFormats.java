/*
 * Holds shared SimpleDateFormat instances for the date patterns used elsewhere, from full
 * timestamps with a zone offset to day-month labels. Each reads Locale.getDefault() once, when the
 * class is first loaded, so day and month names follow the locale at that moment rather than later
 * changes.
 */
package fr.synonia.nrj.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	public static SimpleDateFormat dateDashFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
	public static SimpleDateFormat dayMonthFormat = new SimpleDateFormat("EEEE dd MMMM", Locale.getDefault());
	public static SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
	public static SimpleDateFormat slashDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
	public static SimpleDateFormat scheduleFormat = new SimpleDateFormat("HH:dd:MM:yyyy | EEEE", Locale.getDefault());
}
