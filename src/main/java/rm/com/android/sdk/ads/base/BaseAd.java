/*
 * Gives ad controllers two shared lookups: the model held in the AdManager singleton for a unit
 * and placement, and a bitmap fetched through a new ResourceDownloader bound to the activity.
 */
package rm.com.android.sdk.ads.base;

import android.app.Activity;
import android.graphics.Bitmap;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.data.model.AdModel;
import rm.com.android.sdk.download.ResourceDownloader;
import rm.com.android.sdk.util.AdManager;

/**
 * What every ad controller reads: the model that AdManager keeps and the images cached for it.
 */
public abstract class BaseAd {

    /**
     * Only reads, unlike AdManager.takeModel, so the ad stays kept after this call.
     */
    protected AdModel getModel(Rm.AdUnit adUnit, String unitId) {
        return AdManager.getInstance().getModel(adUnit, unitId);
    }

    protected Bitmap loadBitmap(Activity activity, String url) {
        return new ResourceDownloader(activity).getBitmap(url);
    }
}
