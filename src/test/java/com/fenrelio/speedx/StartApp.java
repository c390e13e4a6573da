package com.fenrelio.speedx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelio.glu.view.GLSurfaceView;
import com.fenrelio.stubs.AdServer;
import com.fenrelio.stubs.HighScoreServer;
import com.fenrelio.testing.Host;
import com.fenrelio.testing.GLTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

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
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;

    @Test
    public void run() throws Exception {
        AdServer ads = new AdServer(0, System.getProperty("ad", "image")).start();
        HighScoreServer scores = new HighScoreServer("YOUR_HIGHSCORE_KEY");
        System.setProperty("speedx.ad.trackerUrl", ads.trackerUrl());
        System.setProperty("speedx.highscore.url", scores.url(scores.start(0)));
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // the device's media player (the music's length) and accelerometer
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        String events = System.getProperty("events", "-");
        try (BufferedReader in = new BufferedReader(events.equals("-")
                ? new InputStreamReader(System.in) : new FileReader(events))) {
            app.startActivity(new Intent(app, Com_Shephertz_ZapakLauncher.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            settle(1000);
            show("start");
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    play(line);
                    show(line);
                }
            }
        } finally {
            while (!stack.isEmpty()) {
                stack.pop().pause().stop().destroy();
            }
            ads.stop();
            scores.stop();
        }
    }

    private void play(String line) throws Exception {
        String[] word = line.split("\\s+", 2);
        String arg = word.length > 1 ? word[1] : "";
        String[] n = arg.split("\\s+");
        if (stack.isEmpty()) {
            return;
        }
        Activity top = stack.peek().get();
        Dialog dialog = dialog();
        switch (word[0]) {
            case "tap":
                touch(top, MotionEvent.ACTION_DOWN, n);
                settle(50);
                touch(top, MotionEvent.ACTION_UP, n);
                break;
            case "down":
                touch(top, MotionEvent.ACTION_DOWN, n);
                break;
            case "up":
                touch(top, MotionEvent.ACTION_UP, n);
                break;
            case "key":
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
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                        .setTimestamp(SystemClock.elapsedRealtimeNanos())
                        .setValues(new float[] { Float.parseFloat(n[0]), Float.parseFloat(n[1]), Float.parseFloat(n[2]) })
                        .build());
                break;
            case "wait":
                settle(Integer.parseInt(arg));
                return;
            case "click":
                View target = find(dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView(), arg);
                if (target == null) {
                    System.out.println("no \"" + arg + "\" on screen");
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
        settle(300);
    }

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
        for (int t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            follow();
        }
    }

    private void follow() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                System.out.println("started " + intent.getAction() + " " + intent.getData());
                continue;
            }
            if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.push(controller);
            View view = glView(controller.get().getWindow().getDecorView());
            if (view != null) {
                Host.showSurface((GLSurfaceView) view);
            }
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            if (!stack.isEmpty() && stack.peek().get().isFinishing() == false) {
                stack.peek().restart().resume();
            }
            done.pause().stop().destroy();
        }
    }

    private static View glView(View view) {
        if (view instanceof GLSurfaceView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = glView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown view whose text is the given one, or with null the first edit field. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (text == null ? view instanceof EditText
                : view instanceof TextView && !(view instanceof EditText) && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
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

    private static Dialog dialog() {
        Dialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown = dialog;
            }
        }
        return shown;
    }

    private void show(String event) {
        StringBuilder screen = new StringBuilder("> ").append(event).append('\n');
        if (stack.isEmpty()) {
            System.out.println(screen.append("  (no activity)"));
            return;
        }
        Activity top = stack.peek().get();
        screen.append("  activity: ").append(top.getClass().getSimpleName()).append('\n');
        if (top instanceof GameActivity && ((GameActivity) top).renderer != null) {
            SpeedxRenderer renderer = ((GameActivity) top).renderer;
            screen.append("  game: ").append(renderer.state).append(", score ").append(renderer.getScore())
                    .append(", difficulty ").append(renderer.getDifficulty())
                    .append(((GameActivity) top).music != null && ((GameActivity) top).music.isPlaying() ? ", music playing" : "").append('\n');
        } else {
            describe(top.getWindow().getDecorView(), screen);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            screen.append("  dialog: ").append(dialog.getClass().getSimpleName()).append('\n');
            describe(dialog.getWindow().getDecorView(), screen);
        }
        System.out.print(screen);
    }

    private static void describe(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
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
