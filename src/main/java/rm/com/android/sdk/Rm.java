package rm.com.android.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.GregorianCalendar;
import java.util.List;

import rm.com.android.sdk.util.AdManager;

/**
 * Rm public API to manage integration
 */
public class Rm {

    /**
     * Gender values accepted by setUserGender; each one carries a lowercase label.
     */
    public enum RMUserGender {
        FEMALE("female"),
        MALE("male");

        private final String label;

        private RMUserGender(String label) {
            this.label = label;
        }

        /**
         * Returns the stored label, the value sent to the ad server.
         */
        public String toCamelCase() {
            return label;
        }
    }

    /**
     * Ad formats the SDK can cache, show or fetch. Each label is the camelCase form returned by
     * toCamelCase, e.g. "rewardedVideo" for REWARDED_VIDEO, and all five labels are distinct.
     */
    public enum AdUnit {
        INTERSTITIAL("interstitial"),
        BANNER("banner"),
        REWARDED_VIDEO("rewardedVideo"),
        LINK("link"),
        NATIVE("native");

        private final String label;

        private AdUnit(String label) {
            this.label = label;
        }

        /**
         * Returns the stored label unchanged; no conversion happens at call time.
         */
        public String toCamelCase() {
            return label;
        }
    }

    /**
     * Native ad variants, selected through this enum rather than AdUnit. NATIVE_AD_STANDARD
     * carries the label "html" and NATIVE_AD_CUSTOM carries "json".
     */
    public enum Native {
        NATIVE_AD_STANDARD("html"),
        NATIVE_AD_CUSTOM("json");

        private final String label;

        private Native(String label) {
            this.label = label;
        }

        /**
         * Returns the label as stored, e.g. "json" for NATIVE_AD_CUSTOM.
         */
        public String toCamelCase() {
            return label;
        }
    }

    /**
     * Method to initialize the SDK
     *
     * @param context the context of your app
     * @param appId   the id of your app
     */
    public static void init(Context context, String appId) {
        // Every static method in this class forwards to the AdManager singleton; init hands it the
        // context and the app id.
        AdManager.getInstance().init(context, appId);
    }

    /**
     * Method to prefetch an interstitial placement
     */
    public static void cacheInterstitial() {
        // Shorter overloads pass null for any omitted placement id or listener and end in the
        // two-argument form. Only that form reaches AdManager.
        cacheInterstitial(null, null);
    }

    /**
     * Method to prefetch an interstitial placement
     *
     * @param placementId the id of your placement
     */
    public static void cacheInterstitial(String placementId) {
        cacheInterstitial(placementId, null);
    }

    /**
     * Method to prefetch an interstitial placement
     *
     * @param listener a listener for pre cache callbacks
     */
    public static void cacheInterstitial(RmListener.Cache listener) {
        cacheInterstitial(null, listener);
    }

    /**
     * Method to prefetch an interstitial placement
     *
     * @param placementId the id of your placement
     * @param listener    a listener for pre cache callbacks
     */
    public static void cacheInterstitial(String placementId, RmListener.Cache listener) {
        // The ad unit is fixed here. The placement id and listener are forwarded as given, null
        // included.
        AdManager.getInstance().cacheAd(AdUnit.INTERSTITIAL, placementId, listener);
    }

    /**
     * Method to prefetch a link placement
     */
    public static void cacheLink() {
        cacheLink(null, null);
    }

    /**
     * Method to prefetch a link placement
     *
     * @param placementId the id of your placement
     */
    public static void cacheLink(String placementId) {
        cacheLink(placementId, null);
    }

    /**
     * Method to prefetch a link placement
     *
     * @param listener a listener for pre cache callbacks
     */
    public static void cacheLink(RmListener.Cache listener) {
        cacheLink(null, listener);
    }

    /**
     * Method to prefetch a link placement
     *
     * @param placementId the id of your placement
     * @param listener    a listener for pre cache callbacks
     */
    public static void cacheLink(String placementId, RmListener.Cache listener) {
        // Same pattern as the interstitial overloads, with AdUnit.LINK as the fixed unit.
        AdManager.getInstance().cacheAd(AdUnit.LINK, placementId, listener);
    }

