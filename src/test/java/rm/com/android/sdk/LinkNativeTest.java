/*
 * Covers the ad units that need no full-screen activity: a link that opens its click URL at once,
 * a standard native ad drawn as a page in a WebView at the size given when caching, and a custom
 * native ad whose JSON fields are handed to the app.
 */
package rm.com.android.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;

public class LinkNativeTest extends SdkTest {

    @Test
    public void aLinkOpensItsClickUrlOnce() throws Exception {
        cached(Rm::cacheLink);
        assertTrue(Rm.isLinkLoaded(null));
        int from = server.received.size();
        Calls calls = new Calls();
        Rm.openLink(activity, null, calls);
        // openLink reports clicked without any "displayed", opens the landing page and sends a
        // click event.
        assertEquals(asList("clicked"), calls);
        assertEquals(LANDING, openedUrl(activity));
        assertEquals("link-1", awaitRequest(from, "/event", "type", "click").get("adId"));
        // Opening a link uses it up.
        assertFalse(Rm.isLinkLoaded(null));
    }

    @Test
    public void aStandardNativeAdShowsItsPageAtTheCachedSize() throws Exception {
        int from = server.received.size();
        cached(listener -> Rm.cacheNativeStandard(300, 100, listener));
        // The request carries unit "native" and format "html" but no placement. The server
        // therefore joins them into the file name native-html.json, whose ad id is native-html-1.
        Map<String, String> request = awaitRequest(from, "/ad", "format", "html");
        assertEquals(asList("native", "300", "100"), asList(request.get("unit"), request.get("width"), request.get("height")));
        assertTrue(Rm.isNativeStandardLoaded(null));

        Calls calls = new Calls();
        WebView view = shown(Rm.getNativeStandard(activity, calls), calls);
        // The WebView's layout params keep the 300 by 100 size given when caching.
        assertEquals(asList(300, 100), asList(view.getLayoutParams().width, view.getLayoutParams().height));
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Stand-in native ad"));
        awaitRequest(from, "/event", "type", "impression");

        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "rm://click");
        assertEquals(asList("displayed", "clicked"), calls);
        assertEquals(LANDING, openedUrl(activity));
        assertEquals("native-html-1", awaitRequest(from, "/event", "type", "click").get("adId"));
    }

    @Test
    public void aCustomNativeAdGivesItsDataToTheApp() throws Exception {
        cached(Rm::cacheNativeCustom);
        assertTrue(Rm.isNativeCustomLoaded(null));
        JSONObject ad = Rm.getNativeCustom(activity);
        // The app gets the raw fields. title and clickUrl come from the server's ad file, with the
        // server address filled in.
        assertEquals("Stand-in native ad", ad.getString("title"));
        assertEquals(LANDING, ad.getString("clickUrl"));
    }
}
