/*
 * Hosts the game: onCreate reads the saved nickname and settings, loads the sound and music, puts
 * a GLSurfaceView driven by a SpeedxRenderer on screen and builds the help, settings and result
 * dialogs and the Twitter and Facebook sessions. onResume and onPause start and stop the GL view,
 * a fresh accelerometer thread feeding the renderer, and the music. Code on other threads reaches
 * the UI through small post helpers that hand Runnables to one main-thread Handler, while Back
 * becomes renderer state changes queued onto the GL thread. The numbered dialogs 1 to 8, with no
 * 5, are made once by showDialog and refreshed each time in onPrepareDialog.
 */
package com.fenrelio.speedx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.codecarpet.fbconnect.FacebookSession;
import com.codecarpet.twitter.TwitterSession;
import com.fenrelio.glu.view.GLSurfaceView;
import com.fenrelio.speedx.util.SoundManager;
import com.openfeint.api.Notification;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintSettings;

/**
 * The game: the GL view with its renderer, the music, and the dialogs the menus ask for.
 */
public final class GameActivity extends Activity {

    private static final String FEINT_NAME = "speedx";
    private static final String FEINT_KEY = "YOUR_OPENFEINT_KEY";
    private static final String FEINT_SECRET = "YOUR_OPENFEINT_SECRET";
    private static final String FEINT_ID = "YOUR_OPENFEINT_ID";

    SpeedxRenderer renderer;
    GLSurfaceView glView;
    /**
     * Raised whenever the name dialog is prepared.
     */
    boolean dialogOpen;
    Toast toast;
    MediaPlayer music;
    /**
     * Only when this is set does onResume start the music again.
     */
    boolean musicEnabled;
    boolean paused;
    /**
     * Created during construction on the main thread, so every Runnable posted here runs on the UI
     * thread, in posting order.
     */
    final Handler handler = new Handler();
    TwitterSession twitter;
    FacebookSession facebook;
    ShareDialog resultDialog;
    /**
     * One instance shared by the help, settings and result dialogs and dialog 8.
     */
    DialogInterface.OnDismissListener dismissListener;
    int versionCode;
    String nickname;
    String customData;

