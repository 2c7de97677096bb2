/*
 * Parsed the same way as a banner. Its own type lets AdManager keep a second one and lets
 * InterstitialController pick it.
 */
package rm.com.android.sdk.data.model;

import org.json.JSONObject;

/**
 * An interstitial's creative, an image URL or an HTML snippet as for a banner, shown full screen.
 */
public class InterstitialModel extends BannerModel {

    public InterstitialModel(JSONObject json) {
        super(json);
    }
}
