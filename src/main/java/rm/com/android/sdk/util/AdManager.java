/*
 * The central singleton of the SDK. init stores the application context, the app id and the server
 * address read from the manifest, the setUser methods fill a targeting map, and cacheAd or
 * cacheNativeAd start requestAd. requestAd sends the targeting and placement to the server's /ad
 * path, parse turns the JSON into the model for the unit, and fetch downloads its image or video
 * in the background. fetch then stores the model under its key and tells the cache listener. The
 * show, open and get methods later read or take those models, and send posts the events that
 * EventTracker builds.
 */
package rm.com.android.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmInterstitial;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.banner.BannerController;
import rm.com.android.sdk.ads.banner.BannerRefreshTask;
import rm.com.android.sdk.ads.banner.RMBannerView;
import rm.com.android.sdk.ads.controller.NativeController;
import rm.com.android.sdk.data.actions.click.ClickHandler;
import rm.com.android.sdk.data.model.AdModel;
import rm.com.android.sdk.data.model.BannerModel;
import rm.com.android.sdk.data.model.InterstitialModel;
import rm.com.android.sdk.data.model.NativeModel;
import rm.com.android.sdk.data.model.RewardedVideoModel;
import rm.com.android.sdk.download.ResourceDownloader;
import rm.com.android.sdk.error.SdkException;
import rm.com.android.sdk.internal.util.ListenerRegistry;

/**
 * Behind Rm: keeps the app id, the server address, the targeting and the cached ads, and talks to
 * the ad server. Every request carries the app id; ad requests carry the targeting too.
 */
public class AdManager {

    /**
     * The meta-data in the app's manifest that holds the ad server's address.
     */
    public static final String SERVER_SETTING = "rm.com.android.sdk.server";

    /**
     * Created lazily by getInstance, so there is one per process.
     */
    private static AdManager instance;

    private final String noAdError = "No ad available for this placement";
    private final String notLoadedError = "No ad loaded for this placement";
    private final String videoError = "Couldn't download the video";
    /**
     * Targeting fields under their server names. A null value stays in the map but query leaves it
     * out, so setting null removes the field from requests.
     */
    private final Map<String, String> targeting = new HashMap<String, String>();
    /**
     * Ads by unit, native format and placement id. An interstitial cached while one is kept waits
     * as the secondary one.
     */
    private final Map<String, AdModel> models = new HashMap<String, AdModel>();
    /**
     * Uses the same keys as models. takeModel moves an entry into models when the primary ad is
     * used.
     */
    private final Map<String, AdModel> secondaryInterstitials = new HashMap<String, AdModel>();
    private Context context;
    private String appId;
    private String server;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(Context context, String appId) {
        // Keeps the application context rather than the caller's, so the singleton holds on to no
        // activity.
        this.context = context.getApplicationContext();
        this.appId = appId;
        try {
            ApplicationInfo info = this.context.getPackageManager()
                    .getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data or no entry, server is null, which makes send return at once.
            server = info.metaData == null ? null : info.metaData.getString(SERVER_SETTING);
        } catch (PackageManager.NameNotFoundException e) {
            // Only the stack trace is printed, and server keeps its earlier value.
            e.printStackTrace();
        }
    }

    public void setUserAgeRangeMin(int userAgeMin) {
        targeting.put("ageMin", String.valueOf(userAgeMin));
    }

    public void setUserAgeRangeMax(int userAgeMax) {
        targeting.put("ageMax", String.valueOf(userAgeMax));
    }

    public void setUserGender(Rm.RMUserGender userGender) {
        // toCamelCase gives the server's name for the gender; null removes the field.
        targeting.put("gender", userGender == null ? null : userGender.toCamelCase());
    }

    public void setUserEmail(String userEmail) {
        targeting.put("email", userEmail);
    }

