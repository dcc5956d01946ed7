/*
 * Static logging entry points that take a tag and a message, plus an error variant that also takes
 * a Throwable; every method body is empty, so calls produce no output.
 */
package fr.synonia.nrj.util;

public class Logger
{


    public static void logVerbose(String TAG, String message)
    {
    }

    public static void logDebug(String TAG, String message)
    {
    }

    public static void logInfo(String TAG, String message)
    {
    }

    public static void logWarning(String TAG, String message)
    {
    }

    public static void logError(String TAG, String message, Throwable tx)
    {
    }

    public static void logTrace(String TAG, String string)
    {
    }
}
