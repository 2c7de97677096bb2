package rm.com.android.sdk;

/**
 * Base type for all callback interfaces; each nested type is the listener accepted by one group of
 * Rm calls.
 */
public interface RmListener {

    /**
     * Callback for cache events.
     */
    interface Cache extends RmListener {
        void onRmAdReceived();

        void onRmAdNotReceived(String message);
    }

    /**
     * Callback for display events.
     */
    interface Show extends RmListener {
        void onRmAdDisplayed();

        void onRmAdDismissed();

        void onRmAdClicked();

        void onRmAdFailed(String message);
    }

    /**
     * Callback for get events.
     */
    interface Get extends RmListener {
        void onRmAdDisplayed();

        void onRmAdDismissed();

        void onRmAdClicked();

        void onRmAdFailed(String message);
    }

    /**
     * Callback for open events.
     */
    interface Open extends RmListener {
        void onRmAdClicked();

        void onRmAdFailed(String message);
    }

    /**
     * Callback for rewarded video completion events.
     */
    interface ShowRewardedVideo extends Show {

        /**
         * Because this extends Show, it can be passed wherever Show is taken, and it adds a
         * completion callback.
         */
        void onRmRewardedVideoCompleted();
    }
}
