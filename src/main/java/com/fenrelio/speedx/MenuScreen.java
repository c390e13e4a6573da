/*
 * Runs the game's animated front menu on the GL thread: a camera flies through an endless
 * 13-vertex ring tunnel with obstacle boxes and a particle light, and three button lists (main
 * menu, mode submenu, settings) are drawn over it. onTouch only stores the latest touch, and
 * drawFrame does all hit testing, state changes and drawing once per frame, then shifts the track
 * forward by whole segments and spawns new boxes. Flags such as launched, startingLevel, busy and
 * paused, plus several timestamps, are shared between drawFrame, the button drawers and the small
 * public methods that other classes call. init must run with a live GL context before the first
 * drawFrame, because the button arrays and textures are built there.
 */
package com.fenrelio.speedx;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.fenrelio.glu.Color;
import com.fenrelio.glu.GLMatrixUtil;
import com.fenrelio.glu.GLUtil;
import com.fenrelio.glu.GLVector;
import com.fenrelio.glu.particle.ParticleRenderer;
import com.fenrelio.glu.particle.PointEmitter;
import com.fenrelio.glu.particle.Vector2;
import com.fenrelio.glu.text.TextAlign;
import com.fenrelio.glu.text.TextBatch2;
import com.fenrelio.glu.view.GLSurfaceView;
import com.fenrelio.speedx.util.ObjectPool;
import com.fenrelio.speedx.util.SoundManager;

import java.lang.reflect.Method;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Acts as the surface's touch listener, but touches are only recorded here; each press or release
 * is turned into an action later, inside the next drawFrame.
 */
final class MenuScreen implements View.OnTouchListener {
    final GameActivity activity;
    /**
     * 2·sin(π/12) is the chord between neighbouring vertices of a unit ring split into 12 steps of
     * 30°, about 0.5176. It is passed to the spline builder and to every added box.
     */
    private static final float maxTilt = (float)(2f * Math.sin(Math.PI/12));
    /**
     * The fog colour is all-zero RGBA, so exponential fog fades distant tunnel geometry to black.
     */
    private static final float[] fogColor = new float[] { 0f, 0f, 0f, 0f };
    /**
     * Thirteen entries, one per ring vertex index 0..12. Index 12 repeats the angle of index 0, so
     * each ring closes on itself.
     */
    private static final float[] xAngles = new float[13];
    private static final float[] yAngles = new float[13];
    private static final float[] zAngles = new float[13];
    private static final float[] waveScale = new float[13];
    /**
     * Source rectangles handed to GLUtil.drawTexture for the top banner (256×32) and for the
     * corner button. The corner button's rectangle is inset by one texel inside a 64-texel square.
     */
    private static final int[] bannerRect = new int [] { 0, 32, 256, -32 };
    private static final int[] cursorRect = new int [] { 1, 64-1, 64-1, -(64-1) };

    /**
     * Packed colours for the obstacle boxes. One is picked at random for each spawn and passed to
     * ObstacleDebris.addBox.
     */
    private static final int[] obstacleColors;

    static {
        // angle runs from π at i = 0 down to −π at i = 12 in steps of π/6. For example, i = 3
        // gives π/2, so yAngles[3] ≈ 1.571 and xAngles[3] ≈ 402.1.
        for (int i = 0; i <= 12; i++) {
            double angle = (6 - i) * 2 * Math.PI / 12;
            xAngles[i] = (float)(256 * angle);
            yAngles[i] = (float)angle;
        }

        // Rotation angles around the track axis, 0 to 2π in 30° steps. The last entry, 2π, is a
        // full turn.
        for (int i = 0; i <= 12; i++) {
            zAngles[i] = (float)(i * 2 * Math.PI / 12);
        }

        // All five colours share alpha 0.04, so the boxes are drawn faint.
        List<Color> colorList = new ArrayList<Color>();
        colorList.add(new Color(0.4f, 0.8f, 0.3f, 0.04f));
        colorList.add(new Color(0.8f, 0.8f, 0.2f, 0.04f));
        colorList.add(new Color(0.3f, 0.9f, 0.8f, 0.04f));
        colorList.add(new Color(0.8f, 0.3f, 0.7f, 0.04f));
        colorList.add(new Color(1f, 0.4f, 0.1f, 0.04f));

        obstacleColors = new int[colorList.size()];
        for (int i = 0; i < colorList.size(); i++)
            obstacleColors[i] = colorList.get(i).getSwappedColor();

        // This works out to waveScale[k] = 2·sin(|6−k|·π/12). Index 6 is never written and stays
        // 0. For example, waveScale[5] = waveScale[7] ≈ 0.518 and waveScale[1] ≈ 1.932.
        waveScale[0] = 2f;
        waveScale[12] = 2f;
        for (int i = 1; i < 6; i++) {
            float scale = (float)(2f * Math.sin(i * Math.PI / 12));
            waveScale[6 - i] = scale;
            waveScale[6 + i] = scale;
        }
    }

    private final GLSurfaceView surfaceView;
    private final SpeedxRenderer renderer;
    private final TextBatch2 textRenderer;
    /**
     * While set, drawMainButtons and drawSubButtons ignore touches and drawFrame does not leave
     * the paused state. It is set before UI-thread tasks are posted and cleared by unlock(). It is
     * also raised briefly around calls that draw a fading, non-interactive main menu.
     */
    private boolean busy = false;

