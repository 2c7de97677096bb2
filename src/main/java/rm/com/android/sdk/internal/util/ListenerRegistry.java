/*
 * A process-wide map from placement id to the listener of the latest show request for it.
 * AdManager.showAd registers the listener before starting the activity, so it is already present
 * when that screen runs.
 */
package rm.com.android.sdk.internal.util;

import java.util.HashMap;
import java.util.Map;

import rm.com.android.sdk.RmListener;

/**
 * Hands a show listener from AdManager.showAd to the RmInterstitial it starts, by placement id.
 */
public class ListenerRegistry {

    private static ListenerRegistry instance;

    private final Map<String, RmListener> listeners = new HashMap<String, RmListener>();

    public static synchronized ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    public void register(String placementId, RmListener listener) {
        // A later register for the same placement replaces the earlier listener. Nothing in this
        // class removes an entry.
        listeners.put(placementId, listener);
    }

    public RmListener getListener(String placementId) {
        return listeners.get(placementId);
    }
}
