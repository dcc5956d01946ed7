/*
 * Stand-in for the ADTECH mobile SDK's ErrorCause: why an ad failed to load. The stand-in's
 * placeholder ads never fail, so it names no cause.
 */
package com.adtech.mobilesdk.publisher;

public enum ErrorCause {
}
