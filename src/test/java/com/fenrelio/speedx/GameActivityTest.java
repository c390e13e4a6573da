/*
 * Plays GameActivity through its GL view. Touches go to glView, the renderer's menu screen reacts
 * on the frames the GL thread draws, and dialogs, toasts and started activities appear on the main
 * looper. start builds the activity, gives glView a surface and runs 60 frames. stop is also the
 * @After hook; it clears the score-server property and tears the activity down, and tests call it
 * midway to restart and check what was saved. frames advances the clock and waits for the
 * renderer. tap, tapMain and tapSetting turn menu rows into screen points measured from the
 * bottom.
 */
package com.fenrelio.speedx;

import static com.fenrelio.testing.Host.showSurface;
import static com.fenrelio.testing.Host.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.codecarpet.fbconnect.FBLoginActivity;
import com.codecarpet.fbconnect.FacebookSession;
import com.codecarpet.twitter.TwitterLoginActivity;
import com.codecarpet.twitter.TwitterSession;
import com.fenrelio.speedx.util.SoundManager;
import com.fenrelio.testing.GLTestRunner;
import com.openfeint.api.ui.DashboardActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(GLTestRunner.class)
public class GameActivityTest {
    /**
     * The surface size that the touch arithmetic in tapMain, tapSetting and the game-over menu
     * assumes.
     */
    private static final int W = 480, H = 320;
    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    private void start() throws Exception {
        // Every media source reports a 60000 ms duration with no preparation delay, so the music
        // player can start and report isPlaying.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        showSurface(activity.glView);
        // 60 steps of 50 ms each is 3 s of clock, which lets the opening menu settle before the
        // first tap.
        frames(60);
    }

