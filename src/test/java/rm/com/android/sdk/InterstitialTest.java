/*
 * Shows the full-screen ads through RmInterstitial. A plain interstitial reports display, then
 * click and dismissal together, and closes itself on a click. A rewarded video plays a file
 * fetched from the server and ignores the back button until the video completes.
 */
package rm.com.android.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class InterstitialTest extends SdkTest {

    @Test
    public void anInterstitialIsDisplayedClickedAndDismissed() throws Exception {
        cached(listener -> Rm.cacheInterstitial(null, listener));
        assertTrue(Rm.isInterstitialLoaded(null));
        int from = server.received.size();
        Calls calls = new Calls();
        Rm.showInterstitial(activity, null, calls);

        // Robolectric does not start the activity by itself. startedInterstitial builds it from
        // the intent that showInterstitial sent, and "displayed" is heard only after that.
        RmInterstitial interstitial = startedInterstitial(activity);
        assertEquals(asList("displayed"), calls);
        awaitRequest(from, "/event", "type", "impression");

        // A single click reports both clicked and dismissed and finishes the activity.
        creative(interstitial).performClick();
        assertEquals(asList("displayed", "clicked", "dismissed"), calls);
        assertEquals(LANDING, openedUrl(interstitial));
        assertTrue(interstitial.isFinishing());
        assertEquals("interstitial-1", awaitRequest(from, "/event", "type", "click").get("adId"));
    }

    @Test
    public void aRewardedVideoPlaysItsFileAndCanBeClosedOnlyOnceCompleted() throws Exception {
        assertEquals(asList("received"), cached(Rm::cacheRewardedVideo));
        assertTrue(Rm.isRewardedVideoLoaded(null));
        Calls calls = new Calls();
        Rm.showRewardedVideo(activity, null, calls);

        RmInterstitial interstitial = startedInterstitial(activity);
        // Showing removes the video from the cache at once.
        assertFalse(Rm.isRewardedVideoLoaded(null));
        VideoView video = (VideoView) creative(interstitial);
        byte[] served = Files.readAllBytes(new File("stubs/files/video.mp4").toPath());
        // Only the lengths are compared. The path being played is a local file of the same size as
        // the one the server serves.
        assertEquals(served.length, Files.readAllBytes(new File(shadowOf(video).getVideoPath()).toPath()).length);
        interstitial.onBackPressed();
        // Before completion, back is ignored and the activity keeps running.
        assertFalse(interstitial.isFinishing());

        // Fires the video's completion listener as if playback had ended. After that, the next
        // back press closes the activity.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        interstitial.onBackPressed();
        assertTrue(interstitial.isFinishing());
        assertEquals(asList("displayed", "completed", "dismissed"), calls);
    }
}
