/*
 * Keeps a banner view cycling on the main thread. start registers for attach events and posts the
 * first run, and each run reloads the banner and posts the next run 30 seconds later. The chain
 * stops for good when a run finds adView null, or when the view is detached, which drops the
 * pending run.
 */
package rm.com.android.sdk.ads.banner;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Loads a new banner into the same view every REFRESH_INTERVAL_MS, until the view is released or
 * leaves its window.
 */
public class BannerRefreshTask implements Runnable, View.OnAttachStateChangeListener {

    public static final long REFRESH_INTERVAL_MS = 30000;

    final RMBannerView bannerView;
    /**
     * Bound to the main looper, so run, which changes the view, always executes on the UI thread
     * whichever thread called start.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    public BannerRefreshTask(final RMBannerView rmBannerView) {
        bannerView = rmBannerView;
    }

    /**
     * Each call adds one listener registration and one posting chain, so it is called once per
     * view.
     */
    public void start() {
        bannerView.addOnAttachStateChangeListener(this);
        handler.postDelayed(this, REFRESH_INTERVAL_MS);
    }

    @Override
    public void run() {
        // release() clears adView, and a released banner loads no more. The shown ad is taken
        // off so that the next one takes its place rather than covering it.
        if (bannerView.adView != null) {
            bannerView.removeAllViews();
            bannerView.controller.loadBanner(bannerView);
            handler.postDelayed(this, REFRESH_INTERVAL_MS);
        }
    }

    /**
     * Required by the listener interface. Attaching posts nothing, so after a detach the refresh
     * stays stopped.
     */
    @Override
    public void onViewAttachedToWindow(final View v) {
    }

    @Override
    public void onViewDetachedFromWindow(final View v) {
        handler.removeCallbacks(this);
    }
}
