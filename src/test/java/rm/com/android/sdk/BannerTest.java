/*
 * Drives banners through the example app: an image banner that loads the next one after a tap, an
 * HTML banner that is laid out while hidden and has no refresh, and a refreshing banner that is
 * hidden, reshown and released. Each test notes how many requests the server already holds, then
 * waits for the matching /event or /ad request after that point. Refresh is tested by advancing
 * the main looper's clock by multiples of BannerRefreshTask.REFRESH_INTERVAL_MS and counting /ad
 * requests.
 */
package rm.com.android.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;

import java.time.Duration;
import java.util.Map;

import rm.com.android.sdk.ads.banner.BannerRefreshTask;
import rm.com.android.sdk.ads.banner.RMBannerView;

public class BannerTest extends SdkTest {

    /**
     * How many ad requests the server has had, after letting time pass by the interval given.
     */
    private static int adRequestsAfter(long millis) throws Exception {
        // Advancing the main looper's clock runs any refresh that has fallen due. The real 300 ms
        // sleep then gives the resulting request time to reach the server, which records requests
        // on its own pool threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(300);
        int count = 0;
        // This counts every /ad request since the server started, not only this test's, so callers
        // compare two counts rather than read one.
        for (Map<String, String> request : server.received) {
            count += "/ad".equals(request.get("path")) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void anImageBannerIsDisplayedAndATapOpensTheUrlAndLoadsTheNextOne() throws Exception {
        cached(Rm::cacheBanner);
        assertTrue(Rm.isBannerLoaded(null));
        int from = server.received.size();
        Calls calls = new Calls();
        RMBannerView banner = shown(Rm.getBanner(activity, calls), calls);
        // banner-1 is the id in the server's banner ad file.
        assertEquals("banner-1", awaitRequest(from, "/event", "type", "impression").get("adId"));

        View first = banner.getChildAt(0);
        first.performClick();
        assertEquals(asList("displayed", "clicked"), calls);
        assertEquals(LANDING, openedUrl(activity));
        awaitRequest(from, "/event", "type", "click");
        awaitRequest(from, "/ad", "unit", "banner");
        // The tap itself requests a new banner. The wait passes once a single child that differs
        // from the tapped view has replaced it.
        await("the next banner", () -> banner.getChildCount() == 1 && banner.getChildAt(0) != first);
    }

    @Test
    public void anHtmlBannerGetsItsPageWhenShownAndAClickFromThePageReachesTheListener() throws Exception {
        cached(listener -> Rm.cacheBanner("web", listener));
        int from = server.received.size();
        Calls calls = new Calls();
        // Laid out first in a hidden column, as an app may do, and shown later.
        activity.column.setVisibility(View.GONE);
        RMBannerView banner = Rm.getBannerNoRefresh(activity, "web", calls);
        activity.column.addView(banner);
        // While the column is GONE, idling the looper must not produce "displayed". Display has to
        // wait until the view really becomes visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
        activity.column.setVisibility(View.VISIBLE);
        await("displayed", () -> calls.contains("displayed"));
        WebView page = (WebView) banner.getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Stand-in HTML banner"));

        int requests = adRequestsAfter(0);
        // A banner from getBannerNoRefresh makes no /ad request across two refresh intervals.
        assertEquals(requests, adRequestsAfter(2 * BannerRefreshTask.REFRESH_INTERVAL_MS));

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "rm://click?url=" + LANDING);
        assertEquals(asList("displayed", "clicked"), calls);
        assertEquals(LANDING, openedUrl(activity));
        assertEquals("banner-web-1", awaitRequest(from, "/event", "type", "click").get("adId"));
    }

    @Test
    public void aBannerHidesShowsAndRefreshesByItselfUntilReleased() throws Exception {
        cached(Rm::cacheBanner);
        Calls calls = new Calls();
        RMBannerView banner = shown(Rm.getBanner(activity, calls), calls);
        View ad = banner.getChildAt(0);
        // hide empties the banner, and show puts back the same view instance without fetching a
        // new ad.
        banner.hide();
        assertEquals(0, banner.getChildCount());
        banner.show();
        assertSame(ad, banner.getChildAt(0));

        int from = server.received.size();
        // One full interval is enough for the refreshing banner to request and show a new ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BannerRefreshTask.REFRESH_INTERVAL_MS));
        awaitRequest(from, "/ad", "unit", "banner");
        await("the refreshed banner", () -> banner.getChildCount() == 1 && banner.getChildAt(0) != ad);

        banner.release();
        int requests = adRequestsAfter(0);
        // After release, two intervals bring no /ad request and the banner stays empty.
        assertEquals(requests, adRequestsAfter(2 * BannerRefreshTask.REFRESH_INTERVAL_MS));
        assertEquals(0, banner.getChildCount());
    }
}
