/*
 * Holds a native ad's HTML next to the raw JSON it came from, plus the size the app asked for when
 * caching. A null width or height means the app gave none.
 */
package rm.com.android.sdk.data.model;

import org.json.JSONObject;

/**
 * A native ad: the HTML creative of a standard one, at the size it was cached for, or the whole
 * JSON object of a custom one, which the app draws itself.
 */
public class NativeModel extends AdModel {

    private final JSONObject json;
    private final String html;
    private final Integer width;
    private final Integer height;

    public NativeModel(JSONObject json, Integer width, Integer height) {
        super(json);
        // Kept whole so that getNativeAd can hand a custom ad's fields to the app unparsed.
        this.json = json;
        html = json.optString("html", null);
        this.width = width;
        this.height = height;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getHtml() {
        return html;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }
}
