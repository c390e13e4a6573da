/*
 * Tests HighScoreDialog against a stub score server seeded with rows. ANDROID_ID is set to "me",
 * so rows with that aid count as the player's. setUp starts the stub, puts its URL in
 * speedx.highscore.url, connects the dialog and idles the looper; tearDown undoes these steps in
 * reverse order. showPost submits a score and then shows the boards, while showBoards only shows
 * them. Of the three tabs, tab 1 drops rows ten days old and tab 2 keeps only rows an hour old,
 * matching how the tests age their rows.
 */
package com.fenrelio.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelio.stubs.HighScoreServer;
import com.fenrelio.testing.GLTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(GLTestRunner.class)
public class HighScoreDialogTest {

    /**
     * One hour in milliseconds, used to give seeded rows their ages.
     */
    static final long HOUR = 3600000L;
    HighScoreServer server = new HighScoreServer("YOUR_HIGHSCORE_KEY");
    int port;
    Activity activity;
    HighScoreDialog dialog;

    @Before
    public void setUp() throws Exception {
        port = server.start(0);
        System.setProperty("speedx.highscore.url", server.url(port));
        activity = Robolectric.setupActivity(Activity.class);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "me");
        dialog = new HighScoreDialog(activity, 3);
        dialog.connect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        dialog.disconnect();
        server.stop();
        System.clearProperty("speedx.highscore.url");
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 1000 × 10 ms = 10 s while idling, then asserts once more so a timeout
        // fails the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    boolean shown(int id) {
        return dialog.findViewById(id).isShown();
    }

    String names() {
        ListView list = dialog.findViewById(R.id.scoreboardList);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter, so the names are exactly what the list would
            // draw, joined by spaces.
            View row = list.getAdapter().getView(i, null, list);
            sb.append(((TextView) row.findViewById(R.id.name)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void submitShowsBoardsWithPlayerMarkedAndListAtPlace() throws Exception {
        long now = System.currentTimeMillis();
        // Forty rows an hour old: the first 20 score 1000 down to 981 and the rest 80 down to 61.
        // A score of 500 therefore ranks 21st, at index 20.
        for (int i = 0; i < 40; i++) {
            server.add("speedx", "normal", "a" + i, "P" + i, "DE", i < 20 ? 1000 - i : 100 - i, now - HOUR);
        }
        // An old row of the player's own (aid "me"), ten days old, with the lowest score of 50.
        server.add("speedx", "normal", "me", "Old me", "", 50, now - 10 * 24 * HOUR);
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        dialog.showPost("normal", 500, "Me", "PL");
        ListView list = dialog.findViewById(R.id.scoreboardList);
        await(() -> list.getAdapter().getCount() > 0);
        assertTrue(shown(R.id.scoreContainer));
        assertEquals(0, ((SegmentedView) dialog.findViewById(R.id.tableSelector)).getSelectedIndex());
        // 42 rows are the 40 seeded rows, the player's old row and the new 500 entry.
        assertEquals(42, list.getAdapter().getCount());
        View row = list.getAdapter().getView(20, null, list);
        assertEquals("Me", ((TextView) row.findViewById(R.id.name)).getText().toString());
        int mine = activity.getResources().getColor(R.color.bg_highscore_mine);
        // The new entry uses the player's colour, and so does the old "me" row at index 41, the
        // last one.
        assertEquals(mine, ((ColorDrawable) row.getBackground()).getColor());
        View old = list.getAdapter().getView(41, null, list);
        assertEquals(mine, ((ColorDrawable) old.getBackground()).getColor());
        // After a second the list has scrolled so that the player's row, index 20, is first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(20, list.getFirstVisiblePosition());
    }

    @Test
    public void playerBeyondHundredGetsWeeklyTabAndYouRow() throws Exception {
        // 101 rows score 1000 to 1100 and are ten days old, so they are missing from tab 1 and 500
        // ranks 102nd.
        for (int i = 0; i < 101; i++) {
            server.add("speedx", "hard", "a" + i, "P" + i, null, 1000 + i, System.currentTimeMillis() - 10 * 24 * HOUR);
        }
        dialog.showPost("hard", 500, "Me", "PL");
        await(() -> names().length() > 0);
        SegmentedView tabs = dialog.findViewById(R.id.tableSelector);
        // The dialog opens on tab 1, where the new entry is the only row.
        assertEquals(1, tabs.getSelectedIndex());
        assertEquals("Me", names());
        tabs.getChildAt(0).performClick();
        ListView list = dialog.findViewById(R.id.scoreboardList);
        // Tab 0 lists 100 rows and then a "you" row at index 100 with score 500, rather than all
        // 102 scores.
        assertEquals(101, list.getAdapter().getCount());
        View you = list.getAdapter().getView(100, null, list);
        assertEquals(activity.getString(R.string.highscore_you), ((TextView) you.findViewById(R.id.name)).getText().toString());
        assertEquals("500", ((TextView) you.findViewById(R.id.score)).getText().toString());
    }

    @Test
    public void offlineListsBoardAndTabsSwitchAndAreRemembered() throws Exception {
        long now = System.currentTimeMillis();
        server.add("speedx", "easy", "a1", "Old", null, 700, now - 10 * 24 * HOUR);
        server.add("speedx", "easy", "a2", "Week", null, 300, now - 3 * 24 * HOUR);
        server.add("speedx", "easy", "a3", "Today", null, 200, now - HOUR);
        dialog.showBoards("easy");
        await(() -> names().length() > 0);
        assertTrue(shown(R.id.scoreContainer));
        // Tab 0 lists all three rows; tab 2 keeps only the hour-old one and tab 1 drops the
        // ten-day-old one.
        assertEquals("Old Week Today", names());

        SegmentedView tabs = dialog.findViewById(R.id.tableSelector);
        tabs.getChildAt(2).performClick();
        assertEquals(2, tabs.getSelectedIndex());
        assertEquals("Today", names());
        tabs.getChildAt(1).performClick();
        assertEquals("Week Today", names());

        dialog.dismiss();
        dialog.showBoards("easy");
        await(() -> names().length() > 0);
        // After dismissing and reopening, the dialog returns to the last chosen tab.
        assertEquals(1, tabs.getSelectedIndex());
        assertEquals("Week Today", names());
    }

    @Test
    public void unreachableServerShowsNoNetworkAndErrorRowsUntilTheBoardsLoad() throws Exception {
        // With the stub stopped, the dialog shows the no-network and error views, and textScore
        // shows the best score stored in preferences.
        server.stop();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt(activity.getString(R.string.best_score_key, "hard"), 1200).commit();
        dialog.showBoards("hard");
        await(() -> shown(R.id.noNetwork));
        assertTrue(shown(R.id.error));
        assertEquals("1200", ((TextView) dialog.findViewById(R.id.textScore)).getText().toString());

        dialog.dismiss();
        // The same dialog, shown again after the property names a new stub, loads the boards and
        // hides both views.
        server = new HighScoreServer("YOUR_HIGHSCORE_KEY");
        System.setProperty("speedx.highscore.url", server.url(server.start(0)));
        server.add("speedx", "hard", "me", "Me", null, 1200, System.currentTimeMillis() - HOUR);
        dialog.showBoards("hard");
        await(() -> names().length() > 0);
        assertFalse(shown(R.id.noNetwork));
        assertFalse(shown(R.id.error));
    }
}
