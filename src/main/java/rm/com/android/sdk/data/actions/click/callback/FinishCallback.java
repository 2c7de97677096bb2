/*
 * Lets a click's caller act after the URL is opened, such as the interstitial closing itself on a
 * dismissing click.
 */
package rm.com.android.sdk.data.actions.click.callback;

/**
 * Called once a click action has opened its URL.
 */
public interface FinishCallback {
    void onFinish();
}