    public void setUserBirthday(GregorianCalendar userBirthday) {
        // Only year, month and day are sent, as yyyy-MM-dd. Locale.US keeps the digits ASCII.
        targeting.put("birthday", userBirthday == null ? null
                : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(userBirthday.getTime()));
    }

    public void setUserPage(String userPage) {
        targeting.put("page", userPage);
    }

    public void setUserInterests(List<String> userInterests) {
        // Joined with commas and no spaces, so [music, sports] is sent as music,sports.
        targeting.put("interests", userInterests == null ? null : TextUtils.join(",", userInterests));
    }

    public void cacheAd(Rm.AdUnit adUnit, String placementId, RmListener.Cache listener) {
        // Non-native units have no format, so both their key and their request leave it out.
        requestAd(adUnit, null, placementId, null, null, listener);
    }

    public void cacheNativeAd(Rm.Native type, String placementId, Integer width, Integer height, RmListener.Cache listener) {
        requestAd(Rm.AdUnit.NATIVE, type, placementId, width, height, listener);
    }

    public boolean isInterstitialLoaded(String placementId) {
        // Only the primary slot counts here; isSecondaryInterstitialLoaded checks the second slot.
        return models.containsKey(key(Rm.AdUnit.INTERSTITIAL, null, placementId));
    }

    public boolean isSecondaryInterstitialLoaded(String placementId) {
        return secondaryInterstitials.containsKey(key(Rm.AdUnit.INTERSTITIAL, null, placementId));
    }

    public boolean isLinkLoaded(String placementId) {
        return models.containsKey(key(Rm.AdUnit.LINK, null, placementId));
    }

    public boolean isRewardedVideoLoaded(String placementId) {
        return models.containsKey(key(Rm.AdUnit.REWARDED_VIDEO, null, placementId));
    }

    public boolean isBannerLoaded(String placementId) {
        return models.containsKey(key(Rm.AdUnit.BANNER, null, placementId));
    }

    public boolean isNativeStandardLoaded(String placementId) {
        // The two native formats get separate keys, so one placement can keep one ad of each
        // format.
        return models.containsKey(key(Rm.AdUnit.NATIVE, Rm.Native.NATIVE_AD_STANDARD, placementId));
    }

    public boolean isNativeCustomLoaded(String placementId) {
        return models.containsKey(key(Rm.AdUnit.NATIVE, Rm.Native.NATIVE_AD_CUSTOM, placementId));
    }

    public AdModel getModel(Rm.AdUnit adUnit, String placementId) {
        // Always looks up with no format, so it never finds a native ad; getNativeAd reads those
        // itself.
        return models.get(key(adUnit, null, placementId));
    }

    /**
     * Gives the kept ad and uses it up; a secondary interstitial moves up in its place.
     */
    public AdModel takeModel(Rm.AdUnit adUnit, String placementId) {
        String key = key(adUnit, null, placementId);
        // When an ad A is kept and an ad B is the secondary, this call returns A and leaves B as
        // the kept ad with no secondary.
        AdModel model = models.remove(key);
        // Removed for every unit, but only interstitials are ever stored there.
        AdModel secondary = secondaryInterstitials.remove(key);
        if (secondary != null) {
            models.put(key, secondary);
        }
        return model;
    }

    /**
     * Starts RmInterstitial for a kept interstitial or rewarded video.
     */
    public void showAd(Activity activity, Rm.AdUnit adUnit, String placementId, RmListener.Show listener) {
        // Checks without taking. The ad is taken later, by InterstitialController.createView.
        if (getModel(adUnit, placementId) == null) {
            if (listener != null) {
                listener.onRmAdFailed(notLoadedError);
            }
            return;
        }
        // Registered before the activity starts, so the listener is in place when the new screen
        // runs.
        ListenerRegistry.getInstance().register(placementId, listener);
        // adUnit travels as an extra; enums are Serializable, so putExtra accepts it.
        activity.startActivity(new Intent(activity, RmInterstitial.class)
                .putExtra("adUnit", adUnit)
                .putExtra("placementId", placementId));
    }

