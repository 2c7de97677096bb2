/*
 * Turns the ad kept for a placement into a full-screen view and drives its life on that screen.
 * createView takes the model out of AdManager and builds an image, web or video creative. It
 * stacks the creative under a close button in a black RelativeLayout, tracks the impression and
 * tells the listener. Later taps, page links, video completion, back presses and pauses arrive
 * through the listener callbacks and the public on* methods, which share the fields that
 * createView sets. Every path that ends the ad reports to the listener and finishes the activity.
 */
package rm.com.android.sdk.ads.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.base.BaseAd;
import rm.com.android.sdk.ads.web.HtmlBuilder;
import rm.com.android.sdk.ads.web.RmWebView;
import rm.com.android.sdk.data.actions.click.ClickHandler;
import rm.com.android.sdk.data.actions.click.callback.FinishCallback;
import rm.com.android.sdk.data.actions.tracking.EventTracker;
import rm.com.android.sdk.data.model.AdModel;
import rm.com.android.sdk.data.model.InterstitialModel;
import rm.com.android.sdk.data.model.RewardedVideoModel;
import rm.com.android.sdk.download.ResourceDownloader;
import rm.com.android.sdk.util.AdManager;
import rm.com.android.sdk.util.EventType;

/**
 * Builds RmInterstitial's full-screen view of a kept interstitial or rewarded video, and reports
 * what happens to it to the show listener.
 */
public class InterstitialController extends BaseAd implements RmWebView.Listener, MediaPlayer.OnCompletionListener {

    private final String modelError = "No ad loaded for this placement";
    private final String creativeError = "Couldn't show the ad's creative";
    private Activity activity;
    private String placementId;
    private RmListener.Show listener;
    private Rm.AdUnit adUnit;
    private AdModel model;
    private RelativeLayout root;
    private Button closeButton;
    private VideoView videoView;
    /**
     * Set only by onCompletion, and read by onBackPressed to let back close a video.
     */
    private boolean completed;

    public InterstitialController(Activity activityContext, String id, RmListener.Show rmListener, Rm.AdUnit unit) {
        activity = activityContext;
        placementId = id;
        listener = rmListener;
        adUnit = unit;
    }

    /**
     * Uses the kept ad up. Without one, or when its creative can't be shown, the failure is
     * reported, the activity finishes and null is returned.
     */
    public View createView() {
        // takeModel removes the ad, so a second createView for this placement finds nothing unless
        // a secondary interstitial has moved up. A model of any other type leaves creative null.
        model = AdManager.getInstance().takeModel(adUnit, placementId);
        View creative = null;
        if (model instanceof RewardedVideoModel) {
            creative = createVideo((RewardedVideoModel) model);
        } else if (model instanceof InterstitialModel) {
            creative = createCreative((InterstitialModel) model);
        }
        // Null here covers several cases: no model, a model of neither type, an image that did not
        // load, no creative at all, or a video with no saved file. The message tells only the
        // first case apart from the rest.
        if (creative == null) {
            if (listener != null) {
                listener.onRmAdFailed(model == null ? modelError : creativeError);
            }
            // The caller gets null back and the activity ends, so no empty screen stays up.
            activity.finish();
            return null;
        }
        root = new RelativeLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams creativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        creativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(creative, creativeParams);

        // A rewarded video can be closed once it has completed.
        closeButton = new Button(activity);
        closeButton.setText("Close");
        // videoView is set only by createVideo above, so only a video creative starts with the
        // button hidden. onCompletion shows it.
        closeButton.setVisibility(videoView == null ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed in the top-right corner. It is added after the creative, so RelativeLayout draws
        // it above the creative.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        root.addView(closeButton, closeParams);

        // Reached only on success, so a failed show sends no impression. model is non-null here,
        // because a null model leaves creative null.
        new EventTracker().track(activity, adUnit, placementId, model.getAdId(), EventType.IMPRESSION);
        if (listener != null) {
            listener.onRmAdDisplayed();
        }
        return root;
    }

    /**
     * The image when there is one, else the HTML page; a tap on the image is a dismissing click.
     */
    private View createCreative(InterstitialModel interstitial) {
        // An image URL wins even when HTML is also present.
        if (interstitial.getImageUrl() != null) {
            Bitmap bitmap = loadBitmap(activity, interstitial.getImageUrl());
            // A null bitmap fails the show instead of showing an empty image.
            if (bitmap == null) {
                return null;
            }
            ImageView image = new ImageView(activity);
            image.setImageBitmap(bitmap);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null url makes onAdClicked open the model's click URL. dismiss true closes
                    // the ad once the URL has been opened.
                    onAdClicked(null, true, false);
                }
            });
            return image;
        } else if (interstitial.getHtml() != null) {
            RmWebView webView = new RmWebView(activity, null, adUnit, placementId, false, this);
            webView.loadDataWithBaseURL(null, HtmlBuilder.build(interstitial.getHtml(), null), "text/html", "UTF-8", null);
            return webView;
        }
        return null;
    }

    private View createVideo(RewardedVideoModel video) {
        // Plays only a file already saved. A null path, which AdManager.download also treats as a
        // failed download, fails the show.
        String path = new ResourceDownloader(activity).cachedPath(video.getVideoUrl());
        if (path == null) {
            return null;
        }
        videoView = new VideoView(activity);
        videoView.setVideoPath(path);
        // Completion reaches onCompletion, which unlocks closing.
        videoView.setOnCompletionListener(this);
        videoView.start();
        return videoView;
    }

    @Override
    public void onClose() {
        if (listener != null) {
            listener.onRmAdDismissed();
        }
        activity.finish();
    }

    @Override
    public void onError(Integer error, String description, String failingUrl) {
        if (listener != null) {
            listener.onRmAdFailed(creativeError);
        }
        activity.finish();
    }

    /**
     * Sends the click event and opens url, or the click URL when url is null; a dismissing click
     * then closes the ad.
     */
    @Override
    public void onAdClicked(String url, final boolean dismiss, boolean reload) {
        if (listener != null) {
            listener.onRmAdClicked();
        }
        new ClickHandler(activity, url != null ? url : model.getClickUrl())
                .performClick(adUnit, placementId, model.getAdId(), new FinishCallback() {
                    @Override
                    public void onFinish() {
                        if (dismiss) {
                            onClose();
                        }
                    }
                });
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The flag is set here so a later back press closes the ad. The reward callback goes only
        // to listeners of the rewarded subtype.
        completed = true;
        closeButton.setVisibility(View.VISIBLE);
        if (listener instanceof RmListener.ShowRewardedVideo) {
            ((RmListener.ShowRewardedVideo) listener).onRmRewardedVideoCompleted();
        }
    }

    /**
     * Back closes the ad, but a rewarded video only once it has completed.
     */
    public void onBackPressed() {
        // Image and web creatives leave videoView null, so back always closes them. Before
        // completion, back does nothing here and the screen stays.
        if (videoView == null || completed) {
            onClose();
        }
    }

    public void onConfigurationChanged() {
        // root is null when createView failed or has not run yet.
        if (root != null) {
            root.requestLayout();
        }
    }

    public void onPause() {
        // Only a video creative has anything to pause.
        if (videoView != null) {
            videoView.pause();
        }
    }
}
