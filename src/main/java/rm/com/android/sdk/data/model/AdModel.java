/*
 * Reads the two fields that every server ad carries. The null default leaves a missing field null
 * rather than empty.
 */
package rm.com.android.sdk.data.model;

import org.json.JSONObject;

/**
 * What every ad in the server's answer has: its id and the URL a click opens. A link ad is no more
 * than this.
 */
public class AdModel {

    private final String adId;
    private final String clickUrl;

    public AdModel(JSONObject json) {
        adId = json.optString("adId", null);
        clickUrl = json.optString("clickUrl", null);
    }

    public String getAdId() {
        return adId;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
