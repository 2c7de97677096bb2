/*
 * EnumMap iterates in declared order, so any copy that TM returns lists T5, then T6, then T7.
 */
package rm.com.android.sdk.util;

/**
 * The moments that TM records for an ad: T5 and T6 when it is displayed, T7 when its page is
 * clicked.
 */
public enum TMType {
    T5,
    T6,
    T7
}