    // OpenFeint on or off; read on the GL thread too.
    private volatile boolean feintEnabled;
    /**
     * A single task object, so each showConfigLaterToast posts the same instance.
     */
    private final ShowOnceToastTask configLaterToast = new ShowOnceToastTask(this);
    private HelpDialog helpDialog;
    private ConfigActivity configDialog;
    private Dialog overlay;
    private SensorManager sensorManager;
    /**
     * Replaced on every onResume, because a Thread that has been started cannot be started again.
     */
    private AccelerometerThread accelerometer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both values are "" until something has been saved under their keys.
        nickname = prefs.getString(getString(R.string.nickname_pref_key), "");
        customData = prefs.getString(getString(R.string.custom_data_pref_key), "");
        try {
            // versionCode stays 0 if the package lookup fails.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        dismissListener = new DialogDismissListener(this);

        // The sound switch is read from the preference under achievement_pref_key and is on by
        // default.
        SoundManager.getInstance().setEnabled(prefs.getBoolean(getString(R.string.achievement_pref_key), true));
        SoundManager.getInstance().loadSound(this, R.raw.input1);
        new ResourcePreloadTask(this).execute();
        // Before the GL view: the menu's first frame may ask for the music (postState).
        music = MediaPlayer.create(this, R.raw.music);
        // MediaPlayer.create returns null when the player cannot be made, which is why every later
        // use checks music for null.
        if (music != null)
            music.setLooping(true);

        glView = new GLSurfaceView(this);
        // EnableInputRunnable asks for focus, so that the confirm keys reach the game.
        glView.setFocusableInTouchMode(true);
        // The renderer's constructor enters the main menu and starts its RenderThread, so it is
        // made once, here.
        renderer = new SpeedxRenderer(this, glView);
        glView.setRenderer(renderer);
        setContentView(glView);

        helpDialog = new HelpDialog(this);
        helpDialog.setOnDismissListener(dismissListener);
        configDialog = new ConfigActivity(this);
        configDialog.setOnDismissListener(dismissListener);

        twitter = new TwitterSession();
        facebook = new FacebookSession(new FeintLoginCallback(this));

        // connect here is paired with disconnect in onDestroy.
        resultDialog = new HighScoreDialog(this, versionCode);
        resultDialog.setOnDismissListener(dismissListener);
        resultDialog.connect();
        // OpenFeint is brought back at launch only when the stored preference says it was on; with
        // no value stored it stays off.
        if (prefs.getBoolean(getString(R.string.openfeint_pref_key), false))
            startSession(false, true);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // The GL view resumes first, then the renderer unlocks its menu and marks its clock to be
        // rebased, so the time away is not counted.
        glView.onResume();
        // Back from a screen opened over the menu (the OpenFeint dashboard): the menu takes input again.
        renderer.resume();
        // Each resume gets a new thread that passes tilt to the renderer.
        accelerometer = new AccelerometerThread(renderer);
        accelerometer.start();
        sensorManager.registerListener(accelerometer, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        // The music resumes only when its setting is on and the player exists.
        if (musicEnabled && music != null)
            music.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        glView.onPause();
        // The listener is removed before the thread is interrupted, and onResume registers the new
        // thread in its place.
        sensorManager.unregisterListener(accelerometer);
        accelerometer.interrupt();
        if (music != null && music.isPlaying())
            music.pause();
    }

    @Override
    protected void onDestroy() {
        // Releasing the player here ends its use; nothing else touches music after onDestroy.
        resultDialog.disconnect();
        if (music != null)
            music.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the main menu the menu screen decides, and its return value says whether Back was
            // consumed.
            if (renderer.state == GameState.MAIN_MENU)
                return renderer.menuScreen.onBackPressed();
            if (renderer.state == GameState.IN_PROGRESS) {
                // queueEvent runs the change on the GL thread, where the renderer applies every
                // change of state.
                glView.queueEvent(new PauseGameRunnable(renderer));
                return true;
            }
            // Back leaves the pause menu for the run, and the other menus for the main menu.
            glView.queueEvent(renderer.state == GameState.PAUSE ? new ResumeGameRunnable(renderer)
                    : new MainMenuRunnable(renderer));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cases: 1 name entry, 2 tweet text, 3 reset score, 4 music notice, 6 going offline, 7
        // OpenFeint question, 8 custom-mode prompt.
        switch (id) {
            case 1: {
                View view = View.inflate(this, R.layout.name_entry, null);
                AlertDialog dialog = builder.setTitle(R.string.dialog_name_title).setView(view)
                        .setPositiveButton(R.string.button_submit, new SaveNameListener(this, view))
                        .setNegativeButton(android.R.string.cancel, new ClearFlagListener(this)).create();
                dialog.setOnDismissListener(new RefreshTwitterOnDismissListener(this));
                ((TextView) view.findViewById(R.id.nickname)).addTextChangedListener(new ScoreNameWatcher(this, dialog));
                view.findViewById(R.id.facebook_button).setOnClickListener(new FacebookClickListener(this));
                view.findViewById(R.id.twitter_button).setOnClickListener(new TwitterClickListener(this));
                return dialog;
            }
            case 2: {
                // The layout's root is itself the EditText, hence the direct cast.
                EditText text = (EditText) View.inflate(this, R.layout.tweet_dialog, null);
                AlertDialog dialog = builder.setTitle(R.string.dialog_tweet_title).setView(text)
                        .setPositiveButton(R.string.button_send, new SubmitNameListener(this, text))
                        .setNegativeButton(android.R.string.cancel, null).create();
                dialog.setOnDismissListener(new RefreshOnDismissListener(this));
                text.addTextChangedListener(new NameInputWatcher(this, dialog));
                return dialog;
            }
            case 3:
                return builder.setMessage(R.string.dialog_reset_score)
                        .setPositiveButton(android.R.string.ok, new ClearScoreListener(this))
                        .setNegativeButton(android.R.string.cancel, null).create();
            case 4:
                return builder.setMessage(R.string.dialog_music_notice).setPositiveButton(android.R.string.ok, null)
                        .setCancelable(true).setOnCancelListener(new CancelSoundListener(this)).create();
            case 6: {
                Dialog dialog = builder.setMessage(R.string.dialog_online_off)
                        .setPositiveButton(android.R.string.ok, new ResetProgressListener(this))
                        .setNegativeButton(android.R.string.cancel, null).create();
                dialog.setOnDismissListener(new RefreshOnDismissListener(this));
                return dialog;
            }
            case 7:
                return builder.setMessage(R.string.dialog_online_prompt)
                        .setPositiveButton(android.R.string.yes, new DismissAndRestartListener(this))
                        .setNegativeButton(android.R.string.no, null).create();
            case 8:
                return builder.setMessage(R.string.dialog_custom_prompt)
                        .setPositiveButton(R.string.button_defaults, new SetFlagOnClickListener(this))
                        .setNeutralButton(R.string.button_configure, new ExitOnClickListener(this)).create();
        }
        // Any other id, 5 included, gives null, so showDialog produces no dialog for it.
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // The listeners' own buttons take the dismiss listeners of 7 and 8 off, so they are set again
        // each time; setting the texts lets the watchers set the positive button, which create makes
        // (once) where showDialog has not.
        dialog.create();
        switch (id) {
            case 1:
                dialogOpen = true;
                ((TextView) dialog.findViewById(R.id.nickname)).setText(nickname);
                ((TextView) dialog.findViewById(R.id.custom_data)).setText(customData);
                break;
            case 2:
                ((TextView) dialog.findViewById(R.id.tweet_text)).setText("");
                break;
            case 7:
                dialog.setOnDismissListener(new ShowMenuOnDismissListener(this));
                break;
            case 8:
                dialog.setOnDismissListener(dismissListener);
                break;
        }
    }

    boolean isUnlockEnabled() {
        // Read on the GL thread; feintEnabled is volatile so the latest value is seen there.
        return feintEnabled;
    }

    void scheduleRefresh() {
        // This and the other post helpers may be called from the GL thread; each only posts, so
        // the work happens on the UI thread.
        handler.post(new OpenLeaderboardsRunnable(this));
    }

    /**
     * Custom mode starts at once once its prompt was answered or its set-up saved; else the prompt is
     * shown (dialog 8).
     */
    boolean promptFirstRun() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Custom mode may start when tutorial_displayed is 1 or a saved custom configuration
        // exists; otherwise the prompt is posted and false tells the caller to wait.
        if (prefs.getInt(getString(R.string.tutorial_displayed), 0) == 1 || prefs.contains("__custom_config__"))
            return true;
        handler.post(new ShowPromptTask(this));
        return false;
    }

