/*
 * Gives each HTML creative a web view with JavaScript on, whose page talks back only by
 * navigating. The WebViewClient turns every navigation into a call on the supplied Listener,
 * blocks the load and passes load errors through. The controllers implement Listener to close,
 * click or fail their ad.
 */
package rm.com.android.sdk.ads.web;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ads.banner.RMBannerView;

/**
 * The web view that shows an HTML creative. The page asks to close with the link rm://close, and
 * to click with rm://click?url=URL&dismiss=true|false&reload=true|false; any other link it follows
 * is a click on that URL.
 */
public class RmWebView extends WebView {

    public interface Listener {
        void onClose();

        void onError(Integer error, String description, String failingUrl);

        void onAdClicked(String url, boolean dismiss, boolean reload);
    }

    public RmWebView(Activity activity, RMBannerView bannerView, Rm.AdUnit adUnit, String adUnitId,
                     boolean applicationOnBackground, final Listener listener) {
        super(activity);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (!"rm".equals(uri.getScheme())) {
                    listener.onAdClicked(url, false, true);
                } else if ("close".equals(uri.getHost())) {
                    listener.onClose();
                } else if ("click".equals(uri.getHost())) {
                    // getBooleanQueryParameter reads "false" or "0" as false, any other value as
                    // true, and a missing value as false by the default given here. A missing url
                    // gives null, which the listeners replace with the model's click URL.
                    listener.onAdClicked(uri.getQueryParameter("url"),
                            uri.getBooleanQueryParameter("dismiss", false),
                            uri.getBooleanQueryParameter("reload", false));
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onError(errorCode, description, failingUrl);
            }
        });
    }
}
