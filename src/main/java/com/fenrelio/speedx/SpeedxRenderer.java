package com.fenrelio.speedx;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;

import com.fenrelio.glu.Color;
import com.fenrelio.glu.GLMatrixUtil;
import com.fenrelio.glu.GLUtil;
import com.fenrelio.glu.GLVector;
import com.fenrelio.glu.particle.ParticleRenderer;
import com.fenrelio.glu.particle.Vector2;
import com.fenrelio.glu.text.TextBatch2;
import com.fenrelio.glu.view.GLSurfaceView;
import com.fenrelio.glu.view.Renderer;
import com.fenrelio.speedx.util.ObjectPool;
import com.fenrelio.speedx.util.SoundManager;

import java.util.Random;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The game. The GL thread draws the main menu, the run along the tube and the pause and game-over
 * menus, and applies every change of state; the RenderThread steps the run while the buffers are
 * swapped, never while a frame is drawn.
 */
final class SpeedxRenderer implements Renderer, ArrayTransform {
    /**
     * Cell size 2·sin(π/12): the spline spacing and the depth of an obstacle.
     */
    private static final float CELL = (float)(2 * Math.sin(Math.PI / 12));
    private static final float CELL_ANGLE = (float)(2 * Math.PI / 12);
    private static final float TWO_PI = (float)(2 * Math.PI);
    /**
     * roadVertices holds ROWS rows of 13 ring vertices (the 13th closes the ring), 3 ints each.
     */
    private static final int ROWS = 40, ROW = 13 * 3;
    /**
     * The player (and the camera) is at window row 2; the first obstacles wait 15 rows.
     */
    static final int PLAYER_ROW = 2;
    private static final int SAFE_ROWS = 15;
    private static final int MAX_PARTICLES = 300;
    /**
     * Steering in radians a second per m/s² of tilt, at the fastest setting.
     */
    private static final float STEER = 0.4f;
    /**
     * Rows a second and rows between obstacles per difficulty; "custom" is "normal" at its speed
     * limit.
     */
    private static final String[] MODES = { "easy", "normal", "hard", "pure" };
    private static final float[] SPEEDS = { 9f, 12f, 15f, 18f };
    private static final int[] SPAWN_INTERVALS = { 4, 3, 2, 2 };
    private static final float[] fogColor = { 0f, 0f, 0f, 0f };
    private static final Color[] palette = { new Color(0.4f, 0.8f, 0.3f), new Color(0.8f, 0.8f, 0.2f),
            new Color(0.3f, 0.9f, 0.8f), new Color(0.8f, 0.3f, 0.7f), new Color(1f, 0.4f, 0.1f) };

    static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    static final int[] particleColors = new int[palette.length];

    static {
        // Textures keep their power-of-two size on every screen density.
        decodeOptions.inScaled = false;
        for (int i = 0; i < palette.length; i++)
            particleColors[i] = palette[i].getNativeColor();
    }

    private final GameActivity activity;
    final GLSurfaceView surfaceView;
    final TextBatch2 textBatch = new TextBatch2();
    final MenuScreen menuScreen;
    final InputListener inputListener;
    final View.OnTouchListener pauseTouchListener;
    private final MenuView pauseMenu, gameOverMenu;
    final Music music;
    String extensions;

    volatile GameState state = GameState.MAIN_MENU, returnState = GameState.MAIN_MENU;
    volatile boolean actionQueued;
    /**
     * The state whose entry actions ran last; GL thread only.
     */
    private GameState shownState;
    private volatile boolean menuClosed, rebaseClock;
    private volatile String difficulty = "normal";
    private volatile int score;
    private volatile float tilt;
    private int best, width, height;
    private long lastFrameTime = -1;

    final CyclicBarrier startBarrier = new CyclicBarrier(2), endBarrier = new CyclicBarrier(2);
    private boolean stepping;