    void postState(boolean on) {
        handler.post(new MusicPlaybackRunnable(this, on));
    }

    void postUpdate() {
        handler.post(new OpenDashboardRunnable(this));
    }

    void showConfigLaterToast() {
        handler.post(configLaterToast);
    }

    void showNotice() {
        handler.post(new DelayedDialogTask(this));
    }

    /**
     * Turns OpenFeint on.
     */
    void startSession(boolean prompted, boolean restored) {
        // The flag and preference are set before OpenFeint is initialised.
        storeFeintEnabled(true);
        OpenFeint.initialize(this, new OpenFeintSettings(FEINT_NAME, FEINT_KEY, FEINT_SECRET, FEINT_ID),
                new OpenFeintApprovalDelegate(this));
        Notification.setDelegate(new AchievementNotificationDelegate(this));
    }

    /**
     * Turns OpenFeint off and logs out.
     */
    void endSession(boolean declined) {
        storeFeintEnabled(false);
        handler.post(new LogoutRunnable(this));
    }

    private void storeFeintEnabled(boolean on) {
        feintEnabled = on;
        // commit writes at once; onCreate reads this value at the next launch, and once any value
        // exists SpeedxRenderer.endRun stops passing rank -1, so the OpenFeint question is no
        // longer asked.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(getString(R.string.openfeint_pref_key), on).commit();
    }

    void showConfigDialog() {
        glView.setRenderMode(0);
        // Its dismissal goes through dismissListener, set in onCreate.
        configDialog.show();
    }

    void showHelpDialog() {
        glView.setRenderMode(0);
        helpDialog.show();
    }

    void showResultDialog(String mode) {
        glView.setRenderMode(0);
        // The boards shown are those of the given mode; dismissal goes through dismissListener.
        resultDialog.showBoards(mode);
    }

    // After a Facebook login: the name dialog again, so the score can be posted.
    static void showNameDialog(GameActivity activity, int score) {
        // showDialog reuses the dialog made the first time and runs onPrepareDialog again, which
        // refills the nickname and custom data.
        activity.showDialog(1);
    }

    void sendFacebookPost(final int score) {
        // An indeterminate progress dialog stays up until ClearOverlayRunnable or
        // ShowErrorRunnable runs.
        overlay = ProgressDialog.show(this, null, getString(R.string.scores_sending), true);
        new Thread() {
            @Override
            public void run() {
                try {
                    // The post runs on this background thread; catching every Exception means any
                    // failure ends in ShowErrorRunnable on the UI thread.
                    facebook.post(getString(R.string.share_score, score));
                    runOnUiThread(new ClearOverlayRunnable(GameActivity.this));
                } catch (Exception e) {
                    runOnUiThread(new ShowErrorRunnable(GameActivity.this));
                }
            }
        }.start();
    }

    static void clearOverlay(GameActivity activity) {
        // Clearing the field makes a second call do nothing.
        if (activity.overlay != null) {
            activity.overlay.dismiss();
            activity.overlay = null;
        }
    }

    static void showToast(GameActivity activity, int resId) {
        // A new Toast each time; the newest is kept in activity.toast.
        Toast toast = new Toast(activity);
        View view = View.inflate(activity, R.layout.notification, null);
        ((TextView) view.findViewById(R.id.message)).setText(resId);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        activity.toast = toast;
        toast.show();
    }
}
