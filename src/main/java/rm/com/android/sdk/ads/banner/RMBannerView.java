/*
 * Hosts one banner ad in a RelativeLayout and sizes it to the banner aspect ratio. initialize
 * resets the display state, computes adWidth and adHeight, then hands itself to the controller,
 * which calls back showBitmap or loadAd. Both build adView, center it at the computed size, add
 * it, and attach a layout listener that marks the ad displayed once it is shown. hide and release
 * detach adView, release also dropping it, while show reattaches a hidden one.
 */
package rm.com.android.sdk.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ads.web.RmWebView;

public class RMBannerView extends RelativeLayout {

    private Activity activity;
    private int adWidth;
    private int adHeight;
    private float screenWidth;
    private float screenHeight;

    /**
     * The single current ad child. BannerRemoveTask and BannerLayoutListener compare against it to
     * tell whether the ad was replaced.
     */
    View adView;
    private boolean loading;
    /**
     * HTML kept for BannerLayoutListener, which loads it only once the web view is first shown.
     */
    String adContent;
    private int orientation;
    /**
     * Set by BannerLayoutListener after the first shown layout, so impression and display are
     * reported once per initialize.
     */
    boolean displayed;
    BannerController controller;
    /**
     * Static, so every banner view shares one size, and each computeAdSize call rewrites it
     * through selectBannerSize.
     */
    private static float bannerWidth = 320, bannerHeight = 50;

    public RMBannerView(Activity context, BannerController bannerController) {
        super(context);
        activity = context;
        controller = bannerController;
    }

    private float getNavigationBarHeight(Context context) {

        Resources resources = context.getResources();
        // Returns 0 when the platform has no such dimen, so the tablet check then uses the screen
        // size alone.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    OnClickListener createClickListener(final String url) {
        return new BannerClickListener(this, url);
    }

    private void centerAdView() {
        LayoutParams params = new LayoutParams(adWidth, adHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0, 0, 0, 0);
        adView.setLayoutParams(params);
    }

    // Fits the banner aspect ratio into the space given by the layout params, the parent or the screen
    private void computeAdSize() {
        selectBannerSize();
        if (getLayoutParams() != null && getLayoutParams().width > 0 && getLayoutParams().height > 0) {
            float width = getLayoutParams().width;
            // Example with the 320x50 phone size and params of 640x120: height = 50*640/320 = 100,
            // which fits, giving 640x100. With params of 640x80 the height 100 is too tall, so it
            // becomes 80 and width = 320*80/50 = 512.
            float height = bannerHeight * width / bannerWidth;
            if (height > getLayoutParams().height) {
                height = getLayoutParams().height;
                width = bannerWidth * height / bannerHeight;
            }
            adWidth = (int) width;
            adHeight = (int) height;
        } else if (getParent() != null) {
            View parent = (View) getParent();
            if (parent.getHeight() > 0 && parent.getWidth() > 0) {
                float width = parent.getWidth();
                float height = bannerHeight * width / bannerWidth;
                if (height > parent.getHeight()) {
                    height = parent.getHeight();
                    width = bannerWidth * height / bannerHeight;
                }
                adWidth = (int) width;
                adHeight = (int) height;
            } else if (parent.getWidth() > 0) {
                float width = parent.getWidth();
                adHeight = (int) (bannerHeight * width / bannerWidth);
                adWidth = (int) width;
            } else if (parent.getHeight() > 0) {
                float height = parent.getHeight();
                adWidth = (int) (bannerWidth * height / bannerHeight);
                adHeight = (int) height;
            } else {
                // Parent not measured yet. The smaller screen side is used as the width, e.g. 1080
                // px gives 1080x168 on a phone.
                float min = Math.min(screenHeight, screenWidth);
                adWidth = (int) min;
                adHeight = (int) (min * bannerHeight / bannerWidth);
            }
        } else {
            float min = Math.min(screenHeight, screenWidth);
            adWidth = (int) min;
            adHeight = (int) (min * bannerHeight / bannerWidth);
        }
    }

    /**
     * The listener defers the impression, or for web content the actual HTML load, until the ad
     * view is first shown.
     */
    private void addLayoutListener(boolean webContent) {
        if (adView != null) {
            ViewTreeObserver viewTreeObserver = adView.getViewTreeObserver();
            if (viewTreeObserver != null) {
                viewTreeObserver.addOnGlobalLayoutListener(new BannerLayoutListener(this, webContent));
            }
        }
    }

    final OnClickListener createCloseListener(final boolean shouldReload) {
        return new BannerCloseListener(this, shouldReload);
    }

    private void selectBannerSize() {
        if (isTablet()) {
            bannerWidth = 728;
            bannerHeight = 90;
        } else {
            bannerWidth = 320;
            bannerHeight = 50;
        }
    }

    /**
     * removeAllViews detaches the view now. The posted task removes adView again from whatever
     * parent holds it on the main thread, unless show() has put a hidden ad back.
     */
    private void removeAdView(final boolean clearAd) {
        // removeAllViews detaches the view at once. The task is posted only when there is an ad to
        // clean up.
        removeAllViews();
        if (adView != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new BannerRemoveTask(this, clearAd));
        }
    }

    // Tablet when the smallest screen side plus the navigation bar reaches 600dp
    private boolean isTablet() {
        // Sets screenWidth and screenHeight as a side effect, which computeAdSize later uses in
        // its screen fallback.
        readScreenSize();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float dpHeight = screenHeight / metrics.density;
        float dpWidth = screenWidth / metrics.density;
        float minScreenDimension = Math.min(dpHeight, dpWidth);
        float navigationBarHeight = getNavigationBarHeight(activity) / metrics.density;
        // Example: 1080x1920 px at density 2 is 540 dp; a 96 px navigation bar adds 48 dp, giving
        // 588, which is below 600, so a phone.
        return (minScreenDimension + navigationBarHeight >= 600);
    }

    private void readScreenSize() {
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * The controller always passes true, so a tap on an image dismisses the ad and loads another.
     */
    public void showBitmap(Bitmap bitmap, boolean shouldReload) {
        adView = new ImageView(activity);
        ((ImageView) adView).setImageBitmap(bitmap);
        // centerAdView relies on adWidth and adHeight already set by computeAdSize in initialize.
        centerAdView();
        adView.setOnClickListener(createCloseListener(shouldReload));
        addView(adView);
        addLayoutListener(false);
    }

    public void loadAd(String webViewContent, String adUnitId, boolean applicationOnBackground) {
        adContent = webViewContent;
        adView = new RmWebView(activity, this, Rm.AdUnit.BANNER, adUnitId, applicationOnBackground, new BannerWebViewListener(this, adUnitId));
        centerAdView();
        // Only the web path sets gravity and clears padding on the container.
        setGravity(RelativeLayout.CENTER_IN_PARENT);
        setPadding(0, 0, 0, 0);
        addView(adView);
        addLayoutListener(true);
    }

	public void initialize(boolean applicationOnBackground) {
		displayed = false;
		loading = false;

		// Sizing must precede showBanner, because the controller calls back showBitmap or loadAd,
		// which size the new view from these fields.
		computeAdSize();
		setBackgroundColor(Color.TRANSPARENT);
		controller.showBanner(this, applicationOnBackground);
		orientation = getResources().getConfiguration().orientation;
	}

    /**
     * Keeps adView, so show can put the same ad back later.
     */
    public void hide() {
        removeAdView(false);
    }

    public void release() {
        removeAdView(true);
    }

    /**
     * Clears any other children first, so the banner again holds only the current ad.
     */
    public void show() {
        if (adView != null) {
            removeAllViews();
            addView(adView);
        }
    }
}