    /**
     * Rect objects are reused as spawn records: left holds the kind (always 1), top the absolute
     * segment, right the ring vertex and bottom the colour. They are acquired in increasing
     * segment order, which pruneSpawns depends on.
     */
    private ObjectPool eventPool = new ObjectPool(Rect.class, 20);
    /**
     * Owns the obstacle box meshes. Boxes are added by spawnObstacles and removed in count by
     * pruneSpawns.
     */
    private ObstacleDebris tunnel = new ObstacleDebris();
    /**
     * Produces successive track points. Each advance call yields one new ring centre and axis, so
     * it must be called exactly once per new segment slot.
     */
    private SplinePath trackBuilder = new SplinePath(maxTilt, true);
    /**
     * Every spawnInterval-th absolute segment gets a box. spawnedUpTo is the first absolute
     * segment not yet considered, so no segment is spawned twice.
     */
    private int spawnInterval = 5, spawnedUpTo = 0;
    /**
     * Start time of the current black fade, either in or out. It also locks menu input until 1000
     * ms after that time. −1 means "take the next frame's time".
     */
    private long lastTapTime = -1L;
    /**
     * False while the fade-in from black is running, and true once it is complete. The name does
     * not match this meaning.
     */
    private boolean introPlaying = false;
    /**
     * False while the fade-to-black before a level start is running. When it turns true, drawFrame
     * returns true once.
     */
    private boolean outroFinished = true;
    private int logoTexture;
    private int cursorTextureA;
    private int cursorTextureB;
    private LightStreakEffect logoRenderer;
    private int backgroundTexture;
    private int itemTexture0;
    private int itemTexture1;
    private int itemTexture2;
    private int itemTexture3;
    private int itemTexture4;
    private int subTexture0;
    private int subTexture1;
    private int subTexture2;
    private int subTexture3;
    private int subTexture4;
    private int optionTexture0;
    private int optionTexture1;
    private int optionTexture2;
    private int optionTexture3;
    private int optionTexture4;
    private int optionTexture5;
    private int optionTexture6;
    private int optionTexture7;
    private int optionTexture8;
    private int optionTexture9;
    private int labelTextureB;
    private int labelTextureA;
    private int modeNormalTexture;
    private int modeReversedTexture;
    private int lightTexture1;
    private int lightTexture0;
    private int difficultyTexture2;
    private int difficultyTexture1;
    private int difficultyTexture0;
    /**
     * The three button lists are built in init. Their order fixes the index each switch statement
     * below acts on.
     */
    private RecordBuffer[] mainButtons;
    private RecordBuffer[] subButtons;
    private RecordBuffer[] settingsButtons;
    /**
     * pauseOffset is the frame time at which drawing stopped. On resume it is used to shift
     * segmentBaseTime, so the tunnel does not jump ahead by the paused duration.
     */
    private boolean paused = false;
    private long pauseOffset;
    /**
     * Sliding window of 26 track slots. leftSegments is used as each ring's centre, rightSegments
     * as its axis, and upVectors as the frame's up direction, carried from slot to slot.
     */
    private GLVector[] leftSegments = new GLVector[26];
    private GLVector[] rightSegments = new GLVector[26];
    private GLVector[] upVectors = new GLVector[26];
    /**
     * Absolute index of slot 0. drawFrame subtracts it from the elapsed segment count to get a
     * slot index.
     */
    private int segmentOffset = 0;
    /**
     * Scratch arrays used by advanceTrack to rotate the dropped front GLVector objects into the
     * tail slots without allocating.
     */
    private GLVector[] savedLeftSegments = new GLVector[26];
    private GLVector[] savedRightSegments = new GLVector[26];
    private GLVector[] savedUpVectors = new GLVector[26];
    /**
     * Fixed-point vertex data, 26 rings × 13 vertices × xyz, kept in the same slot order as the
     * segment arrays.
     */
    private int[] ringVertices;
    /**
     * advanceTrack's last setAxisAngle call uses zAngles[12] = 2π. drawTrackSegment then reuses
     * this matrix to turn the interpolated up vector.
     */
    private Matrix4 rotator = new Matrix4();
    private GLVector binormal = new GLVector();
    private GLVector tangent = new GLVector();
    private GLVector tangentDelta = new GLVector();
    /**
     * Frame time at which segment counting began. Each 80 ms of elapsed time is one segment.
     */
    private long segmentBaseTime = -1L;
    private IntBuffer quadBuffer;
    /**
     * launched is true while the settings list is shown, and startingLevel while the mode submenu
     * is shown. If neither is set, the main menu is shown. launchTime and startTime are when each
     * was opened.
     */
    boolean launched;
    private long launchTime;
    private boolean timedMode;
    /**
     * Start of the main-menu reveal. When reset to −1, the next frame restarts the reveal and, in
     * timedMode, restarts the logo effect.
     */
    long menuStartTime = -1L;
    boolean startingLevel;
    private long startTime;
    /**
     * hovering is true while the finger is on the corner button. tapped is true while a touch is
     * down anywhere else, and only tapped drives the menu rows.
     */
    private boolean hovering;
    private boolean tapped;
    private float touchX;
    private float touchY;
    private boolean touching;
    /**
     * When set, the main-menu reveal offset is 0 instead of 500 or 1000 ms, and the submenu is
     * drawn fading out for 500 ms after menuStartTime.
     */
    boolean fastStart;
    /**
     * Used for the frame delta handed to the particle system and for pause bookkeeping.
     */
    private long lastFrameTime = -1L;
    private boolean highScoresMode;
    /**
     * Runnables built once and reused. restartTask and resumeTask are queued onto the GL thread by
     * the back key. The other three are posted to the UI thread, each right after busy is set.
     */
    private Runnable restartTask = new RestartTask(MenuScreen.this);
    private Runnable resumeTask = new ResumeTask(MenuScreen.this);
    private Random random = new Random();
    private boolean pendingExit;
    String mode;
    private Runnable showHighScoresTask = new StartNewGameTask(MenuScreen.this);
    private Runnable showHelpTask = new LoadLevelTask(MenuScreen.this);
    private Runnable showConfigTask = new ExitLevelTask(MenuScreen.this);
    /**
     * Change listeners attached to the settings rows in init. Toggle rows report through onDone
     * and cycling rows through onResult.
     */
    private GameEventAdapter onOptionOne = new VibrationSettingListener(this);
    private GameEventAdapter onOptionZero = new AchievementSettingListener(this);
    private GameEventAdapter onOptionTwo = new SoundSettingListener(this);
    private GameEventAdapter onOptionThree = new MusicSettingListener(this);
    private GameEventAdapter onOptionFive = new BooleanPreferenceSetter(this);
    private GameEventAdapter onOptionFour = new ReversedPreferenceSetter(this);
    private GameEventAdapter onOptionSix = new IntPreferenceSetter(this);
    private GameEventAdapter onOptionSeven = new GameModeListener(this);
    /**
     * Replaced in init by a renderer sized for maxParticles. The same lightSource is attached to
     * both renderers.
     */
    private ParticleRenderer sceneRenderer = new ParticleRenderer();
    private PointEmitter lightSource;
    private GLVector cameraPosition;

    /**
     * Builds the initial 26-slot track and its ring vertices, the fade quad, and the
     * camera-following particle emitter. Textures and buttons wait for init.
     */
    public MenuScreen(GLSurfaceView surfaceView, GameActivity activity, SpeedxRenderer renderer, TextBatch2 textRenderer) {
        this.surfaceView = surfaceView;
        this.activity = activity;
        this.renderer = renderer;
        this.textRenderer = textRenderer;

        // Box meshes are built before any box can be added by spawnObstacles.
        tunnel.buildMeshes();
        // 26 slots × 13 vertices × 3 coordinates = 1014 ints.
        int size = 26 * 13 * 3;
        ringVertices = new int[size];

        GLVector right = tangent;
        Matrix4 rotator = new Matrix4();
        for (int i = 0; i < 26; i++) {
            leftSegments[i] = new GLVector();
            rightSegments[i] = new GLVector();
            upVectors[i] = new GLVector();
        }

        // Slot 0 takes the spline's current end point. Its up vector starts as +Y, and every later
        // up vector is derived from it.
        trackBuilder.getEndPoint(leftSegments[0], rightSegments[0]);
        upVectors[0] = new GLVector(0, 1, 0);

        // Carries the up vector along the track. It is turned by the angle between consecutive
        // axes, about their cross product, so the rings do not twist from one slot to the next.
        for (int i = 0, index = 0; i <= 25; i++) {
            if (i > 0) {
                trackBuilder.advance(leftSegments[i], rightSegments[i]);

                // right starts out aliased to the tangent field and serves as scratch here. It
                // first holds the rotation axis, then each ring vertex.
                right = GLVector.normalizedCross(rightSegments[i - 1], rightSegments[i], right);
                float dot = GLVector.dot(rightSegments[i - 1], rightSegments[i]);
                // Dots at or above 1 − 1e−7 are treated as parallel. This keeps acos away from
                // inputs above 1, which would give NaN, and skips the rotation entirely.
                float theta = dot >= 1f - 1e-7f ? 0f : (float)Math.acos(dot);
                if (theta != 0f)
                    rotator.setAxisAngle(right, theta);
                GLVector lastUp = upVectors[i - 1];
                GLVector currentUp = upVectors[i];

                if (theta == 0f) {
                    currentUp.x = lastUp.x;
                    currentUp.y = lastUp.y;
                    currentUp.z = lastUp.z;
                } else {
                    rotator.transform(lastUp, currentUp);
                }
            }

            GLVector S = leftSegments[i];
            GLVector axis = rightSegments[i];
            GLVector newUp = upVectors[i];

            // Each vertex is the up vector spun about the axis by zAngles[j] and moved to the ring
            // centre. With a unit up vector the ring has radius 1, and vertex 12 coincides with
            // vertex 0.
            for (int j = 0; j <= 12; j++) {
                rotator.setAxisAngle(axis, zAngles[j]);
                rotator.transform(newUp, right);
                right.x += S.x;
                right.y += S.y;
                right.z += S.z;
                ringVertices[index++] = GLUtil.toFixed(right.x);
                ringVertices[index++] = GLUtil.toFixed(right.y);
                ringVertices[index++] = GLUtil.toFixed(right.z);
            }
        }

        // Four fixed-point corners spanning −1..1 in x and y at z = 0. They are drawn as a fan
        // under the unit ortho projection for the black fades.
        quadBuffer = GLUtil.allocateIntBuffer(12);
        new GLVector(-1, -1, 0).put(quadBuffer);
        new GLVector(-1, 1, 0).put(quadBuffer);
        new GLVector(1, 1, 0).put(quadBuffer);
        new GLVector(1, -1, 0).put(quadBuffer);
        quadBuffer.position(0);

        cameraPosition = new GLVector(0f, 0f, 0f);
        // The emitter's origin is the shared cameraPosition vector. drawTrackSegment moves it
        // every frame, so the particles follow the camera.
        lightSource = new PointEmitter(cameraPosition, new Color(1f, 0.8f, 0f).getNativeColor(),
                new Vector2(0.5f, 1.5f), new Vector2(30, 50), new Vector2(0.5f, 2f));
        sceneRenderer.addEmitter(lightSource);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        touching = event.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_MOVE == event.getAction();
        return true;
    }

    /**
     * Repeated calls keep the first pause time. The frame loop resumes on the first frame where
     * busy is clear.
     */
    public final void pause() {
        if (!paused) {
            paused = true;
            pauseOffset = lastFrameTime;
        }
    }

    /**
     * Clearing introPlaying and lastTapTime makes the next frames replay the 1000 ms fade-in from
     * black. The fade-in also blocks button input for that second.
     */
    public final void start() {
        introPlaying = false;
        lastTapTime = -1L;

        fastStart = startingLevel = false;
        surfaceView.setOnTouchListener(this);
    }

    /**
     * Lets drawMainButtons and drawSubButtons accept touches again, and lets a pending pause end.
     */
    public final void unlock() {
        busy = false;
    }

    /**
     * Clearing launched makes the next frame leave the settings branch of drawFrame.
     */
    final void openSubmenu() {
        launched = false;
    }

