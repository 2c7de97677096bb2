/*
 * Handles a tap that leads to a URL. It tracks the click and opens the URL, clears the current ad,
 * then always requests the next banner.
 */
package rm.com.android.sdk.ads.banner;

import android.view.View;

class BannerClickListener implements View.OnClickListener {

    final RMBannerView bannerView;
    final String url;
    BannerClickListener(final RMBannerView rmBannerView, final String clickUrl) {
        bannerView = rmBannerView;
        url = clickUrl;
    }

    @Override
    public void onClick(final View v) {
        bannerView.controller.trackClick(url);
        // release runs before loadBanner, so the old ad is cleared before the reload
        // re-initializes this same view.
        bannerView.release();
        bannerView.controller.loadBanner(bannerView);
    }
}
