package rm.com.android.sdk.ads.banner;

import android.view.ViewGroup;

class BannerRemoveTask implements Runnable {

    final RMBannerView bannerView;
    final boolean clearAd;

    BannerRemoveTask(final RMBannerView rmBannerView, final boolean clear) {
        bannerView = rmBannerView;
        clearAd = clear;
    }

    @Override
    public void run() {
        // Runs on the main thread after removeAllViews and detaches the ad from any parent it has
        // by then, except a hidden ad that show() has put back in the banner.
        if (bannerView.adView != null) {
            final ViewGroup viewGroup = (ViewGroup) bannerView.adView.getParent();
            if (viewGroup != null && (clearAd || viewGroup != bannerView)) {
                viewGroup.removeView(bannerView.adView);
            }
        }
        // Only release clears the reference. Hide keeps it so show() can add it back.
        if (clearAd) {
            bannerView.adView = null;
        }
    }
}
