/*
 * Builds one form for an ad event and hands it to AdManager.send, which posts it off the main
 * thread.
 */
package rm.com.android.sdk.data.actions.tracking;

import android.app.Activity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.util.AdManager;
import rm.com.android.sdk.util.EventType;
import rm.com.android.sdk.util.TM;
import rm.com.android.sdk.util.TMType;

/**
 * Reports an ad's events to the ad server, with the times that TM holds for its placement.
 */
public class EventTracker {

    public void track(Activity activity, Rm.AdUnit adUnit, String unitId, String adId, EventType type) {
        Map<String, String> params = new HashMap<String, String>();
        // Enum names become lower-case text, so IMPRESSION becomes impression. Locale.US keeps
        // that lowering the same under every device locale.
        params.put("type", type.name().toLowerCase(Locale.US));
        params.put("unit", adUnit.toCamelCase());
        params.put("placementId", unitId);
        params.put("adId", adId);
        // Each time that TM holds adds one field, named after its TMType in lower case, with the
        // number written as text.
        for (Map.Entry<TMType, Long> time : TM.get(adUnit, unitId).entrySet()) {
            params.put(time.getKey().name().toLowerCase(Locale.US), String.valueOf(time.getValue()));
        }
        AdManager.getInstance().send("/event", params);
    }
}
