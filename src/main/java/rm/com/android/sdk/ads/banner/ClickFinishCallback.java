/*
 * When a performed click finishes, asks the controller to finish its activity, which happens only
 * if that activity is an RmInterstitial.
 */
package rm.com.android.sdk.ads.banner;

import rm.com.android.sdk.data.actions.click.callback.FinishCallback;

class ClickFinishCallback implements FinishCallback {

    final BannerController controller;

    ClickFinishCallback(final BannerController bannerController) {
        controller = bannerController;
    }

    @Override
    public void onFinish() {
        controller.closeActivity();
    }
}