    /**
     * Method to prefetch a rewarded video placement
     */
    public static void cacheRewardedVideo() {
        cacheRewardedVideo(null, null);
    }

    /**
     * Method to prefetch a rewarded video placement
     *
     * @param placementId the id of your placement
     */
    public static void cacheRewardedVideo(String placementId) {
        cacheRewardedVideo(placementId, null);
    }

    /**
     * Method to prefetch a rewarded video placement
     *
     * @param listener a listener for pre cache callbacks
     */
    public static void cacheRewardedVideo(RmListener.Cache listener) {
        cacheRewardedVideo(null, listener);
    }

    /**
     * Method to prefetch a rewarded video placement
     *
     * @param placementId the id of your placement
     * @param listener    a listener for pre cache callbacks
     */
    public static void cacheRewardedVideo(String placementId, RmListener.Cache listener) {
        // Same pattern as the interstitial overloads, with AdUnit.REWARDED_VIDEO as the fixed
        // unit.
        AdManager.getInstance().cacheAd(AdUnit.REWARDED_VIDEO, placementId, listener);
    }

    /**
     * Method to prefetch a banner placement
     */
    public static void cacheBanner() {
        cacheBanner(null, null);
    }

    /**
     * Method to prefetch a banner placement
     *
     * @param placementId the id of your placement
     */
    public static void cacheBanner(String placementId) {
        cacheBanner(placementId, null);
    }

    /**
     * Method to prefetch a banner placement
     *
     * @param listener a listener for pre cache callbacks
     */
    public static void cacheBanner(RmListener.Cache listener) {
        cacheBanner(null, listener);
    }

    /**
     * Method to prefetch a banner placement
     *
     * @param placementId the id of your placement
     * @param listener    a listener for pre cache callbacks
     */
    public static void cacheBanner(String placementId, RmListener.Cache listener) {
        // Same pattern as the interstitial overloads, with AdUnit.BANNER as the fixed unit.
        AdManager.getInstance().cacheAd(AdUnit.BANNER, placementId, listener);
    }

    /**
     * Method to prefetch a native custom placement
     *
     * @param placementId the id of your placement
     * @param listener    a listener for pre cache callbacks
     */
    public static void cacheNativeCustom(String placementId, RmListener.Cache listener) {
        // Custom native ads take no size, so width and height are always passed as null. The
        // variant is chosen through Native, not AdUnit.
        AdManager.getInstance().cacheNativeAd(Native.NATIVE_AD_CUSTOM, placementId, null, null, listener);
    }

    /**
     * Method to prefetch a native custom placement
     */
    public static void cacheNativeCustom() {
        // Delegates to the two-argument overload with a null placement id and a null listener.
        cacheNativeCustom(null, null);
    }

    /**
     * Method to prefetch a native custom placement
     *
     * @param placementId the id of your placement
     */
    public static void cacheNativeCustom(String placementId) {
        cacheNativeCustom(placementId, null);
    }

    /**
     * Method to prefetch a native custom placement
     *
     * @param listener a listener for pre cache callbacks
     */
    public static void cacheNativeCustom(RmListener.Cache listener) {
        cacheNativeCustom(null, listener);
    }

    /**
     * Method to prefetch a native standard placement
     *
     * @param width  the width of the native ad
     * @param height the height of the native ad
     */
    public static void cacheNativeStandard(Integer width, Integer height) {
        // Width and height are boxed Integers, so callers may pass null; they are forwarded
        // unchanged.
        cacheNativeStandard(null, width, height, null);
    }

    /**
     * Method to prefetch a native standard placement
     *
     * @param width  the width of the native ad
     * @param height the height of the native ad
     * @param listener a listener for pre cache callbacks
     */
    public static void cacheNativeStandard(Integer width, Integer height, RmListener.Cache listener) {
        cacheNativeStandard(null, width, height, listener);
    }

