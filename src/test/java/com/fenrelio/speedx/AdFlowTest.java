/*
 * Runs the ad flow against a stub ad server. The launcher activity either opens the ad screen or
 * goes straight to GameActivity, and the ad screen loads its creative, sends impression and click
 * trackers and then hands over to the game. Each test gets a fresh stub in setUp, exposed through
 * the speedx.ad.trackerUrl system property, and tearDown stops it. Tests set the stub's format,
 * zMsg or creativeDelayMs before launching. They then check which requests the stub recorded
 * through await (wait up to a timeout for a request containing a text) and requests.
 */
package com.fenrelio.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrelio.stubs.AdServer;
import com.fenrelio.testing.GLTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(GLTestRunner.class)
public class AdFlowTest {
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        // A new stub is started for every test, so settings changed by one test don't carry over
        // to the next.
        server = new AdServer(0, "image").start();
        System.setProperty("speedx.ad.trackerUrl", server.trackerUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("speedx.ad.trackerUrl");
    }

    /** Runs the launcher until it starts its next activity. */
    private static Intent launch() throws Exception {
        // setup takes the launcher to resumed. The loop both sleeps and idles because the decision
        // arrives only after work outside the test thread, for up to 500 × 20 ms = 10 s.
        Com_Shephertz_ZapakLauncher launcher = Robolectric.buildActivity(Com_Shephertz_ZapakLauncher.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(launcher).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    private static ActivityController<Com_Shephertz_ZapakAdActivity> adScreen() throws Exception {
        Intent next = launch();
        // The launcher's own intent is passed on, so the ad screen is built with whatever extras
        // the launcher put in it.
        assertEquals(Com_Shephertz_ZapakAdActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Com_Shephertz_ZapakAdActivity.class, next).setup();
    }

    private static void assertGame(Intent next) {
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The first view of exactly this class under v. */
    private static <T extends View> T find(View v, Class<T> type) {
        // The class must match exactly, so looking for a TextView skips a Button even though
        // Button extends it. The search is depth first, with children in order.
        if (v.getClass() == type)
            return type.cast(v);
        // The instanceof check sits in the loop condition, so a leaf view runs no rounds and falls
        // through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void imageAdSendsItsTrackersAndSkipOpensTheGame() throws Exception {
        // Delaying the creative by 1500 ms lets the test see the screen before its image arrives.
        server.creativeDelayMs = 1500;
        Com_Shephertz_ZapakAdActivity ad = adScreen().get();
        View content = ad.findViewById(android.R.id.content);
        // The screen is up while its image still downloads, and shows it once it has come.
        ImageView image = find(content, ImageView.class);
        assertNull(image.getDrawable());
        // Polls for up to 250 × 20 ms = 5 s for the downloaded image to be set.
        for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
        // Each await allows 5000 ms for a recorded request containing the given text.
        assertTrue(server.await("/imp?ad=image", 5000));
        assertTrue(server.await("/pixel?ad=image", 5000));
        assertTrue(server.await("st=3p", 5000));

        // The skip button is the only Button; clicking it finishes the ad screen and starts the
        // game.
        find(content, Button.class).performClick();
        assertTrue(ad.isFinishing());
        assertGame(shadowOf(ad).getNextStartedActivity());
    }

    @Test
    public void touchingATextAdSendsTheClickTrackersAndOpensTheLandingPage() throws Exception {
        server.format = "text";
        ActivityController<Com_Shephertz_ZapakAdActivity> controller = adScreen();
        TextView text = find(controller.get().findViewById(android.R.id.content), TextView.class);
        assertEquals("Faster than light", text.getText().toString());

        text.performClick();
        // Both the tracker call and the click request have to reach the stub, and the landing-page
        // intent follows.
        assertTrue(server.await("st=4c", 5000));
        assertTrue(server.await("/click?ad=text", 5000));
        Intent view = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith(server.baseUrl() + "/landing?ad=text"));
        controller.pause().stop();
    }

    @Test
    public void oneTapOnAFlashAdOpensTheLandingPageOnce() throws Exception {
        server.format = "flash";
        Com_Shephertz_ZapakAdActivity ad = adScreen().get();
        WebView web = find(ad.findViewById(android.R.id.content), WebView.class);
        // Down, move and up at the same point make a single tap. The second getNextStartedActivity
        // must be null, so the tap opened the page only once.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
            web.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        assertEquals(Intent.ACTION_VIEW, shadowOf(ad).getNextStartedActivity().getAction());
        assertNull(shadowOf(ad).getNextStartedActivity());
    }

    @Test
    public void adWithNoLandingPageOpensNothingAndTimesOutIntoTheGameOnTheUiThread() throws Exception {
        server.format = "bare";
        Intent next = launch();
        // The timeout is shortened to 500 ms before the ad screen is built, so it expires during
        // the 1 s sleep below.
        Com_Shephertz_App_Context.service_Time_Out = 500;
        Com_Shephertz_ZapakAdActivity ad = Robolectric.buildActivity(Com_Shephertz_ZapakAdActivity.class, next).setup().get();
        find(ad.findViewById(android.R.id.content), TextView.class).performClick();
        assertNull(shadowOf(ad).getNextStartedActivity());

        // By now the timeout has passed, but the activity is not finishing yet. The hand-over is
        // posted to the main looper and only happens when the looper is idled.
        Thread.sleep(1000);
        assertFalse(ad.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isFinishing());
        assertGame(shadowOf(ad).getNextStartedActivity());
    }

    @Test
    public void trackerErrorShortAdXmlAndNoNetworkGoStraightToTheGame() throws Exception {
        // A tracker reply with an error goes straight to the game, and the stub must still see the
        // request with the given query.
        server.zMsg = "Error: no campaign";
        assertGame(launch());
        assertTrue(server.await("st=as&xml=EM", 5000));

        server.zMsg = "OK";
        // The "short" format returns ad XML that the launcher does not accept, which also leads to
        // the game.
        server.format = "short";
        assertGame(launch());

        server.format = "image";
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the launcher sends nothing: the request count before and after
        // launching must match.
        shadowOf(cm).setActiveNetworkInfo(null);
        int sent = server.requests().size();
        assertGame(launch());
        assertEquals(sent, server.requests().size());
    }
}
