/*
 * Checks the SDK's cache bookkeeping against the test server: a placement for which the server has
 * no ad file, a second interstitial held as the secondary one, and the failure callback from every
 * show, open or get call on a placement that was never cached.
 */
package rm.com.android.sdk;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import rm.com.android.sdk.util.AdManager;

public class CacheTest extends SdkTest {

    @Test
    public void aPlacementTheServerHasNoAdForIsNotReceivedAndNotLoaded() throws Exception {
        // The server finds no ad file for placement "none" and answers 204. The listener then
        // hears only the not-received message.
        Calls calls = cached(listener -> Rm.cacheInterstitial("none", listener));
        assertEquals(singletonList("not received: No ad available for this placement"), calls);
        assertFalse(Rm.isInterstitialLoaded("none"));
    }

    @Test
    public void aSecondInterstitialIsTheSecondaryAndMovesUpAfterAShow() throws Exception {
        cached(Rm::cacheInterstitial);
        // A second cache of the same placement still reports received, and the ad goes to the
        // secondary slot.
        assertEquals(singletonList("received"), cached(Rm::cacheInterstitial));
        assertTrue(AdManager.getInstance().isSecondaryInterstitialLoaded(null));

        Rm.showInterstitial(activity);
        // Showing uses up the primary ad. Once the interstitial activity has started, the
        // secondary has moved up, so a primary is loaded again and no secondary remains.
        startedInterstitial(activity);
        assertTrue(Rm.isInterstitialLoaded(null));
        assertFalse(AdManager.getInstance().isSecondaryInterstitialLoaded(null));
    }

    @Test
    public void showingOpeningOrGettingWhatWasNeverCachedEndsInTheFailureCallback() {
        Calls calls = new Calls();
        Rm.showInterstitial(activity, "none", calls);
        Rm.showRewardedVideo(activity, "none", calls);
        Rm.openLink(activity, "none", calls);
        assertNull(Rm.getNativeStandard(activity, "none", calls));
        assertNull(Rm.getNativeCustom(activity, "none", calls));
        Rm.getBannerNoRefresh(activity, "none", calls);
        String failed = "failed: No ad loaded for this placement";
        // The banner call fails with a different message from the other five, and none of the
        // calls starts an activity.
        assertEquals(asList(failed, failed, failed, failed, failed, "failed: Couldn't retrieve Banner Model"), calls);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
