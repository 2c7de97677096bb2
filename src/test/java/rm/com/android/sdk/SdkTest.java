/*
 * Shared base for the SDK tests. Before each test it makes sure one server is running, builds the
 * example activity and registers free space for the activity's files directory. Tests cache
 * through a Calls listener, wait on the main looper with await, and look up what the server
 * received after an index they noted first. The server is static and kept across tests, so its
 * request list only grows, and every lookup counts from the size noted before the action.
 */
package rm.com.android.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import rm.com.android.sdk.example.ExampleActivity;
import rm.com.android.sdk.stubs.AdServer;

/**
 * Runs the example app against the stand-in ad server, which it starts once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    /**
     * Uses the same port the app is pointed at, so the tests and the SDK reach one server.
     */
    static final String BASE = "http://127.0.0.1:" + AdServer.PORT;
    static final String LANDING = BASE + "/files/landing.html";
    /**
     * Created once per JVM. Its port stays bound, and its received list keeps the requests of
     * earlier tests.
     */
    static AdServer server;

    ExampleActivity activity;

    @Before
    public void startExample() throws Exception {
        if (server == null) {
            server = new AdServer(new File("stubs"), AdServer.PORT);
        }
        // setup runs onCreate, which starts the SDK and sets targeting before any test caches.
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // The device's free space, which ResourceDownloader asks before it saves a file.
        ShadowStatFs.registerStats(activity.getFilesDir(), 4096, 4096, 4096);
    }

    /**
     * Adds the ad's view to the example app's column and waits until the listener hears it shown.
     */
    <V extends View> V shown(V view, Calls calls) throws Exception {
        activity.column.addView(view);
        await("displayed", () -> calls.contains("displayed"));
        return view;
    }

    /**
     * Lets the main looper run until the condition holds, for at most ten seconds.
     */
    static void await(String what, Condition condition) throws Exception {
        // The condition is checked before every pause of 10 ms. The clock is wall time, and after
        // 10000 ms fail throws an AssertionError.
        for (long end = System.currentTimeMillis() + 10000; !condition.holds(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Idling runs work posted to the main thread, such as SDK callbacks that the listener
            // must hear.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * The first request to path, received since the from-th, whose parameters hold key=value.
     */
    static Map<String, String> awaitRequest(int from, String path, String key, String value) throws Exception {
        List<Map<String, String>> found = new ArrayList<>();
        await(path + " with " + key + "=" + value, () -> {
            // The list only grows, so from, taken from an earlier size, stays in range.
            for (Map<String, String> request : server.received.subList(from, server.received.size())) {
                if (path.equals(request.get("path")) && value.equals(request.get(key))) {
                    // add on a list always returns true, so the first match is kept and also ends
                    // the wait.
                    return found.add(request);
                }
            }
            return false;
        });
        // When await returns, found holds exactly one request, because the condition stops at its
        // first add.
        return found.get(0);
    }

    /**
     * Caches through the call and waits for the cache callback; gives what the listener heard.
     */
    static Calls cached(CacheCall call) throws Exception {
        Calls calls = new Calls();
        call.cache(calls);
        // Any callback ends the wait, whether received or not received. Callers read which one it
        // was.
        await("a cache callback", () -> !calls.isEmpty());
        return calls;
    }

    interface CacheCall {
        void cache(RmListener.Cache listener);
    }

    /**
     * The view of the ad that RmInterstitial shows for the started intent.
     */
    static RmInterstitial startedInterstitial(ExampleActivity activity) {
        // getNextStartedActivity consumes the intent, so a later call sees the next intent or
        // null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(RmInterstitial.class, intent).setup().get();
    }

    static View creative(RmInterstitial interstitial) {
        ViewGroup content = interstitial.findViewById(android.R.id.content);
        // The creative is taken as the first child of the first child of the content view. This
        // relies on how RmInterstitial lays out its content.
        return ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    static String openedUrl(android.app.Activity activity) {
        // The data string of the started intent is the URL that was opened, and reading it also
        // consumes that intent.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /**
     * Every callback that a listener hears, in order.
     */
    static class Calls extends CopyOnWriteArrayList<String>
            implements RmListener.Cache, RmListener.ShowRewardedVideo, RmListener.Get, RmListener.Open {

        @Override
        public void onRmAdReceived() {
            // Being a CopyOnWriteArrayList, the list can be read by await while callbacks are
            // adding to it.
            add("received");
        }

        @Override
        public void onRmAdNotReceived(String message) {
            add("not received: " + message);
        }

        @Override
        public void onRmAdDisplayed() {
            add("displayed");
        }

        @Override
        public void onRmAdDismissed() {
            add("dismissed");
        }

        @Override
        public void onRmAdClicked() {
            add("clicked");
        }

        @Override
        public void onRmAdFailed(String message) {
            add("failed: " + message);
        }

        @Override
        public void onRmRewardedVideoCompleted() {
            add("completed");
        }
    }
}
