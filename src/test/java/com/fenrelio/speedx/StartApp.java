/*
 * Turns a line-based event script into a session with the app. play parses each line into a touch,
 * key, tilt, wait, click or type action. The action goes to the dialog showing over the top
 * activity, or else to the activity itself, and show then prints a text picture of the screen. A
 * stack of activity controllers is the shared state: follow pushes activities as their intents are
 * started and pops finished ones, resuming the one beneath. Activity changes and video progress
 * are picked up between settle's 20 ms ticks. The GL game screen is reported from renderer and
 * menu fields, every other screen by walking its view tree.
 */
package com.fenrelio.speedx;

import static com.fenrelio.testing.Host.field;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.fenrelio.glu.view.GLSurfaceView;
import com.fenrelio.speedx.util.SoundManager;
import com.fenrelio.stubs.AdServer;
import com.fenrelio.stubs.HighScoreServer;
import com.fenrelio.testing.Host;
import com.fenrelio.testing.GLTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * The start command (see README): runs the app in its host, Robolectric, from its launcher, with the
 * stand-in ad and high-score servers, follows the activities it starts as Android would, does the
 * window system's part for the GL view (native graphics, so that labels have their real size) and plays host events from a file (-Devents=FILE) or standard
 * input. Not one of the tests that mvn test runs.
 */