    @After
    public void stop() {
        System.clearProperty("speedx.highscore.url");
        // controller is null if start never ran or stop already ran, so a second call does
        // nothing.
        if (controller != null) {
            ((ViewGroup) activity.glView.getParent()).removeView(activity.glView);
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Runs the clock on in 50 ms steps, each drawn by the GL thread while it draws at all. */
    private void frames(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Waits up to 50 × 2 ms for the renderer's frameTime to reach this clock point, so the
            // step has actually been drawn before the next one.
            long now = SystemClock.uptimeMillis();
            for (int k = 0; k < 50 && activity.renderer.frameTime < now; k++)
                Thread.sleep(2);
        }
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Gives the condition 500 rounds of 10 ms plus idling (about 5 s), then fails the test.
        for (int i = 0; i < 500; i++) {
            if (done.getAsBoolean())
                return;
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail();
    }

    /** A finger down and up at (x, y), y counted from the bottom as the GL menus count it. */
    private void tap(float x, float y) throws InterruptedException {
        // Android counts y from the top, so y = 164 from the bottom becomes 320 − 164 = 156 on
        // screen.
        activity.glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, H - y, 0));
        frames(2);
        activity.glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, H - y, 0));
        frames(2);
    }

    // Robolectric's Paint makes a label 1 px high and 1 px a letter wide, so the main menu and
    // submenu rows lie at 169, 168, ... from the left edge of the logo, the settings rows at 164, 163, ...
    private void tapMain(int row) throws Exception {
        LightStreakEffect logo = (LightStreakEffect) field(activity.renderer.menuScreen, "logoRenderer");
        // x is one pixel inside the logo's left edge. y starts at (int)(320 × 0.53) = 169 for row
        // 0 and drops one pixel per row, so row 2 is at 167.
        tap((W - (int) logo.getWidth()) / 2 + 1, (int) (H * 0.53f) - row);
    }

    private void tapSetting(int row) throws InterruptedException {
        // x is the screen centre (240) and row 3 is at 164 − 3 = 161 from the bottom.
        tap(W / 2, 164 - row);
    }

    private AlertDialog alert() {
        // Idling first lets a dialog posted by the last tap show before asking for the latest
        // alert.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Plays an easy run until it crashes and chooses "submit score" on the game-over menu. */
    private AlertDialog playAndOpenNameDialog() throws Exception {
        // The first row 0 opens the play submenu, and the second picks its first row, which the
        // name test later sees as the easy difficulty.
        tapMain(0);
        frames(30);
        tapMain(0);
        frames(40);
        tap(W / 2, H / 2);
        // Runs up to 3000 frames (150 s of clock) until the renderer reports GAME_OVER.
        for (int i = 0; i < 3000 && activity.renderer.state != GameState.GAME_OVER; i++)
            frames(1);
        frames(30);
        // The game-over menu stacks its three items up from the panel's bottom, as MenuView does.
        int lowest = (int) ((int) ((1 - (0.3f + 0.15f * 3)) * H / 2) + (H / 30 + 1 / 2f));
        tap(W / 2, (int) (lowest + 1.1f));
        return alert();
    }

    @Test
    public void settingsRowsAreStoredAndReadBackAtTheNextStart() throws Exception {
        start();
        // Music plays from the start because the media info above gives it a duration.
        assertTrue(activity.music.isPlaying());
        tapMain(2);
        frames(60);
        // Row 0 turns sound off in the SoundManager singleton and row 1 stops the music.
        tapSetting(0);
        assertFalse((Boolean) field(SoundManager.getInstance(), "enabled"));
        tapSetting(1);
        assertFalse(activity.music.isPlaying());
        // Row 3 opens a notice dialog; cancelling it must leave that row unchecked.
        tapSetting(3);
        AlertDialog notice = alert();
        assertTrue(notice.isShowing());
        notice.cancel();
        frames(2);
        assertFalse(((RecordBuffer[]) field(activity.renderer.menuScreen, "settingsButtons"))[3].checked);
        // Rows 4, 6 and 7 each step their choice; row 7 also shows the config_later toast.
        tapSetting(4);
        tapSetting(6);
        tapSetting(7);
        assertEquals(activity.getString(R.string.config_later),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertFalse(prefs.getBoolean(activity.getString(R.string.music_pref_key), true));
        // The speed is now stored as 0; the default of 2 would show if nothing had been written.
        assertEquals(0, prefs.getInt(activity.getString(R.string.config_speed), 2));

        stop();
        // The singleton outlives the activity, so it is set back to true to prove the next start
        // turns it off again from storage.
        SoundManager.getInstance().setEnabled(true);
        start();
        assertFalse((Boolean) field(SoundManager.getInstance(), "enabled"));
        assertFalse(activity.music.isPlaying());
        RecordBuffer[] rows = (RecordBuffer[]) field(activity.renderer.menuScreen, "settingsButtons");
        assertFalse(rows[0].checked);
        assertFalse(rows[1].checked);
        assertFalse(rows[3].checked);
        assertEquals(1, rows[4].selected);
        assertEquals(0, rows[6].selected);
        assertEquals(0, rows[7].selected);
    }

    @Test
    public void nameDialogNeedsANameAndHandsTheRunToTheScoreboard() throws Exception {
        System.setProperty("speedx.highscore.url", "http://127.0.0.1:9/hs.php");
        start();
        AlertDialog dialog = playAndOpenNameDialog();
        EditText name = dialog.findViewById(R.id.nickname);
        // The positive button stays disabled until a name has been typed.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("Ann");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.custom_data)).setText("first go");
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        HighScoreDialog board = (HighScoreDialog) activity.resultDialog;
        assertTrue(board.isShowing() && board.online);
        assertTrue(board.score > 0);
        // The board gets the same score the renderer holds, with the difficulty, name and country
        // from the dialog.
        assertEquals(activity.renderer.getScore(), board.score);
        assertEquals("easy", field(board, "difficulty"));
        assertEquals("Ann", field(board, "playerName"));
        assertEquals("first go", field(board, "playerCountry"));
        // The entered name is also saved as the nickname preference.
        assertEquals("Ann", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.nickname_pref_key), null));
    }

    @Test
    public void sharingLogsInThenSendsAndAFailedTweetAuthorisesAgain() throws Exception {
        start();
        AlertDialog dialog = playAndOpenNameDialog();
        // Without a session the first press starts TwitterLoginActivity. Once that activity has
        // been set up, the second press opens the tweet dialog.
        dialog.findViewById(R.id.twitter_button).performClick();
        assertEquals(TwitterLoginActivity.class.getName(), nextStarted());
        Robolectric.buildActivity(TwitterLoginActivity.class).setup();
        dialog.findViewById(R.id.twitter_button).performClick();
        AlertDialog tweet = alert();
        ((TextView) tweet.findViewById(R.id.tweet_text)).setText("Hi");
        click(tweet, DialogInterface.BUTTON_POSITIVE);
        // Waits until the session has sent exactly one tweet, "Hi".
        await(() -> activity.twitter.sent.equals(List.of("Hi")));
        dialog.findViewById(R.id.twitter_button).performClick();
        tweet = alert();
        // The reopened tweet box is empty, and its send button is disabled until text is entered.
        assertEquals("", ((TextView) tweet.findViewById(R.id.tweet_text)).getText().toString());
        assertFalse(tweet.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((TextView) tweet.findViewById(R.id.tweet_text)).setText("Again");
        // A fresh session replaces the logged-in one, so this send fails and the activity starts
        // the Twitter login again.
        activity.twitter = new TwitterSession();
        click(tweet, DialogInterface.BUTTON_POSITIVE);
        await(() -> TwitterLoginActivity.class.getName().equals(nextStarted()));

        dialog.findViewById(R.id.facebook_button).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        // The Facebook login is asked for publish_stream as its first permission.
        assertEquals("publish_stream", login.getStringArrayExtra("permissions")[0]);
        Robolectric.buildActivity(FBLoginActivity.class, login).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.facebook_button).performClick();
        String text = activity.getString(R.string.share_score, activity.renderer.getScore());
        // The post is the share_score text with the current score, and the latest dialog must have
        // closed once posting ends.
        await(() -> activity.facebook.posts.equals(List.of(text)) && !ShadowDialog.getLatestDialog().isShowing());
        // A session built with null makes the post fail, which must end in the connection-error
        // toast.
        activity.facebook = new FacebookSession(null);
        activity.sendFacebookPost(0);
        await(() -> activity.toast != null);
        assertEquals(activity.getString(R.string.msg_connection_error),
                ((TextView) activity.toast.getView().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void exitButtonAndBackOnTheMainMenuFinish() throws Exception {
        start();
        // Row 4 of the main menu is exit and finishes the activity at once.
        tapMain(4);
        assertTrue(activity.isFinishing());
        stop();
        start();
        // After row 2 opens settings, the first back returns to the main menu and only the second
        // back finishes.
        tapMain(2);
        frames(30);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        frames(30);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpButtonShowsTheHelpPage() throws Exception {
        start();
        tapMain(3);
        shadowOf(Looper.getMainLooper()).idle();
        HelpDialog help = (HelpDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // The help dialog loads the English help page from the app's assets.
        assertEquals("file:///android_asset/help/en.html",
                shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl());
        help.dismiss();
        frames(2);
        // The menu's busy flag is false again once the help dialog is dismissed.
        assertFalse((Boolean) field(activity.renderer.menuScreen, "busy"));
    }

    @Test
    public void rowNineOpensTheCustomModeSetUpWhichSavesTheConfig() throws Exception {
        start();
        // promptFirstRun is false on a fresh start and becomes true once the custom-mode set-up
        // has saved a config.
        assertFalse(activity.promptFirstRun());
        tapMain(2);
        frames(60);
        tapSetting(9);
        shadowOf(Looper.getMainLooper()).idle();
        ConfigActivity setup = (ConfigActivity) ShadowDialog.getLatestDialog();
        for (int i = 0; i < 10 && setup.isShowing(); i++)
            setup.findViewById(R.id.tutorial_button_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(setup.isShowing());
        assertTrue(activity.promptFirstRun());
    }

    @Test
    public void openFeintIsTurnedOnThroughItsPromptAndRowEightLogsOut() throws Exception {
        start();
        // A tap near the top-right corner opens the OpenFeint prompt; accepting it turns unlocking
        // on, and the same tap then opens the dashboard.
        tap(W - 20, H - 20);
        click(alert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isUnlockEnabled());
        tap(W - 20, H - 20);
        assertEquals(DashboardActivity.class.getName(), nextStarted());

        stop();
        start();
        // The enabled state survives a restart.
        assertTrue(activity.isUnlockEnabled());
        tapMain(2);
        frames(60);
        // Settings row 8 logs out, turns unlocking off and shows the logged-out toast.
        tapSetting(8);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isUnlockEnabled());
        assertEquals(activity.getString(R.string.msg_logged_out),
                ((TextView) activity.toast.getView().findViewById(R.id.message)).getText().toString());
    }
}
