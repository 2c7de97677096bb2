/*
 * Turns a click into an event and a browser visit. performClick reports the CLICK event through
 * EventTracker, then openUrl fires an ACTION_VIEW intent and, right after it, the optional
 * callback. The callback runs once startActivity returns, not when the browser closes.
 */
package rm.com.android.sdk.data.actions.click;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.data.actions.click.callback.FinishCallback;
import rm.com.android.sdk.data.actions.tracking.EventTracker;
import rm.com.android.sdk.util.EventType;

/**
 * Opens an ad's click URL in the browser.
 */
public class ClickHandler {

    private final Activity activity;
    private final String clickUrl;

    public ClickHandler(Activity activity, String clickUrl) {
        this.activity = activity;
        this.clickUrl = clickUrl;
    }

    /**
     * Sends the click event, then opens the click URL.
     */
    public void performClick(Rm.AdUnit adUnit, String unitId, String adId, FinishCallback callback) {
        new EventTracker().track(activity, adUnit, unitId, adId, EventType.CLICK);
        // Passing null as url makes openUrl fall back to the stored click URL.
        openUrl(activity, null, unitId, callback, adUnit, adId);
    }

    /**
     * Opens url, or the click URL when url is null; the click is tracked by the caller.
     */
    public void openUrl(Activity activity, String url, String unitId, FinishCallback callback, Rm.AdUnit adUnit, String adId) {
        // startActivity throws ActivityNotFoundException when no app handles the URL. In that case
        // the callback is not reached.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url != null ? url : clickUrl)));
        if (callback != null) {
            callback.onFinish();
        }
    }
}
