/*
 * Checks what the SDK sends to the server. Every targeting value that the example activity sets
 * appears as a parameter of an ad request. A failed image download throws SdkException and also
 * posts an error report.
 */
package rm.com.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Map;

import rm.com.android.sdk.download.ResourceDownloader;
import rm.com.android.sdk.error.SdkException;
import rm.com.android.sdk.example.ExampleActivity;

public class StartTest extends SdkTest {

    @Test
    public void anAdRequestCarriesTheAppIdAndEveryTargetingValue() throws Exception {
        int from = server.received.size();
        Rm.cacheLink();
        // cacheLink with no listener still sends the /ad request.
        Map<String, String> request = awaitRequest(from, "/ad", "unit", "link");
        assertEquals(ExampleActivity.APP_ID, request.get("appId"));
        assertEquals("18", request.get("ageMin"));
        assertEquals("35", request.get("ageMax"));
        assertEquals("female", request.get("gender"));
        assertEquals("reader@example.com", request.get("email"));
        // The birthday, set as a Calendar, is sent as year-month-day.
        assertEquals("1990-05-17", request.get("birthday"));
        assertEquals("sports", request.get("page"));
        assertEquals("football,music", request.get("interests"));
    }

    @Test
    public void aFailedImageDownloadThrowsAndIsReportedToTheServer() throws Exception {
        int from = server.received.size();
        String missing = BASE + "/files/missing.png";
        try {
            // The server answers 404 for a file it does not have, which makes the download fail.
            new ResourceDownloader(activity).cacheImage(missing);
            fail("no SdkException");
        } catch (SdkException expected) {
            Map<String, String> report = awaitRequest(from, "/error", "method", "downloadAndSaveImage");
            assertEquals(missing, report.get("url"));
            // The report carries the appId, although ErrorReportBuilder never sets one itself.
            assertEquals(ExampleActivity.APP_ID, report.get("appId"));
        }
    }
}
