/*
 * Adds a banner's creative to the common fields; either field may be null. The image URL is what
 * AdManager.download caches and what InterstitialController prefers to show.
 */
package rm.com.android.sdk.data.model;

import org.json.JSONObject;

/**
 * A banner's creative: an image URL or an HTML snippet.
 */
public class BannerModel extends AdModel {

    private final String imageUrl;
    private final String html;

    public BannerModel(JSONObject json) {
        super(json);
        imageUrl = json.optString("imageUrl", null);
        html = json.optString("html", null);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getHtml() {
        return html;
    }
}