    /**
     * Method to prefetch a native standard placement
     *
     * @param placementId the id of your placement
     * @param width  the width of the native ad
     * @param height the height of the native ad
     */
    public static void cacheNativeStandard(String placementId, Integer width, Integer height) {
        cacheNativeStandard(placementId, width, height, null);
    }

    /**
     * Method to prefetch a native standard placement
     *
     * @param placementId the id of your placement
     * @param listener a listener for pre cache callbacks
     */
    public static void cacheNativeStandard(String placementId, Integer width, Integer height, RmListener.Cache listener) {
        // Only the standard variant forwards a size to cacheNativeAd.
        AdManager.getInstance().cacheNativeAd(Native.NATIVE_AD_STANDARD, placementId, width, height, listener);
    }

    /**
     * Method to show a pre cached interstitial placement
     *
     * @param activity the currently running activity
     */
    public static void showInterstitial(Activity activity) {
        // The omitted placement id and listener are passed as null to the three-argument form.
        showInterstitial(activity, null, null);
    }

    /**
     * Method to show a pre cached interstitial placement
     *
     * @param activity    the currently running activity
     * @param placementId the id of your placement
     */
    public static void showInterstitial(Activity activity, String placementId) {
        showInterstitial(activity, placementId, null);
    }

    /**
     * Method to check if an interstitial placement is ready to be shown.
     *
     * @param placementId the id of your placement
     * @return true if there is a loaded interstitial placement, false otherwise
     */
    public static boolean isInterstitialLoaded(String placementId) {
        // Returns true if either the primary or the secondary interstitial for this placement is
        // loaded.
        return (AdManager.getInstance().isInterstitialLoaded(placementId) || AdManager.getInstance().isSecondaryInterstitialLoaded(placementId));
    }

    /**
     * Only AdManager's link check is consulted; no secondary source is tried here.
     */
    public static boolean isLinkLoaded(String placementId) {
        return AdManager.getInstance().isLinkLoaded(placementId);
    }

    /**
     * Method to show a pre cached interstitial placement
     *
     * @param activity    the currently running activity
     * @param placementId the id of your placement
     * @param listener    a listener for show interstitial callbacks
     */
    public static void showInterstitial(Activity activity, String placementId, RmListener.Show listener) {
        // Interstitials and rewarded videos share showAd, and only the AdUnit argument differs.
        AdManager.getInstance().showAd(activity, AdUnit.INTERSTITIAL, placementId, listener);
    }

    /**
     * Method to check if a rewarded video placement is ready to be shown.
     *
     * @param placementId the id of your placement
     * @return true if there is a preloaded rewarded video placement asset, false otherwise
     */
    public static boolean isRewardedVideoLoaded(String placementId) {
        return AdManager.getInstance().isRewardedVideoLoaded(placementId);
    }

    /**
     * Readiness checks for banner and native placements forward the placement id unchanged.
     */
    public static boolean isBannerLoaded(String placementId) {
        return AdManager.getInstance().isBannerLoaded(placementId);
    }

    public static boolean isNativeStandardLoaded(String placementId) {
        return AdManager.getInstance().isNativeStandardLoaded(placementId);
    }

    public static boolean isNativeCustomLoaded(String placementId) {
        return AdManager.getInstance().isNativeCustomLoaded(placementId);
    }

    /**
     * Method to show a rewarded video placement.
     *
     * @param activity    the currently running activity
     * @param placementId the id of your placement
     * @param listener    a listener for rewarded video callbacks
     */
    public static void showRewardedVideo(Activity activity, String placementId, RmListener.Show listener) {
        AdManager.getInstance().showAd(activity, AdUnit.REWARDED_VIDEO, placementId, listener);
    }

    /**
     * Method to show a rewarded video placement.
     *
     * @param activity    the currently running activity
     * @param placementId the id of your placement
     */
    public static void showRewardedVideo(Activity activity, String placementId) {
        showRewardedVideo(activity, placementId, null);
    }

