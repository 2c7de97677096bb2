/*
 * Drives one banner ad unit. It fetches the cached model for its unit id, chooses whether the view
 * shows an image or HTML, and reports displays, clicks and failures to the optional listener.
 * RMBannerView.initialize calls showBanner, which stores the view and the model. trackImpression,
 * trackClick and handleClick then read that stored model, so they need an earlier showBanner that
 * found one. loadBanner caches a fresh ad, and BannerReloadListener re-initializes the view, which
 * starts the cycle again.
 */
package rm.com.android.sdk.ads.banner;

import android.app.Activity;
import android.graphics.Bitmap;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmInterstitial;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.base.BaseAd;
import rm.com.android.sdk.data.actions.click.ClickHandler;
import rm.com.android.sdk.data.actions.tracking.EventTracker;
import rm.com.android.sdk.data.model.BannerModel;
import rm.com.android.sdk.util.AdManager;
import rm.com.android.sdk.util.EventType;
import rm.com.android.sdk.util.TM;
import rm.com.android.sdk.util.TMType;

public class BannerController extends BaseAd {

    private final String modelError = "Couldn't retrieve Banner Model";
    private final String noCreativeError = "No Banner creative found";
    private final String imageError = "Couldn't find Banner image";
    private final String webviewError = "Error while opening Banner Ad on Webview";
    /**
     * Package-private so BannerReloadListener can report it in place of the cache error it
     * receives.
     */
    final String reloadError = "Failed to reload RMBanner after click";
    private Activity activity;
    private RmListener.Get listener;
    private String unitId;
    private BannerModel model;
    private RMBannerView bannerView;


    public BannerController(final Activity activityContext, final String id, final RmListener.Get rmListener) {
        activity = activityContext;
        unitId = id;
        listener = rmListener;
    }


    /**
     * Every failure path goes through here, so a null listener turns failures into no-ops.
     */
    void notifyFailed(final String errorMsg) {
        if (listener != null) {
            listener.onRmAdFailed(errorMsg);
        }
    }


    /**
     * Returns true when an error was found, and reports it as it does. A null model is checked
     * first, so hasNoCreative never dereferences null.
     */
    private boolean checkModel() {
        boolean errorFound = false;
        if (model == null) {
            errorFound = true;
            notifyFailed(modelError);
        } else if (hasNoCreative()) {
            errorFound = true;
            notifyFailed(noCreativeError);
        }
        return errorFound;
    }

    /**
     * A model counts as usable when it has either an image URL or HTML.
     */
    private boolean hasNoCreative() {
        return model.getImageUrl() == null &&
                model.getHtml() == null;
    }


    /**
     * Reached from BannerLayoutListener only for image ads, on their first shown layout. T5 and T6
     * each read the clock separately, so they can differ by a millisecond.
     */
    public void trackImpression() {
        TM.record(Rm.AdUnit.BANNER, unitId, TMType.T5, System.currentTimeMillis());
        TM.record(Rm.AdUnit.BANNER, unitId, TMType.T6, System.currentTimeMillis());
        new EventTracker().track(
                activity,
                Rm.AdUnit.BANNER,
                unitId,
                model.getAdId(),
                EventType.IMPRESSION
        );
    }

    public void onWebViewFailed(final int error, final String description, final String failingUrl) {
        notifyFailed(webviewError);
    }

    /**
     * Called through BannerClickListener with the URL from the web view. The event is tracked and
     * the listener told before the URL is opened. The opener gets a DismissFinishCallback, which
     * may finish an interstitial host.
     */
    public void trackClick(String url) {
        new EventTracker().track(
                activity,
                Rm.AdUnit.BANNER,
                unitId,
                model.getAdId(),
                EventType.CLICK
        );
        if (listener != null) {
            listener.onRmAdClicked();
        }
        final ClickHandler browserOpener = new ClickHandler(activity, model.getClickUrl());
        browserOpener.openUrl(activity, url, unitId, new DismissFinishCallback(this), Rm.AdUnit.BANNER, model.getAdId());
    }

    /**
     * Does not show anything itself. Once the ad is cached, BannerReloadListener calls
     * bannerView.initialize, which returns here through showBanner.
     */
    public void loadBanner(final RMBannerView bannerView) {
        AdManager.getInstance().cacheAd(Rm.AdUnit.BANNER, unitId, new BannerReloadListener(this, bannerView));
    }

    /**
     * When the model has both an image and HTML, the image is used. A failed bitmap load is
     * reported, and the view stays empty. A tap on the image always loads the next banner.
     */
    public void showBanner(RMBannerView rmBannerView, boolean background) {
        bannerView = rmBannerView;
        model = (BannerModel) getModel(Rm.AdUnit.BANNER, unitId);
        if (!checkModel()) {
            if (model.getImageUrl() != null) {
                Bitmap bitmap = loadBitmap(activity, model.getImageUrl());
                if (bitmap != null) {
                    bannerView.showBitmap(bitmap, true);
                } else {
                    notifyFailed(imageError);
                }
            } else if (model.getHtml() != null) {
                bannerView.loadAd(model.getHtml(), unitId, background);
            }
        }
    }

    public void notifyDisplayed() {
        if (listener != null) {
            listener.onRmAdDisplayed();
        }
    }

    /**
     * Only an RmInterstitial host is finished. A banner inside an ordinary activity leaves it
     * open.
     */
    public void closeActivity() {
        if (activity instanceof RmInterstitial) {
            activity.finish();
        }
    }

    /**
     * Used by dismiss taps, which have no URL of their own. The model's click URL drives
     * performClick, and ClickFinishCallback may finish an interstitial host afterwards.
     */
    public void handleClick() {
        final ClickHandler clickHandler = new ClickHandler(activity, model.getClickUrl());
        clickHandler.performClick(Rm.AdUnit.BANNER, unitId, model.getAdId(), new ClickFinishCallback(this));
        if (listener != null) {
            listener.onRmAdClicked();
        }
    }
}
