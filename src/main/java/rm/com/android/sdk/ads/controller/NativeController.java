package rm.com.android.sdk.ads.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.web.HtmlBuilder;
import rm.com.android.sdk.ads.web.RmWebView;
import rm.com.android.sdk.data.actions.click.ClickHandler;
import rm.com.android.sdk.data.actions.tracking.EventTracker;
import rm.com.android.sdk.data.model.NativeModel;
import rm.com.android.sdk.util.EventType;

/**
 * Makes the view of a standard native ad: its HTML creative at the size it was cached for,
 * displayed once the app shows it.
 */
public class NativeController implements RmWebView.Listener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * The only failure message; it is sent for any load error of the page.
     */
    private final String webviewError = "Error while opening Native Ad on Webview";
    private Activity activity;
    private String placementId;
    private RmListener.Get listener;
    private NativeModel model;
    private RmWebView webView;

    public NativeController(Activity activityContext, String id, RmListener.Get rmListener, NativeModel nativeModel) {
        activity = activityContext;
        placementId = id;
        listener = rmListener;
        model = nativeModel;
    }

    public View createView() {
        webView = new RmWebView(activity, null, Rm.AdUnit.NATIVE, placementId, false, this);
        // A null width fills the parent and a null height wraps the content. Given values are used
        // as layout pixels, so a width of 300 and a height of 250 make a 300 by 250 pixel view.
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                model.getWidth() == null ? ViewGroup.LayoutParams.MATCH_PARENT : model.getWidth(),
                model.getHeight() == null ? ViewGroup.LayoutParams.WRAP_CONTENT : model.getHeight()));
        webView.loadDataWithBaseURL(null, HtmlBuilder.build(model.getHtml(), null), "text/html", "UTF-8", null);
        // Added once the view exists, and removed in onGlobalLayout so the impression fires only
        // once.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return webView;
    }

    /**
     * Reports the impression once, at the first layout that finds the view shown.
     */
    @Override
    public void onGlobalLayout() {
        // isShown stays false until the view is attached and it and all its ancestors are visible,
        // so layouts before the app places the view send nothing.
        if (webView.isShown()) {
            webView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            new EventTracker().track(activity, Rm.AdUnit.NATIVE, placementId, model.getAdId(), EventType.IMPRESSION);
            if (listener != null) {
                listener.onRmAdDisplayed();
            }
        }
    }

    @Override
    public void onClose() {
        // The view is only hidden; its parent still holds it.
        webView.setVisibility(View.GONE);
        if (listener != null) {
            listener.onRmAdDismissed();
        }
    }

    @Override
    public void onError(Integer error, String description, String failingUrl) {
        if (listener != null) {
            listener.onRmAdFailed(webviewError);
        }
    }

    @Override
    public void onAdClicked(String url, boolean dismiss, boolean reload) {
        if (listener != null) {
            listener.onRmAdClicked();
        }
        // No finish callback is passed, so a click leaves the ad in place whatever dismiss says.
        new ClickHandler(activity, url != null ? url : model.getClickUrl())
                .performClick(Rm.AdUnit.NATIVE, placementId, model.getAdId(), null);
    }
}