    // The world. The GL thread and the RenderThread hand it over at the barriers.
    final int[] roadVertices = new int[ROWS * ROW];
    int firstSegment;
    final ParticleRenderer particleSystem = new ParticleRenderer(MAX_PARTICLES);
    final ObstacleDebris obstacles = new ObstacleDebris();
    /**
     * The obstacles of each kind (box, wall, spike) in spawn order: top = row, right = column,
     * bottom = palette index.
     */
    final ObjectPool[] spawns = { new ObjectPool(Rect.class, 50), new ObjectPool(Rect.class, 50),
            new ObjectPool(Rect.class, 50) };
    private final GLVector[] centres = new GLVector[ROWS], directions = new GLVector[ROWS], ups = new GLVector[ROWS];
    private SplinePath path;
    private final Matrix4 rotator = new Matrix4(), cameraRotator = new Matrix4();
    private final GLVector scratch = new GLVector(), eye = new GLVector(), target = new GLVector(),
            up = new GLVector(), position = new GLVector();
    private final Random random = new Random();
    private float speed, steering, travelled, angle;
    int column;
    private int spawnInterval, spawnedUpTo, blockTexture;
    private boolean crashed;
    long frameTime;
    private long stepTime = -1;

    SpeedxRenderer(GameActivity activity, GLSurfaceView surfaceView) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        for (int i = 0; i < ROWS; i++) {
            centres[i] = new GLVector();
            directions[i] = new GLVector();
            ups[i] = new GLVector();
        }
        obstacles.buildMeshes();
        menuScreen = new MenuScreen(surfaceView, activity, this, textBatch);
        inputListener = new InputListener(this);
        // Label order is the order of the listeners' choices.
        String newGame = activity.getString(R.string.panel_new_game), mainMenu = activity.getString(R.string.panel_main_menu);
        pauseMenu = new MenuView(surfaceView, activity.getString(R.string.panel_paused),
                new String[] { activity.getString(R.string.panel_resume), newGame, mainMenu },
                new MenuSelectionListener(this, surfaceView));
        pauseTouchListener = pauseMenu;
        gameOverMenu = new MenuView(surfaceView, activity.getString(R.string.panel_game_over),
                new String[] { newGame, activity.getString(R.string.panel_submit_score), mainMenu },
                new MenuCallback(this, surfaceView, activity));
        music = new Music(activity);
        enter(GameState.MAIN_MENU);
        new RenderThread(this).start();
    }

    static GLVector segmentPoint(SpeedxRenderer renderer, int a, int b, GLVector out) {
        int[] v = renderer.roadVertices;
        out.set(GLUtil.toFloat(v[a] - v[b]), GLUtil.toFloat(v[a + 1] - v[b + 1]), GLUtil.toFloat(v[a + 2] - v[b + 2]));
        return out;
    }

    public void onSurfaceCreated(GL10 gl) {
        // Runs again after every context loss: only GL resources are made here.
        extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        boolean pointSizes = extensions.contains("OES_point_size_array");
        particleSystem.setPointSpritesEnabled(pointSizes);
        particleSystem.setPointSizeEnabled(pointSizes);
        blockTexture = GLUtil.uploadBitmapTexture(gl,
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.block, decodeOptions));
        menuScreen.init(gl, blockTexture, MAX_PARTICLES);
        pauseMenu.loadTextures(gl, activity, textBatch);
        gameOverMenu.loadTextures(gl, activity, textBatch);
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void onSurfaceLost() {
        // Neither the menu, the run nor the particles count the time without a surface.
        menuScreen.pause();
        rebaseClock = true;
        lastFrameTime = -1;
    }

    public void onSurfaceAcquired() {
    }

    public void onDrawFrame(GL10 gl) {
        if (stepping) {
            await(endBarrier);
            stepping = false;
        }
        obstacles.disable();
        long now = SystemClock.uptimeMillis();
        float delta = lastFrameTime < 0 ? 0 : (now - lastFrameTime) / 1000f;
        lastFrameTime = now;

        if (crashed) {
            crashed = false;
            endRun();
            state = GameState.GAME_OVER;
        }
        if (menuClosed) {
            menuClosed = false;
            state = returnState;
            shownState = null;
        }
        if (state == GameState.STARTING_NEW_GAME && shownState == GameState.STARTING_NEW_GAME && actionQueued) {
            actionQueued = false;
            state = GameState.IN_PROGRESS;
        }
        GameState current = state;
        if (current != shownState)
            enter(current);

        if (current == GameState.MAIN_MENU) {
            // True once the fade-out after setDifficulty is complete.
            if (menuScreen.drawFrame(gl, now, width, height)) {
                state = GameState.STARTING_NEW_GAME;
                enter(GameState.STARTING_NEW_GAME);
            }
        } else {
            drawWorld(gl, now, current == GameState.PAUSE ? 0 : delta);
            if (current == GameState.PAUSE)
                drawMenu(gl, pauseMenu, now);
            else if (current == GameState.GAME_OVER)
                drawMenu(gl, gameOverMenu, now);
        }
        frameTime = now;
    }

    public void onFrameComplete() {
        // Obstacle changes made by the step are uploaded at the next obstacles.disable().
        obstacles.enable();
        stepping = await(startBarrier);
    }

    private static boolean await(CyclicBarrier barrier) {
        try {
            barrier.await();
            return true;
        } catch (InterruptedException e) {
            return false;
        } catch (BrokenBarrierException e) {
            return false;
        }
    }

    private void enter(GameState entered) {
        switch (entered) {
            case MAIN_MENU:
                menuScreen.unlock();
                menuScreen.start();
                break;
            case STARTING_NEW_GAME:
                resetWorld();
                activity.runOnUiThread(new EnableInputRunnable(this));
                break;
            case IN_PROGRESS:
                if (shownState == GameState.STARTING_NEW_GAME)
                    SoundManager.getInstance().play(R.raw.launch, 1f, 1f);
                break;
            case PAUSE:
                pauseMenu.setValues(score, best);
                break;
            case GAME_OVER:
                gameOverMenu.setValues(score, best);
                useMenuTouch();
                break;
        }
        shownState = entered;
    }

    /**
     * The crash: stores the best score of the difficulty and hands the overall best to ScoreSaver.
     */
    private void endRun() {
        SoundManager.getInstance().play(R.raw.carcrash, 1f, 1f);
        returnState = GameState.GAME_OVER;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (score > best) {
            best = score;
            prefs.edit().putInt(activity.getString(R.string.best_score_key, difficulty), best).commit();
        }
        int overall = Math.max(score, prefs.getInt(activity.getString(R.string.score_fenrelio_key), 0));
        // Rank -1 makes ScoreSaver ask about OpenFeint (dialog 7) until that choice is made.
        int rank = prefs.contains(activity.getString(R.string.openfeint_pref_key)) ? 0 : -1;
        activity.runOnUiThread(new ScoreSaver(activity, -1, overall, prefs, rank));
    }

    private void drawWorld(GL10 gl, long now, float delta) {
        gl.glViewport(0, 0, width, height);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glDepthMask(true);
        gl.glDisable(GL10.GL_BLEND);
        gl.glClear(GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_COLOR_BUFFER_BIT);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLMatrixUtil.setPerspective(gl, 80, 1.5f, 20);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_FOG);
        gl.glFogfv(GL10.GL_FOG_COLOR, fogColor, 0);
        gl.glFogf(GL10.GL_FOG_MODE, GL10.GL_EXP);
        gl.glFogf(GL10.GL_FOG_DENSITY, 0.25f);
        gl.glDisable(GL10.GL_CULL_FACE);

        // The camera sits on the tube's axis at the player's row, looking two rows ahead, with
        // its up vector turned by the player's angle so the player's cell is below.
        float s = travelled;
        GLVector.lerp(centres[PLAYER_ROW], centres[PLAYER_ROW + 1], s, eye);
        GLVector.lerp(centres[PLAYER_ROW + 2], centres[PLAYER_ROW + 3], s, target);
        GLVector.lerp(ups[PLAYER_ROW], ups[PLAYER_ROW + 1], s, up);
        scratch.set(target.x - eye.x, target.y - eye.y, target.z - eye.z);
        cameraRotator.setAxisAngle(GLVector.normalize(scratch), angle);
        cameraRotator.transform(up, up);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        GLMatrixUtil.lookAt(gl, eye.x, eye.y, eye.z, target.x, target.y, target.z, up.x, up.y, up.z);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, blockTexture);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glColor4f(1f, 1f, 1f, 1f);
        obstacles.draw(gl, now);
        obstacles.drawSpikes(gl, now);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        particleSystem.update(delta);
        particleSystem.draw((GL11)gl);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisable(GL10.GL_FOG);
        gl.glDisable(GL10.GL_BLEND);
        gl.glDepthMask(true);
    }

    private void drawMenu(GL10 gl, MenuView menu, long now) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLMatrixUtil.setOrthoUnit(gl);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glDisable(GL10.GL_DEPTH_TEST);
        menu.draw(gl, textBatch, now, width, height);
    }

    /**
     * A fresh tube and an empty run, with the difficulty's and the settings' parameters.
     */
    void resetWorld() {
        path = new SplinePath(CELL, false);
        path.getEndPoint(centres[0], directions[0]);
        ups[0].set(0f, 1f, 0f);
        writeRing(0);
        for (int k = 1; k < ROWS; k++)
            buildRow(k);
        firstSegment = 0;
        travelled = 0;
        score = 0;
        angle = CELL_ANGLE / 2;
        steer(0);
        crashed = false;
        stepTime = -1;
        spawnedUpTo = SAFE_ROWS;
        obstacles.reset();
        for (ObjectPool pool : spawns)
            while (!pool.noneInUse())
                pool.releaseAt(0);
        particleSystem.reset();
        actionQueued = false;

        int level = 1;
        for (int i = 0; i < MODES.length; i++)
            if (MODES[i].equals(difficulty))
                level = i;
        speed = SPEEDS[level];
        spawnInterval = SPAWN_INTERVALS[level];
        if ("custom".equals(difficulty))
            speed = speed * GameConfig.load(activity).speedLimit / 100f;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Settings row 6 (0..2, default 2) sets the steering sensitivity to a third, two thirds
        // or all of STEER; row 4 reverses it.
        steering = STEER * (prefs.getInt(activity.getString(R.string.config_speed), 2) + 1) / 3f;
        if (prefs.getBoolean(activity.getString(R.string.config_reversed), false))
            steering = -steering;
        best = prefs.getInt(activity.getString(R.string.best_score_key, difficulty), -1);
    }

    /**
     * The next ring along the spline: the up vector is carried over by the turn between the two
     * directions, as MenuScreen builds its rings.
     */
    private void buildRow(int k) {
        path.advance(centres[k], directions[k]);
        float dot = GLVector.dot(directions[k - 1], directions[k]);
        if (dot >= 1f - 1e-7f) {
            ups[k].set(ups[k - 1]);
        } else {
            rotator.setAxisAngle(GLVector.normalizedCross(directions[k - 1], directions[k], scratch),
                    (float)Math.acos(dot));
            GLVector.normalize(rotator.transform(ups[k - 1], ups[k]));
        }
        writeRing(k);
    }

    private void writeRing(int k) {
        GLVector centre = centres[k];
        for (int j = 0, index = k * ROW; j <= 12; j++) {
            rotator.setAxisAngle(directions[k], j * CELL_ANGLE);
            rotator.transform(ups[k], scratch);
            roadVertices[index++] = GLUtil.toFixed(scratch.x + centre.x);
            roadVertices[index++] = GLUtil.toFixed(scratch.y + centre.y);
            roadVertices[index++] = GLUtil.toFixed(scratch.z + centre.z);
        }
    }

    /**
     * Drops the nearest row and builds a new far one: row k of roadVertices is always absolute
     * row firstSegment + k.
     */
    void advanceRow() {
        System.arraycopy(roadVertices, ROW, roadVertices, 0, (ROWS - 1) * ROW);
        GLVector centre = centres[0], direction = directions[0], upVector = ups[0];
        System.arraycopy(centres, 1, centres, 0, ROWS - 1);
        System.arraycopy(directions, 1, directions, 0, ROWS - 1);
        System.arraycopy(ups, 1, ups, 0, ROWS - 1);
        centres[ROWS - 1] = centre;
        directions[ROWS - 1] = direction;
        ups[ROWS - 1] = upVector;
        buildRow(ROWS - 1);
        firstSegment++;
    }

    /**
     * Turns the player by the tilt; the column is the ring cell below the camera.
     */
    void steer(float delta) {
        angle = (angle - tilt * steering * delta) % TWO_PI;
        if (angle < 0)
            angle += TWO_PI;
        column = (int)((Math.PI + angle) / CELL_ANGLE) % 12;
    }

    /**
     * Adds an obstacle of the kind (0 box, 1 wall, 2 spike) on a cell of the window.
     */
    void place(int row, int column, int kind, int paletteIndex) {
        Rect obstacle = (Rect)spawns[kind].acquire();
        obstacle.top = row;
        obstacle.right = column;
        obstacle.bottom = paletteIndex;
        int offset = (row - firstSegment) * ROW + column * 3;
        int color = palette[paletteIndex].getSwappedColor();
        if (kind == 0)
            obstacles.addBox(roadVertices, offset, offset + ROW, color, CELL);
        else if (kind == 1)
            obstacles.addWall(roadVertices, offset, offset + ROW, color, CELL);
        else
            obstacles.addSpike(roadVertices, offset, offset + ROW, color, CELL);
    }

    /**
     * Removes, oldest first, the obstacles on rows behind the player.
     */
    void prune() {
        for (int kind = 0; kind < 3; kind++) {
            int count = 0;
            while (!spawns[kind].noneInUse() && ((Rect)spawns[kind].getInUse(0)).top < firstSegment + PLAYER_ROW) {
                spawns[kind].releaseAt(0);
                count++;
            }
            if (kind == 0)
                obstacles.removeBox(count);
            else if (kind == 1)
                obstacles.removeWall(count);
            else
                obstacles.removeSpike(count);
        }
    }

    /**
     * An obstacle on the player's cell bursts into debris, leaves sparks on the cell and ends the
     * run.
     */
    private void collide(long now) {
        int row = firstSegment + PLAYER_ROW;
        for (int kind = 0; kind < 3; kind++) {
            for (int i = 0; i < spawns[kind].size(); i++) {
                Rect obstacle = (Rect)spawns[kind].getInUse(i);
                if (obstacle.top > row)
                    break;
                if (obstacle.right != column)
                    continue;
                // The burst starts at the cell's centre, halfway along its diagonal.
                int a = PLAYER_ROW * ROW + column * 3, b = a + ROW + 3;
                position.set(roadVertices[a], roadVertices[a + 1], roadVertices[a + 2]);
                scratch.set(roadVertices[b], roadVertices[b + 1], roadVertices[b + 2]);
                GLVector.lerp(position, scratch, 0.5f, position);
                Color color = palette[obstacle.bottom];
                if (kind == 0)
                    obstacles.spawnBoxDebrisAt(now, random, position, color, i);
                else if (kind == 1)
                    obstacles.spawnWallDebris(now, random, position, color, i);
                else
                    obstacles.spawnSpikeDebris(now, random, position, color, i);
                spawns[kind].releaseAt(i);
                RoadParticleSource sparks = new RoadParticleSource(this, new Vector2(20, 40), new Vector2(0.5f, 1.5f));
                sparks.row = row;
                sparks.column = column;
                particleSystem.addEmitter(sparks);
                crashed = true;
                return;
            }
        }
    }

    /**
     * One step of the run, on the RenderThread between the two barriers.
     */
    void updateWorld() {
        if (state != GameState.IN_PROGRESS) {
            stepTime = -1;
            return;
        }
        long now = frameTime;
        if (stepTime < 0 || rebaseClock) {
            rebaseClock = false;
            stepTime = now;
        }
        float delta = (now - stepTime) / 1000f;
        stepTime = now;

        steer(delta);
        travelled += speed * delta;
        while (travelled >= 1f) {
            travelled -= 1f;
            advanceRow();
            score++;
        }
        for (int row = spawnedUpTo; row < firstSegment + ROWS - 1; row++)
            if (row % spawnInterval == 0)
                place(row, random.nextInt(12), random.nextInt(3), random.nextInt(palette.length));
        spawnedUpTo = Math.max(spawnedUpTo, firstSegment + ROWS - 1);
        prune();
        collide(now);
    }

    public void applyTransform(float[] values) {
        // Landscape: the device's y axis runs across the screen.
        tilt = values[1];
    }

    /**
     * A press launches the run while it waits for one.
     */
    boolean hasPendingEvent() {
        return state == GameState.STARTING_NEW_GAME;
    }

    void suspendTouch() {
        surfaceView.setOnTouchListener(null);
        actionQueued = false;
    }

    /**
     * Gives touch to what the current state shows.
     */
    void resumeTouch() {
        GameState current = state;
        surfaceView.setOnTouchListener(current == GameState.MAIN_MENU ? menuScreen
                : current == GameState.PAUSE ? pauseMenu
                : current == GameState.GAME_OVER ? gameOverMenu : inputListener);
    }

    void useMenuTouch() {
        resumeTouch();
    }

    /**
     * Closes the menu shown; the next frame enters returnState.
     */
    void hideMenu() {
        menuClosed = true;
    }

    void onGameOver() {
        hideMenu();
    }

    void postUiUpdate() {
        activity.runOnUiThread(new DialogCancelTask(activity));
    }

    /**
     * After a dialog: the menu takes input again and the run does not count the time it was shown.
     */
    void resume() {
        menuScreen.unlock();
        rebaseClock = true;
    }

    int getScore() {
        return score;
    }

    String getDifficulty() {
        return difficulty;
    }

    void setDifficulty(String mode) {
        difficulty = mode;
    }

}
