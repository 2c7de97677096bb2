/*
 * Receives the result of a reload started by loadBanner. A cached ad re-initializes the view with
 * the background flag set to true. A failure reports the controller's fixed reload message instead
 * of the error it was given.
 */
package rm.com.android.sdk.ads.banner;

import rm.com.android.sdk.RmListener;

class BannerReloadListener implements RmListener.Cache {

    final BannerController controller;
    final RMBannerView bannerView;

    BannerReloadListener(final BannerController bannerController, final RMBannerView rmBannerView) {
        controller = bannerController;
        bannerView = rmBannerView;
    }

    @Override
    public void onRmAdNotReceived(final String error) {
        controller.notifyFailed(controller.reloadError);
    }

    @Override
    public void onRmAdReceived() {
        bannerView.initialize(true);
    }
}