    /**
     * Method to show a rewarded video placement.
     *
     * @param activity the currently running activity
     */
    public static void showRewardedVideo(Activity activity) {
        showRewardedVideo(activity, null, null);
    }

    /**
     * Method to set the minimum age of your app's target audience.
     *
     * @param userAgeMin the minimum age of your app's target audience.
     */
    public static void setUserAgeRangeMin(int userAgeMin) {
        // The value is forwarded without a range check, and nothing at this layer requires the
        // minimum not to exceed the maximum.
        AdManager.getInstance().setUserAgeRangeMin(userAgeMin);
    }

    /**
     * Method to set the maximum age of your app's target audience.
     *
     * @param userAgeMax the maximum age of your app's target audience.
     */
    public static void setUserAgeRangeMax(int userAgeMax) {
        AdManager.getInstance().setUserAgeRangeMax(userAgeMax);
    }

    /**
     * Method to set the gender of the user of your app
     *
     * @param userGender the gender of the user of your app
     */
    public static void setUserGender(RMUserGender userGender) {
        // Targeting values are forwarded as given; this layer does no validation and no null
        // check.
        AdManager.getInstance().setUserGender(userGender);
    }

    /**
     * Method to set the email of the user of your app
     *
     * @param userEmail the email of the user of your app
     */
    public static void setUserEmail(String userEmail) {
        AdManager.getInstance().setUserEmail(userEmail);
    }

    /**
     * Method to set the birthday of the user of your app
     *
     * @param userBirthday the birthday of the user of your app
     */
    public static void setUserBirthday(GregorianCalendar userBirthday) {
        AdManager.getInstance().setUserBirthday(userBirthday);
    }

    /**
     * Method to set the page of the user of your app
     *
     * @param userPage the page of the user of your app
     */
    public static void setUserPage(String userPage) {
        AdManager.getInstance().setUserPage(userPage);
    }

    /**
     * Method to set the interests of the user of your app
     *
     * @param userInterests the interests of the user of your app
     */
    public static void setUserInterests(List<String> userInterests) {
        AdManager.getInstance().setUserInterests(userInterests);
    }

    /**
     * Method to open a link placement.
     *
     * @param activity the currently running activity
     * @param placementId the id of your placement
     */
    public static void openLink(Activity activity, String placementId) {
        openLink(activity, placementId, null);
    }

    /**
     * Method to open a link placement.
     *
     * @param activity the currently running activity
     */
    public static void openLink(Activity activity) {
        openLink(activity, null, null);
    }

    /**
     * Method to open a link placement.
     *
     * @param activity    the currently running activity
     * @param placementId the id of your placement
     * @param listener    a listener for link placement callbacks
     */
    public static void openLink(Activity activity, String placementId, RmListener.Open listener) {
        // Link placements report through RmListener.Open, which has only click and failure
        // callbacks.
        AdManager.getInstance().openLink(activity, placementId, listener);
    }

    /**
     * Method to get a banner ad
     *
     * @return a banner ad
     */
    public static <T> T getBanner(Activity activity) {
        // T is inferred from the caller's assignment, and this method does no type check of its
        // own.
        return getBanner(activity, null, null);
    }

    /**
     * Method to get a banner ad
     *
     * @param placementId the id of your placement
     * @return a banner ad
     */
    public static <T> T getBanner(Activity activity, String placementId) {
        return getBanner(activity, placementId, null);
    }

    /**
     * Method to get a banner ad
     *
     * @param placementId the id of your placement
     * @param listener    a listener for get banner callbacks
     * @return a banner ad
     */
    public static <T> T getBanner(Activity activity, String placementId, RmListener.Get listener) {
        // Uses getAd, which takes no refresh flag; the NoRefresh variants go through
        // getAdWithRefresh instead.
        return AdManager.getInstance().getAd(activity, AdUnit.BANNER, placementId, listener);
    }

