/*
 * Handles a tap that dismisses the banner. The controller performs its click action and the ad is
 * cleared; a new banner is requested only when reload was set at construction.
 */
package rm.com.android.sdk.ads.banner;

import android.view.View;

class BannerCloseListener implements View.OnClickListener {

    final RMBannerView bannerView;
    final boolean reload;

    BannerCloseListener(final RMBannerView rmBannerView, final boolean reloadBanner) {
        bannerView = rmBannerView;
        reload = reloadBanner;
    }

    @Override
    public void onClick(final View v) {
        bannerView.controller.handleClick();
        bannerView.release();
        if (reload) {
            bannerView.controller.loadBanner(bannerView);
        }
    }
}