@RunWith(GLTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** The length the host's media player gives every media: the music and a video ad. */
    private static final int MEDIA_MS = 10000;
    /**
     * Main menu and difficulty submenu labels in the order the menu line prints them.
     */
    private static final int[] MAIN = { R.string.menu_main_0, R.string.menu_main_1, R.string.menu_main_2,
            R.string.menu_main_3, R.string.menu_main_4 };
    private static final int[] SUB = { R.string.new_mode_easy, R.string.new_mode_normal, R.string.new_mode_hard,
            R.string.menu_sub_pure, R.string.menu_sub_custom };
    // The settings rows in MenuScreen's order, and the entries of rows 4, 6 and 7.
    private static final int[] OPTIONS = { R.string.menu_option_0, R.string.menu_option_1, R.string.menu_option_2,
            R.string.menu_option_6, R.string.menu_option_3, R.string.menu_option_4, R.string.menu_option_5,
            R.string.menu_option_7, R.string.menu_option_8, R.string.menu_option_9 };
    /**
     * Indexed by the same row as OPTIONS; a row's selected index picks its label, and null rows
     * have no list of choices.
     */
    private static final int[][] ENTRIES = { null, null, null, null,
            { R.string.menu_value_normal, R.string.menu_value_reversed }, null,
            { R.string.menu_value_level_0, R.string.menu_value_level_1, R.string.menu_value_level_2 },
            { R.string.menu_value_mode_0, R.string.menu_value_mode_1 }, null, null };

    /**
     * The top of the deque is the activity that receives events.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    /**
     * How many toasts have been printed already, so each toast is printed once.
     */
    private int toastsShown;
    private VideoView video;
    private MediaPlayer videoPlayer;
    /**
     * Uptime at which the video's completion fires; set to Long.MAX_VALUE once it fires, so it
     * fires only once.
     */
    private long videoEnd;

    @Test
    public void run() throws Exception {
        // The ad kind comes from -Dad and is "image" by default.
        AdServer ads = new AdServer(0, System.getProperty("ad", "image")).start();
        HighScoreServer scores = new HighScoreServer("YOUR_HIGHSCORE_KEY");
        // The app is pointed at both local servers through system properties.
        System.setProperty("speedx.ad.trackerUrl", ads.trackerUrl());
        System.setProperty("speedx.highscore.url", scores.url(scores.start(0)));
        app = RuntimeEnvironment.getApplication();
        // A fixed Android ID gives code that reads it the same value on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // the device's media player (every media's length) and accelerometer
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
        // Registers an accelerometer so getDefaultSensor finds it and tilt events have a sensor to
        // carry.
        shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // "-", the default, reads events from standard input.
        String events = System.getProperty("events", "-");
        try (BufferedReader in = new BufferedReader(events.equals("-")
                ? new InputStreamReader(System.in) : new FileReader(events))) {
            launch();
            show("start");
            // Blank lines and lines starting with # are skipped and print nothing.
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    play(line);
                    show(line);
                }
            }
        } finally {
            // Runs even if a line throws: every remaining activity is torn down from the top, then
            // both servers stop.
            while (!stack.isEmpty()) {
                stack.pop().pause().stop().destroy();
            }
            ads.stop();
            scores.stop();
        }
    }

    /** As tapping the app's icon: its launcher starts in a new task. */
    private void launch() throws Exception {
        // An intent started from the application context needs FLAG_ACTIVITY_NEW_TASK; follow
        // builds the launcher activity during the settle.
        app.startActivity(new Intent(app, Com_Shephertz_ZapakLauncher.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle(1000);
    }

    private void play(String line) throws Exception {
        // The first word is the command and the rest its argument. n splits the argument into
        // numbers, so "tap 240 160" gives n = {"240", "160"}.
        String[] word = line.split("\\s+", 2);
        String arg = word.length > 1 ? word[1] : "";
        String[] n = arg.split("\\s+");
        // launch only acts when no activity is left; with an empty stack every other line is
        // ignored.
        if (word[0].equals("launch") && stack.isEmpty()) {
            launch();
            return;
        }
        if (stack.isEmpty()) {
            return;
        }
        Activity top = stack.peek().get();
        // Looked up once, so both halves of a key press or tap target the same dialog.
        Dialog dialog = dialog();
        switch (word[0]) {
            case "tap":
                touch(top, MotionEvent.ACTION_DOWN, n);
                // 120 ms of frames pass between press and release.
                settle(120);
                touch(top, MotionEvent.ACTION_UP, n);
                break;
            case "down":
                touch(top, MotionEvent.ACTION_DOWN, n);
                break;
            case "up":
                touch(top, MotionEvent.ACTION_UP, n);
                break;
            case "key":
                // The name is upper-cased and prefixed, so "key back" becomes KEYCODE_BACK. A down
                // and an up follow with no time between them.
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg.toUpperCase());
                for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
                    KeyEvent event = new KeyEvent(action, code);
                    if (dialog != null) {
                        dialog.dispatchKeyEvent(event);
                    } else {
                        top.dispatchKeyEvent(event);
                    }
                }
                break;
            case "tilt":
                SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
                // Needs three numbers, x, y and z, stamped with the current elapsed-realtime
                // nanos.
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                        .setTimestamp(SystemClock.elapsedRealtimeNanos())
                        .setValues(new float[] { Float.parseFloat(n[0]), Float.parseFloat(n[1]), Float.parseFloat(n[2]) })
                        .build());
                break;
            case "wait":
                // Returns early so the wait is not lengthened by the usual 300 ms.
                settle(Integer.parseInt(arg));
                return;
            case "click":
                View target = find(dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView(), arg);
                if (target == null) {
                    System.out.println("no \"" + arg + "\" on screen");
                } else if (!target.isEnabled()) {
                    System.out.println("\"" + arg + "\" is disabled");
                } else if (target.getParent() instanceof ListView) {
                    ListView list = (ListView) target.getParent();
                    int position = list.getPositionForView(target);
                    list.performItemClick(target, position, list.getItemIdAtPosition(position));
                } else {
                    target.performClick();
                }
                break;
            case "type":
                View focus = dialog != null ? dialog.getCurrentFocus() : top.getCurrentFocus();
                if (!(focus instanceof EditText)) {
                    // If the focus is not a text field, the first visible field on screen is used
                    // instead.
                    focus = find(dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView(), null);
                }
                if (focus == null) {
                    System.out.println("no field on screen");
                } else {
                    ((EditText) focus).setText(arg);
                }
                break;
            default:
                System.out.println("unknown event: " + line);
        }
        // Every other event is followed by 300 ms of settled time.
        settle(300);
    }

    /**
     * Coordinates are view pixels. The event goes to a showing dialog if there is one, and is
     * recycled after dispatch.
     */
    private void touch(Activity top, int action, String[] xy) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.dispatchTouchEvent(event);
        } else {
            top.dispatchTouchEvent(event);
        }
        event.recycle();
    }

    /**
     * Lets time pass as a device would: the main looper runs, the clock moves and the GL thread draws;
     * then follows the activities started and finished meanwhile.
     */
    private void settle(int ms) throws Exception {
        // ms is rounded up to 20 ms ticks. The real 20 ms sleep gives the GL thread time to draw
        // frames at each clock step.
        for (int t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            follow();
            playVideo();
        }
    }

    /** The device's player for a video view on screen: prepared once it shows, complete after the media's length. */
    private void playVideo() throws Exception {
        // Comparing with the last video keeps a view from being prepared again on every tick.
        // Completion is checked only while no new video view shows.
        VideoView view = stack.isEmpty() ? null : findView(stack.peek().get().getWindow().getDecorView(), VideoView.class);
        if (view != null && view != video && view.isShown()) {
            video = view;
            videoPlayer = new MediaPlayer();
            // The player gets the URI the video view was given, so it reports MEDIA_MS as its
            // length.
            videoPlayer.setDataSource(app, Uri.parse(shadowOf(video).getVideoURIString()));
            videoPlayer.prepare();
            videoEnd = SystemClock.uptimeMillis() + videoPlayer.getDuration();
            shadowOf(video).getOnPreparedListener().onPrepared(videoPlayer);
        } else if (video != null && SystemClock.uptimeMillis() >= videoEnd) {
            videoEnd = Long.MAX_VALUE;
            shadowOf(video).getOnCompletionListener().onCompletion(videoPlayer);
        }
    }

    private void follow() throws Exception {
        Intent intent;
        // Drains every intent started since the last tick. Intents with no component are only
        // printed, not started.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                System.out.println("started " + intent.getAction() + " " + intent.getData());
                continue;
            }
            if (!stack.isEmpty()) {
                // The old top is paused and stopped before the new activity is built, as on a
                // device.
                stack.peek().pause().stop();
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.push(controller);
            // A GL view needs a surface before it draws frames.
            GLSurfaceView view = findView(controller.get().getWindow().getDecorView(), GLSurfaceView.class);
            if (view != null) {
                Host.showSurface(view);
            }
        }
        // Pops finished activities one by one. The activity beneath is resumed only if it is not
        // finishing itself; otherwise the loop pops it too.
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            if (!stack.isEmpty() && stack.peek().get().isFinishing() == false) {
                stack.peek().restart().resume();
            }
            done.pause().stop().destroy();
        }
    }

    /**
     * Depth-first, the view itself before its children in child order; returns the first match or
     * null.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findView(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown view whose text is the given one, or with null the first edit field. */
    private static View find(View view, String text) {
        // Invisible subtrees are skipped whole.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // With text, the view must be a non-field TextView whose trimmed text matches, ignoring
        // case; with null, any EditText matches.
        if (text == null ? view instanceof EditText
                : view instanceof TextView && !(view instanceof EditText) && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            // A view that is not clickable and not in a list hands the click to its parent if the
            // parent is clickable.
            return view.isClickable() || view.getParent() instanceof ListView || text == null ? view
                    : ((View) view.getParent()).isClickable() ? (View) view.getParent() : view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the last dialog in the shown list that is still showing, or null.
     */
    private static Dialog dialog() {
        Dialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown = dialog;
            }
        }
        return shown;
    }

    private void show(String event) throws Exception {
        StringBuilder screen = new StringBuilder("> ").append(event).append('\n');
        if (stack.isEmpty()) {
            System.out.println(screen.append("  (no activity)"));
            return;
        }
        Activity top = stack.peek().get();
        screen.append("  activity: ").append(top.getClass().getSimpleName()).append('\n');
        // A game screen is described from renderer fields; the cell is printed only while a run is
        // in progress.
        if (top instanceof GameActivity && ((GameActivity) top).renderer != null) {
            SpeedxRenderer renderer = ((GameActivity) top).renderer;
            screen.append("  game: ").append(renderer.state).append(", score ").append(renderer.getScore())
                    .append(", difficulty ").append(renderer.getDifficulty())
                    .append(renderer.state == GameState.IN_PROGRESS ? ", cell " + renderer.column : "")
                    .append(((GameActivity) top).music != null && ((GameActivity) top).music.isPlaying() ? ", music playing" : "").append('\n');
            menu(renderer, screen);
        } else {
            describe(top.getWindow().getDecorView(), screen);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            screen.append("  dialog: ").append(dialog.getClass().getSimpleName()).append('\n');
            describe(dialog.getWindow().getDecorView(), screen);
        }
        // Prints only the toasts shown since the last print.
        for (List<Toast> toasts = shadowOf(app).getShownToasts(); toastsShown < toasts.size(); toastsShown++) {
            screen.append("  toast: ").append(((TextView) toasts.get(toastsShown).getView().findViewById(R.id.message)).getText()).append('\n');
        }
        // Counts plays per raw resource, printing one line per play. The record is then cleared so
        // the next print shows only new sounds.
        ShadowSoundPool sounds = shadowOf((SoundPool) field(SoundManager.getInstance(), "pool"));
        for (Field raw : R.raw.class.getFields()) {
            for (int i = sounds.getResourcePlaybacks(raw.getInt(null)).size(); i > 0; i--) {
                screen.append("  sound: ").append(raw.getName()).append('\n');
            }
        }
        sounds.clearPlayed();
        System.out.print(screen);
    }

    /** The menu line: the GL menu that is up and what it draws, from the string resources it draws. */
    private void menu(SpeedxRenderer renderer, StringBuilder screen) throws Exception {
        MenuScreen menu = renderer.menuScreen;
        RecordBuffer[] rows = (RecordBuffer[]) field(menu, "settingsButtons");
        StringBuilder line = new StringBuilder();
        if (renderer.state == GameState.PAUSE || renderer.state == GameState.GAME_OVER) {
            MenuView panel = (MenuView) field(renderer, renderer.state == GameState.PAUSE ? "pauseMenu" : "gameOverMenu");
            int best = (Integer) field(panel, "secondValue");
            // The second value is printed only when above zero.
            line.append(field(panel, "title")).append(", ").append(app.getString(R.string.panel_label_first)).append(' ')
                    .append(field(panel, "firstValue"))
                    .append(best > 0 ? ", " + app.getString(R.string.panel_label_second) + " " + best : "");
            for (TextTextureTask item : (TextTextureTask[]) field(panel, "items")) {
                if (!item.visible) {
                    line.append(" | ").append(field(item, "text"));
                }
            }
        } else if (renderer.state != GameState.MAIN_MENU || rows == null) {
            return;
        } else if (menu.launched) {
            line.append("settings");
            for (int i = 0; i < rows.length; i++) {
                line.append(" | ").append(app.getString(OPTIONS[i]));
                if (rows[i].entries != null) {
                    line.append(": ").append(app.getString(ENTRIES[i][rows[i].selected]));
                } else if (rows[i].listener != null) {
                    line.append(": ").append(app.getString(rows[i].checked ? R.string.menu_toggle_on : R.string.menu_toggle_off));
                }
                line.append(rows[i].disabled ? " (grey)" : "");
            }
        } else if (menu.startingLevel) {
            boolean scores = (Boolean) field(menu, "highScoresMode");
            line.append(scores ? "high scores" : "play");
            // The high-scores submenu leaves out the last SUB label.
            for (int i = 0; i < (scores ? SUB.length - 1 : SUB.length); i++) {
                line.append(" | ").append(app.getString(SUB[i]));
            }
        } else {
            line.append("main menu");
            for (int id : MAIN) {
                line.append(" | ").append(app.getString(id));
            }
        }
        screen.append("  menu: ").append(line).append('\n');
    }

    /**
     * Walks visible views depth-first, printing loaded page URLs and text views with their kind. A
     * check box shows [x] or [ ], a text view with empty text is skipped, and a text field is
     * always printed.
     */
    private static void describe(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            screen.append("    page: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 || view instanceof EditText) {
            String kind = view instanceof EditText ? "field" : view instanceof CompoundButton
                    ? (((CompoundButton) view).isChecked() ? "[x]" : "[ ]") : view instanceof Button ? "button" : "text";
            screen.append("    ").append(kind).append(": ").append(((TextView) view).getText().toString().trim())
                    .append(view.isEnabled() ? "" : " (disabled)").append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            describe(((ViewGroup) view).getChildAt(i), screen);
        }
    }
}
