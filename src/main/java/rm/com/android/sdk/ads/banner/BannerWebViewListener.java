/*
 * Relays events from the banner's web view into the banner. A close clears the ad. An error goes
 * to the controller and is also sent as an error report. An ad click records a T7 timing mark,
 * then reuses the same listeners that native taps use.
 */
package rm.com.android.sdk.ads.banner;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ads.web.RmWebView;
import rm.com.android.sdk.util.TM;
import rm.com.android.sdk.util.TMType;
import rm.com.android.sdk.util.ErrorReporter;

class BannerWebViewListener implements RmWebView.Listener {

    final RMBannerView bannerView;
    final String unitId;

    BannerWebViewListener(final RMBannerView rmBannerView, final String id) {
        bannerView = rmBannerView;
        unitId = id;
    }

    @Override
    public void onClose() {
        bannerView.release();
    }

    @Override
    public void onError(Integer error, String description, String failingUrl) {
        bannerView.controller.onWebViewFailed(error, description, failingUrl);
        // The new Exception only supplies a stack trace for the report; nothing is thrown.
        new ErrorReporter.ErrorReportBuilder(new Exception())
                .setMessage("onrmWebViewFailed : " + error)
                .setAdUnit(Rm.AdUnit.BANNER)
                .setUrl(failingUrl)
                .build()
                .send();
    }

    @Override
    public void onAdClicked(String url, boolean dismiss, boolean reload) {
        TM.record(Rm.AdUnit.BANNER, unitId, TMType.T7, System.currentTimeMillis());
        // dismiss takes the close path, where reload decides whether a new banner follows.
        // Otherwise the click path tracks url and always reloads. Passing null works because
        // neither listener reads the view argument.
        if (dismiss) {
            bannerView.createCloseListener(reload).onClick(null);
        } else {
            bannerView.createClickListener(url).onClick(null);
        }
    }
}