    public void openLink(Activity activity, String placementId, RmListener.Open listener) {
        // A link ad is used up here, whether or not the browser then opens.
        AdModel model = takeModel(Rm.AdUnit.LINK, placementId);
        if (model == null) {
            if (listener != null) {
                listener.onRmAdFailed(notLoadedError);
            }
            return;
        }
        // performClick tracks the click and fires the intent; onRmAdClicked follows afterwards.
        new ClickHandler(activity, model.getClickUrl()).performClick(Rm.AdUnit.LINK, placementId, model.getAdId(), null);
        if (listener != null) {
            listener.onRmAdClicked();
        }
    }

    public <T> T getAd(Activity activity, Rm.AdUnit adUnit, String placementId, RmListener.Get listener) {
        return getAdWithRefresh(activity, adUnit, placementId, true, listener);
    }

    @SuppressWarnings("unchecked")
    public <T> T getAdWithRefresh(Activity activity, Rm.AdUnit adUnit, String placementId, boolean refresh, RmListener.Get listener) {
        // Every call builds a new banner view without checking the kept banner; its controller
        // does the loading.
        RMBannerView bannerView = new RMBannerView(activity, new BannerController(activity, placementId, listener));
        bannerView.initialize(false);
        if (refresh) {
            // Refresh starts only with the view returned here, and the task stops itself when the
            // view leaves its window.
            new BannerRefreshTask(bannerView).start();
        }
        // The cast is unchecked, so the caller's T must be RMBannerView or a supertype, or the
        // caller fails with a ClassCastException.
        return (T) bannerView;
    }

    /**
     * A standard native ad comes as a view of its HTML creative, a custom one as its JSON object.
     */
    @SuppressWarnings("unchecked")
    public <T> T getNativeAd(Activity activity, Rm.Native type, String placementId, RmListener.Get listener) {
        // Read, not taken, so the same native ad can be got again.
        NativeModel model = (NativeModel) models.get(key(Rm.AdUnit.NATIVE, type, placementId));
        if (model == null) {
            if (listener != null) {
                listener.onRmAdFailed(notLoadedError);
            }
            return null;
        }
        if (type == Rm.Native.NATIVE_AD_CUSTOM) {
            // Here T must be JSONObject; for a standard ad it must be a View.
            return (T) model.getJson();
        }
        // Each call makes a new controller and a new view for the same model.
        return (T) new NativeController(activity, placementId, listener, model).createView();
    }

    private static String key(Rm.AdUnit adUnit, Rm.Native type, String placementId) {
        // Unit U, format F and placement p give U-F/p, and just U/p without a format. Every map
        // uses this same shape.
        return adUnit.toCamelCase() + (type == null ? "" : "-" + type.toCamelCase()) + "/" + placementId;
    }

    private String query(Map<String, String> params) {
        // appId is always the first pair. Null values in params are skipped, so unset targeting
        // and a missing width or height never appear.
        Uri.Builder builder = new Uri.Builder().appendQueryParameter("appId", appId);
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        // getEncodedQuery gives percent-encoded pairs joined by &, usable both after ? in a URL
        // and as a form body.
        return builder.build().getEncodedQuery();
    }

