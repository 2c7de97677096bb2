/*
 * A plain two-value enum with no fields or behaviour of its own.
 */
package rm.com.android.sdk.util;

/**
 * Events that EventTracker reports to the ad server.
 */
public enum EventType {
    IMPRESSION,
    CLICK
}