    /**
     * Method to get a banner ad
     *
     * @param listener a listener for get banner callbacks
     * @return a banner ad
     */
    public static <T> T getBanner(Activity activity, RmListener.Get listener) {
        return getBanner(activity, null, listener);
    }

    /**
     * Method to get a banner ad without autorefresh
     *
     * @param placementId the id of your placement
     * @param listener    a listener for get banner callbacks
     * @return a banner ad
     */
    public static <T> T getBannerNoRefresh(Activity activity, String placementId, RmListener.Get listener) {
        // Passes refresh as false explicitly to getAdWithRefresh.
        return AdManager.getInstance().getAdWithRefresh(activity, AdUnit.BANNER, placementId, false, listener);
    }

    /**
     * Method to get a banner ad without autorefresh
     *
     * @param listener a listener for get banner callbacks
     * @return a banner ad
     */
    public static <T> T getBannerNoRefresh(Activity activity, RmListener.Get listener) {
        return getBannerNoRefresh(activity, null, listener);
    }

    /**
     * Method to get a banner ad
     *
     * @param refresh whether the banner should refresh automatically
     * @return a banner ad
     */
    public static <T> T getBannerNoRefresh(Activity activity, boolean refresh, String placementId) {
        // The caller's refresh flag is forwarded as given, so passing true asks for a refreshing
        // banner even through this method name. No listener is ever attached here.
        return AdManager.getInstance().getAdWithRefresh(activity, AdUnit.BANNER, placementId, refresh, null);
    }

    /**
     * Method to get a banner ad
     *
     * @param refresh whether the banner should refresh automatically
     * @return a banner ad
     */
    public static <T> T getBannerNoRefresh(Activity activity, boolean refresh) {
        return getBannerNoRefresh(activity, refresh, null);
    }

    /**
     * Method to get a native standard ad
     *
     * @param placementId the id of your placement
     * @param listener    a listener for get native standard callbacks
     * @return a native standard ad
     */
    public static <T> T getNativeStandard(Activity activity, String placementId, RmListener.Get listener) {
        // Standard and custom native ads share getNativeAd and differ only in the Native value.
        return AdManager.getInstance().getNativeAd(activity, Native.NATIVE_AD_STANDARD, placementId, listener);
    }

    /**
     * Method to get a native standard ad
     *
     * @param listener a listener for get native standard callbacks
     * @return a native standard ad
     */
    public static <T> T getNativeStandard(Activity activity, RmListener.Get listener) {
        return getNativeStandard(activity, null, listener);
    }

    /**
     * Method to get a native standard ad
     *
     * @param placementId the id of your placement
     * @return a native standard ad
     */
    public static <T> T getNativeStandard(Activity activity, String placementId) {
        return getNativeStandard(activity, placementId, null);
    }

    /**
     * Method to get a native standard ad
     *
     * @return a native standard ad
     */
    public static <T> T getNativeStandard(Activity activity) {
        return getNativeStandard(activity, null, null);
    }

    /**
     * Method to get a native custom ad
     *
     * @param placementId the id of your placement
     * @param listener    a listener for get native custom callbacks
     * @return a native custom ad
     */
    public static <T> T getNativeCustom(Activity activity, String placementId, RmListener.Get listener) {
        return AdManager.getInstance().getNativeAd(activity, Native.NATIVE_AD_CUSTOM, placementId, listener);
    }

    /**
     * Method to get a native custom ad
     *
     * @param listener a listener for get native custom callbacks
     * @return a native custom ad
     */
    public static <T> T getNativeCustom(Activity activity, RmListener.Get listener) {
        return getNativeCustom(activity, null, listener);
    }

    /**
     * Method to get a native custom ad
     *
     * @param placementId the id of your placement
     * @return a native custom ad
     */
    public static <T> T getNativeCustom(Activity activity, String placementId) {
        return getNativeCustom(activity, placementId, null);
    }

    /**
     * Method to get a native custom ad
     *
     * @return a native custom ad
     */
    public static <T> T getNativeCustom(Activity activity) {
        return getNativeCustom(activity, null, null);
    }
}
