/*
 * Given to openUrl by trackClick. Once the URL handling finishes, the controller finishes its
 * activity if that activity is an RmInterstitial.
 */
package rm.com.android.sdk.ads.banner;

import rm.com.android.sdk.data.actions.click.callback.FinishCallback;

class DismissFinishCallback implements FinishCallback {

    final BannerController controller;

    DismissFinishCallback(final BannerController bannerController) {
        controller = bannerController;
    }

    @Override
    public void onFinish() {
        controller.closeActivity();
    }
}