    /**
     * Clearing startingLevel makes the next frame leave the submenu branch of drawFrame.
     */
    final void closeSubmenu() {
        startingLevel = false;
    }

    /**
     * The next drawFrame restarts the main-menu reveal clock from its own frame time.
     */
    final void refresh() {
        menuStartTime = -1L;
    }

    /**
     * With fastStart clear, the main menu uses the 500 or 1000 ms reveal offset and the submenu
     * fade-out is not drawn.
     */
    final void commitSelection() {
        fastStart = false;
    }

    /**
     * Settings open queues restartTask on the GL thread. The submenu open queues resumeTask. On
     * the bare main menu the activity finishes. The key is always reported as handled.
     */
    public final boolean onBackPressed() {
        if (launched)
            surfaceView.queueEvent(restartTask);
        else if (startingLevel)
            surfaceView.queueEvent(resumeTask);
        else
            activity.finish();
        return true;
    }

    /**
     * Only the submenu reached through high scores reacts. The play submenu is left as it is.
     */
    public final void retryIfNeeded() {
        if (startingLevel && highScoresMode)
            surfaceView.queueEvent(resumeTask);
    }

    /**
     * Needs a current GL context. It uploads every text and image texture, builds the button
     * lists, loads saved settings into them, and enables point sprites only when the GL extension
     * string lists point-size arrays.
     */
    public final void init(GL10 gl, int logoBitmapResourceId, int maxParticles) {
        Paint paint = new Paint();
        paint.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/bangiz.ttf"));
        paint.setTextSize(80f);
        paint.setAntiAlias(true);
        paint.setColor(0xffffffff);

        // One texture per logo letter. The two E entries are uploaded separately, so the
        // light-streak effect gets six textures in display order.
        final String[] chars = new String[] { "S", "P", "E", "E", "D", "X" };
        int[] textures = new int[chars.length];

        for (int i = 0; i < chars.length; i++)
            textures[i] = textRenderer.loadText(gl, chars[i], paint);

        logoRenderer = new LightStreakEffect(textRenderer, textures);

        paint.setTextSize(20);
        labelTextureA = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_toggle_off, paint);
        labelTextureB = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_toggle_on, paint);
        itemTexture0 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_main_0, paint);
        itemTexture1 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_main_1, paint);
        itemTexture2 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_main_2, paint);
        itemTexture3 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_main_3, paint);
        itemTexture4 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_main_4, paint);
        subTexture3 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_sub_pure, paint);
        subTexture0 = textRenderer.loadImage(gl, activity.getResources(), R.string.new_mode_easy, paint);
        subTexture1 = textRenderer.loadImage(gl, activity.getResources(), R.string.new_mode_normal, paint);
        subTexture2 = textRenderer.loadImage(gl, activity.getResources(), R.string.new_mode_hard, paint);
        subTexture4 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_sub_custom, paint);
        optionTexture0 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_option_0, paint);
        optionTexture1 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_option_1, paint);
        optionTexture2 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_option_2, paint);
        optionTexture3 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_option_3, paint);
        optionTexture4 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_option_4, paint);
        optionTexture5 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_option_5, paint);
        optionTexture6 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_option_6, paint);
        optionTexture7 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_option_7, paint);
        optionTexture8 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_option_8, paint);
        optionTexture9 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_option_9, paint);
        modeNormalTexture = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_value_normal, paint);
        modeReversedTexture = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_value_reversed, paint);
        lightTexture0 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_value_mode_0, paint);
        lightTexture1 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_value_mode_1, paint);
        difficultyTexture2 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_value_level_2, paint);
        difficultyTexture1 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_value_level_1, paint);
        difficultyTexture0 = textRenderer.loadImage(gl, activity.getResources(), R.string.menu_value_level_0, paint);

        // Main-menu order is play, high scores, settings, help, exit. drawMainButtons switches on
        // these indices.
        mainButtons = new RecordBuffer[] {
                new RecordBuffer(itemTexture0),
                new RecordBuffer(itemTexture1),
                new RecordBuffer(itemTexture2),
                new RecordBuffer(itemTexture3),
                new RecordBuffer(itemTexture4) };
        subButtons = new RecordBuffer[] {
                new RecordBuffer(subTexture0),
                new RecordBuffer(subTexture1),
                new RecordBuffer(subTexture2),
                new RecordBuffer(subTexture3),
                new RecordBuffer(subTexture4) };
        // optionTexture6 sits at index 3, so the indices below follow array order, not texture
        // numbering. Rows 8 and 9 get no listener and are handled by index in drawButtons.
        settingsButtons = new RecordBuffer[] {
                new RecordBuffer(optionTexture0),
                new RecordBuffer(optionTexture1),
                new RecordBuffer(optionTexture2),
                new RecordBuffer(optionTexture6),
                new RecordBuffer(optionTexture3),
                new RecordBuffer(optionTexture4),
                new RecordBuffer(optionTexture5),
                new RecordBuffer(optionTexture7),
                new RecordBuffer(optionTexture8),
                new RecordBuffer(optionTexture9) };
        // Each row's starting state comes from the default shared preferences, with the defaults
        // shown when a key is missing.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        settingsButtons[0].checked = settings.getBoolean(activity.getString(R.string.achievement_pref_key), true);
        settingsButtons[0].listener = onOptionZero;
        settingsButtons[1].checked = settings.getBoolean(activity.getString(R.string.vibration_pref_key), true);
        settingsButtons[1].listener = onOptionOne;
        settingsButtons[2].checked = settings.getBoolean(activity.getString(R.string.sound_pref_key), true);
        settingsButtons[2].listener = onOptionTwo;
        settingsButtons[3].checked = settings.getBoolean(activity.getString(R.string.music_pref_key), false);
        settingsButtons[3].listener = onOptionThree;
        // A cycling row's selected index must match the entry order added next. Here a stored true
        // maps to entry 1, the reversed one.
        settingsButtons[4].selected = settings.getBoolean(activity.getString(R.string.config_reversed), false) ? 1 : 0;
        settingsButtons[4].addEntry(modeNormalTexture, "normal");
        settingsButtons[4].addEntry(modeReversedTexture, "reversed");
        settingsButtons[4].listener = onOptionFour;
        settingsButtons[5].checked = settings.getBoolean(activity.getString(R.string.config_save_failed), true);
        settingsButtons[5].listener = onOptionFive;
        // The stored int is used directly as the entry index, so it must be 0, 1 or 2. Default 2
        // selects the third entry.
        settingsButtons[6].selected = settings.getInt(activity.getString(R.string.config_speed), 2);
        settingsButtons[6].addEntry(difficultyTexture0, String.valueOf(0));
        settingsButtons[6].addEntry(difficultyTexture1, String.valueOf(1));
        settingsButtons[6].addEntry(difficultyTexture2, String.valueOf(2));
        settingsButtons[6].listener = onOptionSix;
        // This mapping is inverted: a stored true selects entry 0 and false selects entry 1.
        settingsButtons[7].selected = settings.getBoolean(activity.getString(R.string.mode_pref_key), false) ? 0 : 1;
        settingsButtons[7].addEntry(lightTexture0, String.valueOf(0));
        settingsButtons[7].addEntry(lightTexture1, String.valueOf(1));
        settingsButtons[7].listener = onOptionSeven;

        logoTexture = loadTexture(gl, R.drawable.menu_logo);
        cursorTextureA = loadTexture(gl, R.drawable.menu_corner_button);
        cursorTextureB = loadTexture(gl, R.drawable.menu_corner_button_pressed);

        // The background texture is not loaded here. The given id is bound directly as the tunnel
        // texture in drawFrame.
        backgroundTexture = logoBitmapResourceId;
        // Row 1 is the vibration toggle. If it is on, the activity is told at startup.
        if (settingsButtons[1].checked)
            activity.postState(true);

        // The particle renderer built in the constructor is discarded. The emitter must be added
        // again to the new one.
        sceneRenderer = new ParticleRenderer(maxParticles);
        sceneRenderer.addEmitter(lightSource);
        sceneRenderer.setPointSpritesEnabled(renderer.extensions.contains("OES_point_size_array")
                || renderer.extensions.contains("GL_OES_point_size_array"));
        sceneRenderer.setPointSizeEnabled(renderer.extensions.contains("OES_point_size_array")
                || renderer.extensions.contains("GL_OES_point_size_array"));
    }

    /**
     * Decodes a drawable with the renderer's decode options, uploads it as level 0 with linear
     * filtering and no mipmaps, and returns the GL texture name.
     */
    private int loadTexture(GL10 gl, int logoResourceId) {
        Bitmap logo = BitmapFactory.decodeResource(activity.getResources(), logoResourceId, SpeedxRenderer.decodeOptions);
        int texture = GLUtil.createTexture(gl);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, logo, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // texImage2D has already copied the pixels into GL, so the bitmap's memory can be freed at
        // once.
        logo.recycle();
        return texture;
    }

    /**
     * Changes only the displayed checkbox of the music row. The listener is not called and no
     * preference is written.
     */
    public final void resetMusicOption() {
        settingsButtons[3].checked = false;
    }

    /**
     * Draws one menu frame and moves the tunnel forward. It returns true only on the frame where
     * the fade-out to black completes; that same frame also pauses the menu. While paused it
     * returns false without drawing.
     */
    public final boolean drawFrame(GL10 gl, long frameTimeMillis, int screenWidth, int screenHeight) {
        // On the very first frame, segment time and the menu reveal both start now, and the logo
        // effect starts without delay.
        if (segmentBaseTime < 0) {
            segmentBaseTime = frameTimeMillis;
            menuStartTime = frameTimeMillis;

            logoRenderer.start(frameTimeMillis, 0);
        } else if (!busy && paused) {
            long elapsed = frameTimeMillis - pauseOffset;
            segmentBaseTime += elapsed;
            paused = false;

            for (int i = 0; i < mainButtons.length; i++)
                mainButtons[i].startMillis = 0;
            for (int i = 0; i < settingsButtons.length; i++)
                settingsButtons[i].startMillis = 0;
        }

        // Set to −1 by refresh(). In timedMode the logo effect starts 500 ms late, giving the
        // fading settings list room.
        if (menuStartTime < 0) {
            menuStartTime = frameTimeMillis;
            if (timedMode)
                logoRenderer.start(frameTimeMillis, 500);
        }

        // Checked after the resume step, so a pause that is still held, by busy or by the outro,
        // skips the frame entirely.
        if (paused)
            return false;

        if (lastFrameTime < 0)
            lastFrameTime = frameTimeMillis;

        // The frame delta in seconds drives the particle update. The first frame gives 0.
        float delta = (frameTimeMillis - lastFrameTime) / 1000f;
        lastFrameTime = frameTimeMillis;
        int currentSegment;
        float interpolation;

        float zoomRatio = screenHeight / 320f;
        // One slot per 80 ms. For example, 250 ms after segmentBaseTime with segmentOffset 0 gives
        // slot 3 and interpolation 10/80 = 0.125. advanceTrack then moves the window by 3, so
        // later frames count from the new offset.
        currentSegment = (int)((frameTimeMillis - segmentBaseTime) / 80) - segmentOffset;
        interpolation = (frameTimeMillis - segmentBaseTime) % 80 / 80f;
        // A negative slot means segmentBaseTime and segmentOffset disagree. Indexing with it would
        // read outside the track window, so the frame fails loudly.
        if (currentSegment < 0) {
            throw new RuntimeException("INVALID SEGMENT >>> " +
                    segmentBaseTime + " " + frameTimeMillis + " " + currentSegment + " / " + pauseOffset);
        }

        boolean initialized = false;
        // Set by markTransition. It forces the play path in custom mode, index 4, on the next
        // frame.
        if (pendingExit) {
            highScoresMode = false;
            changeState(frameTimeMillis, 4);
        }

        // Corner button size is 80×69 in 320-px-high units. At a 480-px height zoomRatio is 1.5,
        // so it covers 120×103 px in the bottom-right corner, starting at y = 377 measured from
        // the bottom.
        int cursorX = screenWidth - (int)(80 * zoomRatio), cursorY = screenHeight - (int)(69 * zoomRatio);
        if (this.touching) {
            // Touch y grows downward, so it is flipped to GL's bottom-up coordinates before the
            // comparison. Lifting off the corner button notifies the activity through postUpdate.
            hovering = touchX >= cursorX && screenHeight - touchY >= cursorY;
        } else {
            if (hovering) activity.postUpdate();
            hovering = false;
        }
        // A touch over the corner button never counts as a row press.
        tapped = touching && !hovering;
        // The camera reads up to slot currentSegment + 7, within the 26 slots. Frames that fall
        // further behind skip drawing, but the track and spawns still advance.
        if (currentSegment < 13) {
            gl.glViewport(0, 0, screenWidth, screenHeight);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            GLMatrixUtil.setOrthoUnit(gl);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();

            gl.glEnable(GL10.GL_DEPTH_TEST);
            gl.glDepthFunc(GL10.GL_LEQUAL);
            gl.glDepthMask(true);

            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glClear(GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_COLOR_BUFFER_BIT);

            gl.glEnable(GL10.GL_BLEND);
            gl.glDepthMask(false);
            gl.glColor4f(1f, 1f, 1f, 1f);
            // The banner fades from full to 0.05 alpha over 1 s after settings open, then stays at
            // 0.05. On return in timedMode it rises back. For example, 500 ms after launch alpha
            // is 0.05 + 0.95·0.5 = 0.525.
            if (launched) {
                if (frameTimeMillis - launchTime < 1000) {
                    gl.glColor4f(1f, 1f, 1f,
                            (0.05f + 0.95f * (1f - (frameTimeMillis - launchTime) / 1000f)));
                } else
                    gl.glColor4f(1f, 1f, 1f, 0.05f);
            } else if (timedMode && frameTimeMillis - menuStartTime < 1000) {
                gl.glColor4f(1f, 1f, 1f, (frameTimeMillis - menuStartTime) / 1000f * 0.95f + 0.05f);
            }

            // The banner is drawn in the top-right corner, 5 scaled pixels from the bottom edge in
            // GL's y, with depth writes off so it hides no geometry.
            GLUtil.drawTexture(gl, logoTexture,
                    screenWidth - (int)(256f * zoomRatio), (int)(5f * zoomRatio),
                    (int)(256f * zoomRatio), (int)(32f * zoomRatio), bannerRect);
            gl.glDepthMask(true);

            gl.glViewport(0, 0, screenWidth, screenHeight);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            // Perspective with an 80° field of view, a 1.5 near plane and a 20 far plane.
            // Exponential fog at density 0.5 darkens the far rings.
            GLMatrixUtil.setPerspective(gl, 80, 1.5f, 20);

            gl.glShadeModel(GL10.GL_SMOOTH);
            gl.glDisable(GL10.GL_BLEND);
            gl.glEnable(GL10.GL_FOG);
            gl.glFogfv(GL10.GL_FOG_COLOR, fogColor, 0);
            gl.glFogf(GL10.GL_FOG_MODE, GL10.GL_EXP);
            gl.glFogf(GL10.GL_FOG_DENSITY, 0.5f);

            gl.glDisable(GL10.GL_CULL_FACE);
            gl.glEnable(GL10.GL_TEXTURE_2D);

            gl.glBindTexture(GL10.GL_TEXTURE_2D, backgroundTexture);

            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
            // The +4 keeps the camera four slots into the window. The trail below can then look up
            // to four slots further back without a negative index.
            drawTrackSegment(gl, currentSegment + 4, interpolation);

            sceneRenderer.update(delta);

            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
            tunnel.draw(gl, frameTimeMillis);
            gl.glEnable(GL10.GL_BLEND);
            gl.glDepthMask(false);

            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);

            final int steps = 10;
            // trail of earlier track positions
            for (int i = (int)(steps * (introPlaying ? 1f : (frameTimeMillis - lastFrameTime) / 1000f)); i > 1; i--) {
                int tSegment = (int)((frameTimeMillis - i * 40 - segmentBaseTime) / 80) - segmentOffset;
                float tInterpolation = (frameTimeMillis - i * 40 - segmentBaseTime) % 80 / 80f;

                // Positions older than four slots before the window's start have no data, so they
                // are skipped.
                if (tSegment >= -4) {
                    gl.glMatrixMode(GL10.GL_MODELVIEW);
                    gl.glLoadIdentity();

                    tSegment += 4;
                    drawTrackSegment(gl, tSegment, tInterpolation);
                    tunnel.draw(gl, frameTimeMillis);
                }
            }

            gl.glEnable(GL10.GL_TEXTURE_2D);
            // Additive blending for the particles makes overlapping sprites brighten rather than
            // cover each other.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
            sceneRenderer.draw((GL11)gl);
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

            gl.glColor4f(1f, 1f, 1f, 1f);

            gl.glViewport(0, 0, screenWidth, screenHeight);
            textRenderer.setScreenSize(gl, screenWidth, screenHeight);
            gl.glDisable(GL10.GL_FOG);

            logoRenderer.draw(gl, frameTimeMillis, screenWidth, screenHeight, zoomRatio);

            // In settings the main list fades out over the first second, drawn with busy set so it
            // ignores touches. The settings list runs its own reveal.
            if (launched) {
                if (frameTimeMillis - launchTime < 1000) {
                    float opacity = (1 - (frameTimeMillis - launchTime) / 1000f);
                    this.busy = true;
                    drawMainButtons(gl, frameTimeMillis, screenWidth, screenHeight, zoomRatio, opacity);
                    this.busy = false;
                }

                drawButtons(gl, frameTimeMillis, screenWidth, screenHeight, zoomRatio, 1f);
            } else if (startingLevel) {
                // The main list fades over 500 ms while the submenu slides in. busy is held around
                // that call so the fading buttons cannot be pressed.
                if (frameTimeMillis - startTime < 500) {
                    this.busy = true;
                    drawMainButtons(gl, frameTimeMillis, screenWidth, screenHeight, zoomRatio,
                            (1 - (frameTimeMillis - startTime) / 500f));
                    this.busy = false;
                }

                drawSubButtons(gl, frameTimeMillis, screenWidth, screenHeight, zoomRatio, 1f);
            } else {
                // Returning from settings in timedMode, the settings list fades out during the
                // main menu's first second.
                if (frameTimeMillis - menuStartTime < 1000 && timedMode)
                    drawButtons(gl, frameTimeMillis, screenWidth, screenHeight, zoomRatio,
                            1 - (frameTimeMillis - menuStartTime) / 1000f);

                // Returning from the submenu with fastStart, its rows fade out over 500 ms while
                // the main list reappears.
                if (frameTimeMillis - menuStartTime < 500 && fastStart)
                    drawSubButtons(gl, frameTimeMillis, screenWidth, screenHeight, zoomRatio,
                            1 - (frameTimeMillis - menuStartTime) / 500f);
                drawMainButtons(gl, frameTimeMillis, screenWidth, screenHeight, zoomRatio, 1f);
            }

            textRenderer.end(gl);

            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            GLMatrixUtil.setOrthoUnit(gl);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
            gl.glDisable(GL10.GL_DEPTH_TEST);
            gl.glDepthMask(false);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glColor4f(1f, 1f, 1f, 1f);
            GLUtil.drawTexture(gl, hovering ? cursorTextureB : cursorTextureA,
                    cursorX, cursorY, (int)(80 * zoomRatio), (int)(69 * zoomRatio), cursorRect);
            gl.glDisable(GL10.GL_TEXTURE_2D);

            // Fade-in from black. Alpha falls from 1 to 0 over the second after lastTapTime, and
            // introPlaying turns true once alpha reaches 0.
            if (!introPlaying) {
                if (-1L == lastTapTime)
                    lastTapTime = frameTimeMillis;
                float opacity = (frameTimeMillis - lastTapTime) / 1000f;
                gl.glColor4f(0f, 0f, 0f, 1 - opacity);
                gl.glVertexPointer(3, GL10.GL_FIXED, 0, quadBuffer);
                gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
                introPlaying = opacity >= 1f;
            }
            // Fade-out to black, started by changeState. When alpha reaches 1, the frame returns
            // true and the menu pauses at this frame's time.
            if (!outroFinished) {
                if (-1L == lastTapTime)
                    lastTapTime = frameTimeMillis;
                float opacity = (frameTimeMillis - lastTapTime) / 1000f;
                gl.glColor4f(0f, 0f, 0f, opacity);
                gl.glVertexPointer(3, GL10.GL_FIXED, 0, quadBuffer);
                gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
                outroFinished = opacity >= 1f;
                initialized = outroFinished;
                if (initialized) {
                    paused = true;
                    pauseOffset = frameTimeMillis;
                }
            }
            gl.glDisable(GL10.GL_BLEND);

        }

        // Frees spawn records at or behind the camera's absolute segment, and removes the same
        // number of boxes.
        pruneSpawns(segmentOffset + currentSegment);

        // Drops the passed slots so that currentSegment is near 0 again on the next frame.
        if (currentSegment > 0)
            advanceTrack(currentSegment);

        // Fills the slots just revealed at the far end with new boxes.
        this.spawnObstacles();
        return initialized;
    }

    /**
     * Turns a submenu index into the mode name. Indices outside 0..4 leave mode unchanged. In
     * high-scores mode it hands off to the UI thread; otherwise it starts the fade-out and passes
     * the mode to the renderer.
     */
    private void changeState(long frameTimeMillis, int difficulty) {
        pendingExit = false;
        switch (difficulty) {
            case 0:
                mode = "easy";
                break;
            case 1:
                mode = "normal";
                break;
            case 2:
                mode = "hard";
                break;
            case 3:
                mode = "pure";
                break;
            case 4:
                mode = "custom";
                break;
        }

        // The high-scores submenu hands off to the UI thread. The play submenu starts the fade-out,
        // which ends with the renderer's difficulty set.
        if (highScoresMode) {
            busy = true;
            activity.runOnUiThread(showHighScoresTask);
        } else {
            this.busy = true;
            // Custom mode goes ahead only when activity.promptFirstRun() returns true. The other
            // modes do not call it.
            if (mode != "custom" || activity.promptFirstRun()) {
                try {
                    PackageManager pm = activity.getPackageManager();
                    String multiName = new String(
                            Base64Codec.decode("Z2V0SW5zdGFsbGVyUGFja2FnZU5hbWU="));
                    Class pmClass = pm.getClass();
                    // one slot only, so this always ends in the catch block below
                    Class[] parameterTypes = new Class[1];
                    parameterTypes[1] = String.class;
                    Method accessor = (Method)pmClass.getMethod(multiName, parameterTypes).invoke(pm, activity
                            .getPackageName());

                    System.out.println("> " + accessor);
                } catch (Throwable exn) {
                    // Clearing outroFinished and restarting lastTapTime starts the one-second fade
                    // to black in drawFrame, and also blocks menu input for that second.
                    outroFinished = false;
                    this.lastTapTime = frameTimeMillis;
                    this.renderer.setDifficulty(mode);
                }
            }
        }
    }

    /**
     * Defers the custom-mode start to the next frame, so it runs on the GL thread inside
     * drawFrame.
     */
    public final void markTransition() {
        pendingExit = true;
    }

    /**
     * Draws the ten settings rows: labels on the left, toggle or value text on the right. After
     * the reveal it also turns presses into setting changes. opacity below 1 means the list is
     * fading out and takes no input.
     */
    private void drawButtons(GL10 gl, long frameTimeMillis, int screenWidth, int screenHeight, float scale, float opacity) {
        float height = textRenderer.getHeight(settingsButtons[0].label) * scale;
        // Centres ten rows of row 0's height and gives the top row's centre. For example, with a
        // height of 480 and h = 30: (480 − 300)/2 = 90, so the anchor is 480 − 90 − 15 = 375.
        int verticalAnchor = (int)(screenHeight - ((screenHeight - 10 * height) / 2f) - height / 2f);
        // Rows span the width of the centred logo. Labels start at its left edge and values end at
        // its right edge.
        int logoWidth = (int)(logoRenderer.getWidth() * scale);
        int selectedLeftAnchor = (screenWidth - logoWidth) / 2;
        int selectedRightAnchor = selectedLeftAnchor + logoWidth;

        int finalWidth = 0;
        for (int i = 0; i < settingsButtons.length; i++) {
            finalWidth = Math.max(finalWidth, (int)(textRenderer.getWidth(settingsButtons[i].label) * scale));
        }

        // The reveal lasts 1000 + 150·10 = 2500 ms from launch. Row i starts at 500 + 150·i ms and
        // stretches to full height over 500 ms.
        long frameDelta = frameTimeMillis - launchTime;
        float invertedTouchY = screenHeight - touchY;
        // Before 500 ms nothing is drawn, and rows not yet started still move the anchor down so
        // later rows keep their positions.
        if (frameDelta < 1000 + 150 * settingsButtons.length) {
            if (frameDelta >= 500)
                for (int i = 0; i < settingsButtons.length; i++) {
                    final RecordBuffer info = settingsButtons[i];
                    final int label = info.label;
                    float w = textRenderer.getWidth(label) * scale;
                    float h = textRenderer.getHeight(label) * scale;
                    if (frameDelta >= 500 + i * 150) {
                        float finalScale = Math.min(1f, (frameDelta - (500 + i * 150)) / 500f);
                        if (info.disabled)
                            gl.glColor4f(0.55f, 0.55f, 0.55f, 0.8f * finalScale * opacity);
                        else
                            gl.glColor4f(1f, 1f, 1f, 0.8f * finalScale * opacity);
                        textRenderer.draw(gl, selectedLeftAnchor + w / 2f, verticalAnchor,
                                scale, scale * finalScale, TextAlign.CENTER, label);
                        // Rows with no entries and no listener (8 and 9) show no value on the
                        // right.
                        if (info.entries == null) {
                            if (info.listener != null) {
                                drawToggleLabels(gl, selectedRightAnchor, verticalAnchor, info.checked, scale, finalScale, 1f,
                                        opacity);
                            }
                        } else {
                            textRenderer.draw(gl, selectedRightAnchor, verticalAnchor, scale, scale * finalScale, TextAlign.CENTER_RIGHT,
                                    ((IntStringPair)info.entries.get(info.selected)).code);
                        }
                    }
                    verticalAnchor -= 1f * h;
                }
        } else {
            for (int i = 0; i < settingsButtons.length; i++) {
                final RecordBuffer info = settingsButtons[i];
                final int label = info.label;
                float w = textRenderer.getWidth(label) * scale;
                float h = textRenderer.getHeight(label) * scale;
                {
                    // The hit area covers the full row width, symmetric about the screen centre,
                    // and half a row height above and below the row's centre line.
                    boolean valid = touchX >= selectedLeftAnchor && touchX <= screenWidth - selectedLeftAnchor &&
                            invertedTouchY >= (verticalAnchor - (h / 2f)) && invertedTouchY <= (verticalAnchor + (h / 2f));
                    // Releasing the finger while pressed, that is with tapped false, is what
                    // commits a row. A press held longer than 750 ms plays the click again on
                    // release.
                    if (opacity >= 1f) {
                        if (tapped) {
                            // Press state follows the finger in and out of the row. Only entering
                            // a row plays the sound and restarts the glow. Greyed (disabled) rows
                            // never press.
                            if (info.pressed != valid && !info.disabled) {
                                info.pressed = valid;
                                if (valid) {
                                    SoundManager.getInstance().play(R.raw.input1, 0.8f, 0.8f);
                                    info.startMillis = frameTimeMillis;
                                }
                            }
                        } else if (info.pressed) {
                            info.pressed = false;
                            // Toggle rows flip checked before notifying their listener. Row 8
                            // disables itself and calls endSession(false). Row 9 sets busy and
                            // posts showConfigTask.
                            if (info.entries == null) {
                                if ((frameTimeMillis - info.startMillis) > 750) {
                                    SoundManager.getInstance().play(R.raw.input1, 0.8f, 0.8f);
                                }

                                if (info.listener != null) {
                                    info.checked = !info.checked;
                                    info.listener.onDone(info.checked);
                                } else
                                    switch (i) {
                                        case 8: {
                                            settingsButtons[8].disabled = true;
                                            activity.endSession(false);
                                        }
                                            break;
                                        case 9:
                                            this.busy = true;
                                            activity.runOnUiThread(showConfigTask);
                                            break;
                                    }
                            } else {
                                if ((frameTimeMillis - info.startMillis) > 750) {
                                    SoundManager.getInstance().play(R.raw.input1, 0.8f, 0.8f);
                                }

                                // Cycling rows wrap around. For example, with 3 entries, selected
                                // 2 becomes 0. The listener receives the new index and that
                                // entry's label.
                                info.selected = (info.selected + 1) % info.entries.size();
                                info.listener.onResult(info.selected, ((IntStringPair)info.entries.get(info.selected)).label);
                            }

                            // endMillis starts the 500 ms crossfade of the right-hand value.
                            info.endMillis = frameTimeMillis;
                        }
                    }
                }

                if (info.pressed)
                    gl.glColor4f(1f, 1f, 1f, 1f * opacity);
                else if (info.disabled)
                    gl.glColor4f(0.55f, 0.55f, 0.55f, 0.8f * opacity);
                else
                    gl.glColor4f(1f, 1f, 1f, 0.8f * opacity);

                textRenderer.draw(gl, selectedLeftAnchor + w / 2f, verticalAnchor,
                        scale, TextAlign.CENTER, label);

                // The glow is a copy of the label that grows to 3× height and fades out over 350
                // ms after a press. startMillis 0 means no glow.
                float glow = (frameTimeMillis - info.startMillis) / 350f;
                if (glow < 1f) {
                    gl.glColor4f(1f, 1f, 1f, (1 - glow) * opacity);
                    textRenderer.draw(gl, selectedLeftAnchor + w / 2f, verticalAnchor,
                            scale, scale * (1 + 2 * glow), TextAlign.CENTER, label);
                }

                // flash rises from 0 to 1 over 500 ms after the last change. Toggles use it to
                // swap brightness between the two labels.
                float flash = (frameTimeMillis - info.endMillis) / 500f;
                if (info.entries == null) {
                    if (info.listener != null) {
                        if (flash < 1f) {
                            drawToggleLabels(gl, selectedRightAnchor, verticalAnchor, info.checked, scale, 1f, flash,
                                    opacity);
                        }
                        else
                            drawToggleLabels(gl, selectedRightAnchor, verticalAnchor, info.checked, scale, 1f, 1f,
                                    opacity);
                    }
                } else {
                    // For cycling rows the previous entry, (selected + size − 1) % size, fades out
                    // while the current one fades in. For example, with 3 entries and selected 0,
                    // the previous is index 2.
                    ArrayList entries = info.entries;
                    if (flash < 1f) {
                        gl.glColor4f(1f, 1f, 1f, 0.8f * (1 - flash) * opacity);
                        textRenderer.draw(gl, selectedRightAnchor, verticalAnchor,
                                scale, TextAlign.CENTER_RIGHT, ((IntStringPair)entries.get((info.selected + entries.size() - 1)
                                        % entries.size())).code);
                        gl.glColor4f(1f, 1f, 1f, 0.8f * flash * opacity);
                        textRenderer.draw(gl, selectedRightAnchor, verticalAnchor,
                                scale, TextAlign.CENTER_RIGHT, ((IntStringPair)entries.get(info.selected)).code);
                    } else {
                        gl.glColor4f(1f, 1f, 1f, 0.8f * opacity);
                        textRenderer.draw(gl, selectedRightAnchor, verticalAnchor,
                                scale, TextAlign.CENTER_RIGHT, ((IntStringPair)entries.get(info.selected)).code);
                    }
                }
                verticalAnchor -= 1f * h;
            }
        }
    }

    /**
     * Draws the two toggle captions side by side, ending at right. The caption that matches
     * checked brightens from 0.4 to 0.8 alpha as flash goes from 0 to 1, and the other dims to
     * 0.4.
     */
    private void drawToggleLabels(GL10 gl, float right, float y, boolean checked, float scale, float finalScale, float flash,
            float opacity) {
        float widthB = textRenderer.getWidth(labelTextureB) * scale;
        float widthA = textRenderer.getWidth(labelTextureA) * scale;
        // The pair is placed as labelTextureB, a gap of 0.25·widthB, then labelTextureA, so A's
        // right edge lands exactly on right.
        right -= 1.25f * widthB + widthA;
        // When checked is true, labelTextureB gets the bright alpha; when false, labelTextureA
        // does.
        if (checked) {
            gl.glColor4f(1f, 1f, 1f, (0.4f + 0.4f * flash) * finalScale * opacity);
            textRenderer.draw(gl, right + widthB / 2f, y, scale, scale * finalScale, TextAlign.CENTER,
                    labelTextureB);
            gl.glColor4f(1f, 1f, 1f, (0.4f + 0.4f * (1f - flash)) * finalScale * opacity);
            textRenderer.draw(gl, widthA / 2f + (1.25f * widthB + right), y, scale, scale * finalScale, TextAlign.CENTER,
                    labelTextureA);
        } else {
            gl.glColor4f(1f, 1f, 1f, (0.4f + 0.4f * (1f - flash)) * finalScale * opacity);
            textRenderer.draw(gl, right + widthB / 2f, y, scale, scale * finalScale, TextAlign.CENTER,
                    labelTextureB);
            gl.glColor4f(1f, 1f, 1f, (0.4f + 0.4f * flash) * finalScale * opacity);
            textRenderer.draw(gl, widthA / 2f + (1.25f * widthB + right), y, scale, scale * finalScale, TextAlign.CENTER,
                    labelTextureA);
        }
    }

    /**
     * Draws and hit-tests the five main-menu buttons. They are stacked downward from 53% of the
     * screen height, starting at the logo's left edge.
     */
    private void drawMainButtons(GL10 gl, long frameTimeMillis, int screenWidth, int screenHeight, float scale, float opacity) {
        int logoWidth = (int)(logoRenderer.getWidth() * scale);
        // The reveal is measured from menuStartTime, which refresh() and resuming from another
        // screen reset.
        long frameDelta = frameTimeMillis - menuStartTime;
        float invertedTouchY = screenHeight - touchY;

        // GL y is bottom-up, so 0.53 of the height is slightly above the centre. Each revealed
        // button moves the anchor down by its own height.
        int verticalAnchor = (int)(screenHeight * 0.53f);

        for (int i = 0; i < mainButtons.length; i++) {
            final int label = mainButtons[i].label;
            float w, h;

            // The reveal delay is 0 ms after a fast return, 500 ms in timedMode, and 1000 ms on
            // first entry. For example, with 1000, button 4 appears at 1600 ms and is fully grown
            // at 2350 ms.
            int offset = 0;
            if (fastStart)
                offset = 0;
            else
                if (timedMode)
                    offset = 500;
                else
                    offset = 1000;

            int selectedLeftAnchor = (screenWidth - logoWidth) / 2;
            w = textRenderer.getWidth(label) * scale;
            h = textRenderer.getHeight(label) * scale;

            // Input opens 750 ms plus the offset after menuStartTime, more than a second after the
            // last fade start, and only while busy is clear.
            if (frameDelta > mainButtons.length * 150 + offset &&
                    frameTimeMillis - lastTapTime > 1000 && !busy) {
                boolean valid = touchX >= selectedLeftAnchor && touchX <= selectedLeftAnchor + w &&
                        invertedTouchY >= (verticalAnchor - (h / 2f)) && invertedTouchY <= (verticalAnchor + (h / 2f));

                if (tapped) {
                    if (mainButtons[i].pressed != valid) {
                        mainButtons[i].pressed = valid;
                        if (valid) {
                            SoundManager.getInstance().play(R.raw.input1, 0.8f, 0.8f);
                            mainButtons[i].startMillis = frameTimeMillis;
                        }
                    }
                } else if (mainButtons[i].pressed) {
                    mainButtons[i].pressed = false;
                    if ((frameTimeMillis - mainButtons[i].startMillis) > 750)
                        SoundManager.getInstance().play(R.raw.input1, 0.8f, 0.8f);

                    // A release acts by index. 0 opens the play submenu and 1 the high-scores
                    // submenu or an activity refresh. 2 opens settings and 3 posts showHelpTask. 4
                    // finishes the activity.
                    switch (i) {
                        case 0:
                            startingLevel = true;
                            fastStart = true;
                            timedMode = false;
                            startTime = frameTimeMillis;
                            highScoresMode = false;
                            break;
                        // If unlock is enabled, a refresh is scheduled and busy stays set until
                        // unlock(). Otherwise this opens the submenu for the high scores.
                        case 1: { // high scores
                            this.busy = true;
                            if (activity.isUnlockEnabled())
                                activity.scheduleRefresh();
                            else {
                                startingLevel = true;
                                fastStart = true;
                                timedMode = false;
                                startTime = frameTimeMillis;

                                highScoresMode = true;
                            }
                        }
                            break;
                        // Opening settings starts the logo fade and the settings reveal. Row 8 is
                        // greyed out unless the activity reports the unlock feature as enabled.
                        case 2:
                            logoRenderer.setFadeStart(frameTimeMillis);
                            launched = true;
                            timedMode = true;
                            fastStart = false;
                            launchTime = frameTimeMillis;
                            settingsButtons[8].disabled = !activity.isUnlockEnabled();
                            break;
                        case 3:
                            this.busy = true;
                            activity.runOnUiThread(showHelpTask);
                            break;
                        case 4:
                            activity.finish();
                            break;
                    }
                }
            }
            // Each button grows in scale and alpha over 750 ms from its start time. Afterwards it
            // is drawn at 0.8 alpha, or at 1.0 while pressed.
            if (frameDelta > offset + i * 150) {
                int remainingTime = offset + i * 150;
                float fade = (frameDelta - remainingTime) / 750f;
                if (fade <= 1) {
                    gl.glColor4f(1f, 1f, 1f, 0.8f * fade * opacity);
                    textRenderer.draw(gl, selectedLeftAnchor + w / 2f, verticalAnchor,
                            scale, scale * fade, TextAlign.CENTER, label);
                } else {
                    if (mainButtons[i].pressed)
                        gl.glColor4f(1f, 1f, 1f, 1f * opacity);
                    else
                        gl.glColor4f(1f, 1f, 1f, 0.8f * opacity);

                    textRenderer.draw(gl, selectedLeftAnchor + w / 2f, verticalAnchor,
                            scale, TextAlign.CENTER, label);

                    float flash = (frameTimeMillis - mainButtons[i].startMillis) / 350f;
                    if (flash < 1f) {
                        gl.glColor4f(1f, 1f, 1f, (1 - flash) * opacity);
                        textRenderer.draw(gl, selectedLeftAnchor + w / 2f, verticalAnchor,
                                scale, scale * (1 + 2 * flash), TextAlign.CENTER, label);
                    }
                }
                verticalAnchor -= (int)(1f * h);
            }
        }
    }

    /**
     * Draws and hit-tests the mode rows. The row index is passed straight to changeState, so the
     * order easy, normal, hard, pure, custom set in init must match its switch.
     */
    private void drawSubButtons(GL10 gl, long frameTimeMillis, int screenWidth, int screenHeight, float scale, float opacity) {
        int logoWidth = (int)(logoRenderer.getWidth() * scale);
        // The high-scores submenu hides the last entry (custom).
        int totalButtons = highScoresMode ? subButtons.length - 1 : subButtons.length;
        long frameDelta = frameTimeMillis - startTime;
        float invertedTouchY = screenHeight - touchY;

        int verticalAnchor = (int)(screenHeight * 0.53f);
        for (int i = 0; i < totalButtons; i++) {
            final int label = subButtons[i].label;
            float w, h;

            int selectedLeftAnchor = (screenWidth - logoWidth) / 2;
            w = textRenderer.getWidth(label) * scale;
            h = textRenderer.getHeight(label) * scale;

            // Rows appear every 100 ms, and input opens once all rows have started. That is after
            // 400 ms in high-scores mode and 500 ms otherwise.
            if (frameDelta > totalButtons * 100 && frameTimeMillis - lastTapTime > 1000 && !busy) {
                boolean valid = touchX >= selectedLeftAnchor && touchX <= selectedLeftAnchor + w &&
                        invertedTouchY >= (verticalAnchor - (h / 2f)) && invertedTouchY <= (verticalAnchor + (h / 2f));

                if (tapped) {
                    if (subButtons[i].pressed != valid) {
                        subButtons[i].pressed = valid;
                        if (valid) {
                            SoundManager.getInstance().play(R.raw.input1, 0.8f, 0.8f);
                            subButtons[i].startMillis = frameTimeMillis;
                        }
                    }
                } else if (subButtons[i].pressed) {
                    subButtons[i].pressed = false;

                    if ((frameTimeMillis - subButtons[i].startMillis) > 750)
                        SoundManager.getInstance().play(R.raw.input1, 0.8f, 0.8f);

                    changeState(frameTimeMillis, i);
                }
            }

            if (frameDelta > i * 100) {
                // Each row fades in over 500 ms while sliding in from the left. At fade 0.5 it is
                // still half a screen width left of its place.
                float fade = (frameDelta - i * 100) / 500f;
                if (fade <= 1) {
                    gl.glColor4f(1f, 1f, 1f, 0.8f * fade * opacity);
                    textRenderer.draw(gl, selectedLeftAnchor + w / 2f - 2f * (1 - fade) * screenWidth / 2f,
                            verticalAnchor,
                            scale, scale * fade, TextAlign.CENTER, label);
                } else {
                    if (subButtons[i].pressed)
                        gl.glColor4f(1f, 1f, 1f, 1f * opacity);
                    else
                        gl.glColor4f(1f, 1f, 1f, 0.8f * opacity);

                    textRenderer.draw(gl, selectedLeftAnchor + w / 2f, verticalAnchor,
                            scale, TextAlign.CENTER, label);
                    float flash = (frameTimeMillis - subButtons[i].startMillis) / 350f;
                    if (flash < 1f) {
                        gl.glColor4f(1f, 1f, 1f, (1 - flash) * opacity);
                        textRenderer.draw(gl, selectedLeftAnchor + w / 2f, verticalAnchor,
                                scale, scale * (1 + 2 * flash), TextAlign.CENTER, label);
                    }
                }

                verticalAnchor -= (int)(1f * h);
            }
        }
    }

    /**
     * Moves the track window forward by amount slots. The front slots are dropped, their objects
     * reused at the tail, and the new tail slots get new spline points, parallel-transported up
     * vectors and ring vertices. amount must be at least 1, and segmentOffset grows by the total.
     */
    private void advanceTrack(int amount) {
        int currentSegment, i;
        // With more than 25 segments to shift (after a long stall), the surplus ones are skipped
        // and counted first, leaving amount at 25: the shift below keeps slot 25 alone, and the
        // rebuild loop goes on from it.
        for (; amount > 25; amount--, segmentOffset++) {
            trackBuilder.advance(leftSegments[0], rightSegments[0]);
        }
        {
            // ringVertices holds 13 vertices × 3 fixed-point ints = 39 ints per segment. Dropping
            // amount segments moves the rest to the front. For example, amount 2 copies 24 × 39 =
            // 936 ints from offset 78 to offset 0.
            System.arraycopy(ringVertices, amount * 3 * 13, ringVertices, 0, (26 - amount) * 3 * 13);

            GLVector[] leftSegments = this.leftSegments;
            GLVector[] rightSegments = this.rightSegments;
            GLVector[] verticalDirections = this.upVectors;
            GLVector[] savedLeftSegments = this.savedLeftSegments;
            GLVector[] savedRightSegments = this.savedRightSegments;
            GLVector[] savedUpVectors = this.savedUpVectors;

            // The dropped GLVector objects are kept and moved to the tail. They are overwritten in
            // the rebuild loop, so advancing allocates nothing.
            for (i = 0; i < amount; i++) {
                savedLeftSegments[i] = leftSegments[i];
                savedRightSegments[i] = rightSegments[i];
                savedUpVectors[i] = verticalDirections[i];
            }

            System.arraycopy(leftSegments, amount, leftSegments, 0, 26 - amount);
            System.arraycopy(rightSegments, amount, rightSegments, 0, 26 - amount);
            System.arraycopy(verticalDirections, amount, verticalDirections, 0, 26 - amount);

            for (i = 0; i < amount; i++) {
                int index = 26 - amount + i;
                leftSegments[index] = savedLeftSegments[i];
                rightSegments[index] = savedRightSegments[i];
                verticalDirections[index] = savedUpVectors[i];
            }
        }

        // Rebuilding starts at the first new slot and always reads the previous slot, which the
        // shift has already filled. This needs amount ≤ 25, so that index − 1 is never below 0.
        for (currentSegment = 26 - amount; currentSegment <= 25; currentSegment++) {
            trackBuilder.advance(leftSegments[currentSegment], rightSegments[currentSegment]);

            binormal = GLVector.normalizedCross(rightSegments[currentSegment - 1],
                    rightSegments[currentSegment], binormal);
            GLVector normal = binormal;
            GLVector previousVertical = this.upVectors[currentSegment - 1];
            GLVector currentVertical = this.upVectors[currentSegment];
            float dot = GLVector.dot(rightSegments[currentSegment - 1],
                    rightSegments[currentSegment]);
            // Near-parallel axes copy the previous up vector unchanged. This avoids acos of a
            // value that rounding pushed past 1.
            float delta = (dot >= 1f - 1e-7f ? 0f : (float)Math.acos(dot));

            if (delta == 0f) {
                currentVertical.x = previousVertical.x;
                currentVertical.y = previousVertical.y;
                currentVertical.z = previousVertical.z;
            } else {
                rotator.setAxisAngle(normal, delta);
                rotator.transform(previousVertical, currentVertical);

                float vx = currentVertical.x;
                float vy = currentVertical.y;
                float vz = currentVertical.z;
                // Renormalising after each rotation keeps rounding errors from building up over
                // the endless track, so the rings keep radius 1.
                float rnorm = GLUtil.inverseSqrt(vx * vx + vy * vy + vz * vz);
                vx *= rnorm;
                vy *= rnorm;
                vz *= rnorm;

                currentVertical.x = vx;
                currentVertical.y = vy;
                currentVertical.z = vz;
            }

            GLVector newS = leftSegments[currentSegment];
            GLVector newAxis = rightSegments[currentSegment];
            GLVector newUp = this.upVectors[currentSegment];
            float[] anglePart = zAngles;
            GLVector right = binormal;
            Matrix4 rotator = this.rotator;

            float vx = newS.x;
            float vy = newS.y;
            float vz = newS.z;

            int[] buffer = ringVertices;
            // Each slot owns 39 ints in ringVertices. For example, slot 25 starts at 975.
            int index = 13 * 3 * currentSegment;

            for (i = 0; i <= 12; i++) {
                rotator.setAxisAngle(newAxis, anglePart[i]);
                rotator.transform(newUp, right);
                // Coordinates are stored as 16.16 fixed point. For example, 0.5 becomes 32768 and
                // −1 becomes −65536.
                buffer[index++] = (int)((right.x + vx) * 65536);
                buffer[index++] = (int)((right.y + vy) * 65536);
                buffer[index++] = (int)((right.z + vz) * 65536);
            }
        }

        // Keeps drawFrame's slot computation consistent with the shifted window.
        segmentOffset += amount;
    }

    /**
     * Places the camera on the track. The eye lies between slots i and i+1, the target between i+2
     * and i+3, both at the same interpolation. The light emitter is moved to match.
     */
    private void drawTrackSegment(GL10 gl, int segmentIndex, float interpolation) {
        final float s = interpolation;

        GLVector s0S = leftSegments[segmentIndex + 0];
        GLVector s1S = leftSegments[segmentIndex + 1];

        // clampedLerp blends the two slot centres by interpolation. For example, at 0.25 the eye
        // is a quarter of the way from slot i to slot i+1.
        float p0x = GLUtil.clampedLerp(s0S.x, s1S.x, s);
        float p0y = GLUtil.clampedLerp(s0S.y, s1S.y, s);
        float p0z = GLUtil.clampedLerp(s0S.z, s1S.z, s);

        GLVector s2S = leftSegments[segmentIndex + 2];
        GLVector s3S = leftSegments[segmentIndex + 3];

        float p1x = GLUtil.clampedLerp(s2S.x, s3S.x, s);
        float p1y = GLUtil.clampedLerp(s2S.y, s3S.y, s);
        float p1z = GLUtil.clampedLerp(s2S.z, s3S.z, s);

        GLVector s0U = upVectors[segmentIndex + 0];
        GLVector s1U = upVectors[segmentIndex + 1];

        // The up vector is interpolated component-wise and is not renormalised. lookAt gets it
        // after it has been turned by rotator.
        float u0x = GLUtil.clampedLerp(s0U.x, s1U.x, s);
        float u0y = GLUtil.clampedLerp(s0U.y, s1U.y, s);
        float u0z = GLUtil.clampedLerp(s0U.z, s1U.z, s);

        tangent.x = u0x;
        tangent.y = u0y;
        tangent.z = u0z;
        tangentDelta.x = p1x - p0x;
        tangentDelta.y = p1y - p0y;
        tangentDelta.z = p1z - p0z;

        // rotator still holds the last turn set by advanceTrack, 2π about an axis. Once the track
        // has advanced, the up vector therefore passes through nearly unchanged.
        GLVector transformed = rotator.transform(tangent, tangentDelta);
        float tangentX = transformed.x;
        float tangentY = transformed.y;
        float tangentZ = transformed.z;

        // The particle origin sits 4 units from the look-at target along +z.
        cameraPosition.set(p1x, p1y, p1z + 4);
        lightSource.setOrigin(cameraPosition);
        GLMatrixUtil.lookAt(gl,
                p0x, p0y, p0z,
                p1x, p1y, p1z,
                tangentX, tangentY, tangentZ);
    }

    /**
     * Adds boxes for every spawn-interval segment in the window that has not been considered yet.
     * Each box spans one ring vertex and the same vertex on the next ring.
     */
    private void spawnObstacles() {
        // The first call covers absolute segments 0..24: 0, 5, 10, 15 and 20. After advancing by
        // 3, only 25..27 are new, and 25 spawns.
        for (int i = Math.max(spawnedUpTo, segmentOffset); i < segmentOffset + 25; i++) {
            if (i % spawnInterval == 0) {
                final int direction = 1;
                final int ringIndex = random.nextInt(12);
                final int colorIndex = obstacleColors[random.nextInt(obstacleColors.length)];

                // Records are taken from the pool so pruneSpawns can later find each box's
                // segment.
                Rect quad = (Rect)eventPool.acquire();
                quad.left = direction;
                quad.top = i;
                quad.right = ringIndex;
                quad.bottom = colorIndex;

                if (1 == quad.left) {
                    // The slot is the absolute segment minus segmentOffset. The +39 offset reaches
                    // the same vertex on the next slot; i stays below segmentOffset + 25, so that
                    // is at most slot 25.
                    int segment = 13 * 3 * (quad.top - segmentOffset);
                    int ringOffset = quad.right * 3;
                    tunnel.addBox(ringVertices, segment + ringOffset, segment + 39 + ringOffset,
                            quad.bottom, maxTilt);
                }
            }
        }

        // Everything below segmentOffset + 25 has been considered, so the next call only looks at
        // newly exposed segments.
        spawnedUpTo = segmentOffset + 25;
    }

    /**
     * Releases spawn records at or below minimumZ from the front of the in-use list and tells the
     * tunnel how many boxes to drop.
     */
    private void pruneSpawns(int minimumZ) {
        int released = 0;
        // Stops at the first record still ahead of the camera. Only a leading run is released,
        // which relies on records being acquired in ascending segment order.
        while (!eventPool.noneInUse()) {
            Rect quad = (Rect)eventPool.getInUse(0);
            if (quad.top <= minimumZ) {
                eventPool.releaseAt(0);
                released++;
            } else
                break;
        }

        // removeBox receives the count, which may be 0 when nothing was passed this frame.
        tunnel.removeBox(released);
    }
}
