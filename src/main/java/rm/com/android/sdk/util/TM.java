/*
 * Keeps recorded times in one static map for the whole process. Both methods lock on the class, so
 * a record and a read of the same placement never overlap.
 */
package rm.com.android.sdk.util;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import rm.com.android.sdk.Rm;

/**
 * Keeps the times recorded for each ad unit and placement; EventTracker sends them with every
 * event of that placement.
 */
public class TM {

    private static final Map<String, Map<TMType, Long>> times = new HashMap<String, Map<TMType, Long>>();

    public static synchronized void record(Rm.AdUnit adUnit, String unitId, TMType type, long time) {
        // The key is the unit name, a slash and the placement id. Because of string concatenation,
        // a null id becomes the text "null".
        String key = adUnit.toCamelCase() + "/" + unitId;
        if (!times.containsKey(key)) {
            times.put(key, new EnumMap<TMType, Long>(TMType.class));
        }
        // Recording a type that is already present overwrites its earlier time.
        times.get(key).put(type, time);
    }

    /**
     * A copy of the times kept for the placement, empty when none is recorded.
     */
    public static synchronized Map<TMType, Long> get(Rm.AdUnit adUnit, String unitId) {
        Map<TMType, Long> recorded = times.get(adUnit.toCamelCase() + "/" + unitId);
        // Returning a new EnumMap means that neither a later record nor a caller's change affects
        // the other.
        return recorded == null ? new EnumMap<TMType, Long>(TMType.class) : new EnumMap<TMType, Long>(recorded);
    }
}
