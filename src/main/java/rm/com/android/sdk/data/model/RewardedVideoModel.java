/*
 * Adds the video URL. AdManager.download saves it as a file, and InterstitialController plays from
 * that file.
 */
package rm.com.android.sdk.data.model;

import org.json.JSONObject;

/**
 * A rewarded video: the URL of the video file, which caching downloads.
 */
public class RewardedVideoModel extends AdModel {

    private final String videoUrl;

    public RewardedVideoModel(JSONObject json) {
        super(json);
        videoUrl = json.optString("videoUrl", null);
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
