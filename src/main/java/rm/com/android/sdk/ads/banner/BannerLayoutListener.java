package rm.com.android.sdk.ads.banner;

import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import rm.com.android.sdk.ads.web.HtmlBuilder;

class BannerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final RMBannerView bannerView;
    final boolean webContent;
    final View adView;

    BannerLayoutListener(final RMBannerView rmBannerView, final boolean isWebContent) {
        bannerView = rmBannerView;
        webContent = isWebContent;
        adView = rmBannerView.adView;
    }

    @Override
    public void onGlobalLayout() {
        // Waits while its ad view is still the banner's but not shown, e.g. in a hidden container.
        // It is removed once the view is shown, replaced or released, so it runs at most once.
        if (adView == bannerView.adView && !adView.isShown()) {
            return;
        }
        bannerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        if (adView == bannerView.adView) {
            if (!bannerView.displayed) {
                // Web content counts as displayed once its HTML is loaded. Impressions are tracked
                // here only for images.
                if (webContent) {
                    if (bannerView.adView instanceof WebView) {
                        String html = HtmlBuilder.build(bannerView.adContent, "https://s3.amazonaws.com/test-localhost2/mraid.js");
                        ((WebView) bannerView.adView).loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    }
                } else {
                    bannerView.controller.trackImpression();
                }
                // Set before notifying, so display is reported once until initialize resets the
                // flag.
                bannerView.displayed = true;
                bannerView.controller.notifyDisplayed();
            }
        }
    }
}
