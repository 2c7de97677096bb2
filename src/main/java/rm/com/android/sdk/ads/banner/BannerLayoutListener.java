package rm.com.android.sdk.ads.banner;

import android.view.ViewTreeObserver;
import android.webkit.WebView;

import rm.com.android.sdk.ads.web.HtmlBuilder;

class BannerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final RMBannerView bannerView;
    final boolean webContent;

    BannerLayoutListener(final RMBannerView rmBannerView, final boolean isWebContent) {
        bannerView = rmBannerView;
        webContent = isWebContent;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first, so this runs at most once per ad view. If the view isn't shown yet, later
        // layouts won't try again.
        bannerView.adView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        if (bannerView.adView.isShown()) {
            if (!bannerView.displayed) {
                // Web content counts as displayed once its HTML is loaded. Impressions are tracked
                // here only for images.
                if (webContent) {
                    if (bannerView.adView instanceof WebView) {
                        String html;
                        html = HtmlBuilder.build(bannerView.adContent, "https://s3.amazonaws.com/test-localhost2/mraid.js");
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