    /**
     * Asks the server for an ad, then fetches what it names off the main thread and keeps it.
     */
    private void requestAd(final Rm.AdUnit adUnit, final Rm.Native type, final String placementId,
                           final Integer width, final Integer height, final RmListener.Cache listener) {
        // Copying keeps ad fields out of the shared targeting map. The puts below replace any
        // targeting key with the same name.
        Map<String, String> params = new HashMap<String, String>(targeting);
        params.put("unit", adUnit.toCamelCase());
        params.put("format", type == null ? null : type.toCamelCase());
        params.put("placementId", placementId);
        params.put("width", width == null ? null : width.toString());
        params.put("height", height == null ? null : height.toString());
        new ResourceDownloader.PageDownloadTask(server + "/ad?" + query(params), new ResourceDownloader.PageDownloadTask.PageCallback() {
            @Override
            public void onLoaded(String result) {
                try {
                    // parse has no failure path, so a JSON object of any shape becomes a model,
                    // with missing fields left null.
                    JSONObject json = new JSONObject(result);
                    // The key includes the format, so a standard and a custom native ad are stored
                    // in separate slots.
                    fetch(key(adUnit, type, placementId), parse(adUnit, json, width, height), listener);
                } catch (JSONException e) {
                    // An empty answer: the server has no ad for the placement, or could not be reached.
                    notReceived(listener, noAdError);
                }
            }
        }).execute((Object[]) new Void[0]);
    }

    private static AdModel parse(Rm.AdUnit adUnit, JSONObject json, Integer width, Integer height) {
        // LINK and any unit not listed get a plain AdModel.
        switch (adUnit) {
            case INTERSTITIAL:
                return new InterstitialModel(json);
            case BANNER:
                return new BannerModel(json);
            case REWARDED_VIDEO:
                return new RewardedVideoModel(json);
            case NATIVE:
                return new NativeModel(json, width, height);
            default:
                return new AdModel(json);
        }
    }

    private void fetch(final String key, final AdModel model, final RmListener.Cache listener) {
        // doInBackground does the downloads on a worker thread. onPostExecute runs on the main
        // thread, so the maps are updated and the listener is called there.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return download(model);
            }

            @Override
            protected void onPostExecute(String error) {
                if (error != null) {
                    notReceived(listener, error);
                    return;
                }
                // A second interstitial for a kept key becomes the secondary, replacing any
                // earlier secondary. Every other unit simply replaces the kept ad.
                if (model instanceof InterstitialModel && models.containsKey(key)) {
                    secondaryInterstitials.put(key, model);
                } else {
                    models.put(key, model);
                }
                if (listener != null) {
                    listener.onRmAdReceived();
                }
            }
        }.execute();
    }

    /**
     * Downloads the ad's image or video; gives the error message, or null when all is there.
     */
    private String download(AdModel model) {
        // Runs off the main thread, so blocking downloads are allowed here. It uses the
        // application context stored by init.
        ResourceDownloader downloader = new ResourceDownloader(context);
        // InterstitialModel extends BannerModel, so interstitial images are cached here too. An
        // HTML creative needs no download.
        if (model instanceof BannerModel && ((BannerModel) model).getImageUrl() != null) {
            try {
                downloader.cacheImage(((BannerModel) model).getImageUrl());
            } catch (SdkException e) {
                // toString gives the exception's class name and message, which becomes the
                // listener's text.
                return e.toString();
            }
        }
        if (model instanceof RewardedVideoModel) {
            String videoUrl = ((RewardedVideoModel) model).getVideoUrl();
            downloader.cacheFile(videoUrl);
            // Success is judged by whether the file is there, not by the cacheFile call.
            if (downloader.cachedPath(videoUrl) == null) {
                return videoError;
            }
        }
        // Link and native ads and HTML creatives need nothing, so they pass straight through.
        return null;
    }

    private static void notReceived(RmListener.Cache listener, String message) {
        if (listener != null) {
            listener.onRmAdNotReceived(message);
        }
    }

    /**
     * Posts an event or an error report to the server off the main thread. Nothing is sent before
     * init.
     */
    public void send(final String path, final Map<String, String> params) {
        if (server == null) {
            return;
        }
        // Encoded on the caller's thread, before the map can change; the body also carries appId.
        final String body = query(params);
        // The shared pool runs sends in parallel, so events may reach the server in any order.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    // Reading the response code makes the request complete; the response body is
                    // not read.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    // A failed send is only logged and is not tried again.
                    e.printStackTrace();
                }
            }
        });
    }
}
