/*
 * End-to-end tests of SpeedxRenderer through a Robolectric GameActivity. The helpers move the main
 * looper's clock in 20 ms ticks and wait for the GL thread to draw a frame stamped at or after
 * each tick. They also work out where menu and panel items sit and tap them there. Runs start from
 * the main menu on easy with one obstacle placed a given number of rows ahead, so the score at
 * game over equals that distance. Other tests call the world steps directly on the renderer to
 * check the road vertex rows, obstacle pruning and the column's wrap-around.
 */
package com.fenrelio.speedx;

import static com.fenrelio.testing.Host.showSurface;
import static com.fenrelio.testing.Host.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.fenrelio.glu.GLVector;
import com.fenrelio.glu.view.GLSurfaceView;
import com.fenrelio.speedx.util.ObjectPool;
import com.fenrelio.testing.GLTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(GLTestRunner.class)
public class SpeedxRendererTest {
    /**
     * Chord between neighbouring points of a unit circle split into 12: 2·sin(π/12) ≈ 0.5176, the
     * side length each road cell is checked against.
     */
    private static final float CELL = (float)(2 * Math.sin(Math.PI / 12));
    private GameActivity activity;
    private SpeedxRenderer renderer;
    private GLSurfaceView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        renderer = activity.renderer;
        view = activity.glView;
    }

    /**
     * Resets the GL surface view's static EGL semaphore to exactly one permit, however many this
     * test left, so the next test's surface can take it.
     */
    @After
    public void tearDown() throws Exception {
        ((ViewGroup) view.getParent()).removeView(view);
        Semaphore egl = (Semaphore) field(null, GLSurfaceView.class, "eglSemaphore");
        egl.drainPermits();
        egl.release();
    }

    /** Moves the clock on by 20 ms and waits for a frame drawn at that time. */
    private void step() throws InterruptedException {
        // Idling the main looper also moves SystemClock. The loop then waits up to about a second
        // of real time for the GL thread's frameTime to reach the new time, and fails if no frame
        // comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 1000 && renderer.frameTime < now; i++)
            Thread.sleep(1);
        assertTrue("no frame", renderer.frameTime >= now);
    }

    /**
     * Gives the condition up to 300 steps, 6 s of clock time, then asserts it.
     */
    private void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
            step();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Steps in 20 ms ticks, rounded up: play(60) runs three steps and play(50) also runs three.
     */
    private void play(int millis) throws InterruptedException {
        for (int t = 0; t < millis; t += 20)
            step();
    }

    /**
     * Both events carry the time taken at the press. 60 ms of frames follow each one so the GL
     * thread handles the down before the up arrives.
     */
    private void tap(float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        play(60);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        play(60);
    }

    /** Taps row 0 of the main menu's buttons or of the difficulty submenu. */
    private void tapMenu(String buttons) throws Exception {
        MenuScreen menu = renderer.menuScreen;
        int logo = (int) ((LightStreakEffect) field(menu, MenuScreen.class, "logoRenderer")).getWidth();
        int label = ((RecordBuffer[]) field(menu, MenuScreen.class, buttons))[0].label;
        // x is the left edge of the logo, centred on the 480-wide screen, plus half the row-0
        // label's width. y is the point 53% up from the bottom of the 320-high screen, (int) 169.6
        // = 169, turned into the top-down coordinate 320 - 169 = 151.
        tap((480 - logo) / 2 + renderer.textBatch.getWidth(label) / 2, 320 - (int) (320 * 0.53f));
    }

    /** Taps an item of the pause or game-over panel (three items, laid out from the bottom). */
    private void tapItem(String panel, int index) throws Exception {
        MenuView menu = (MenuView) field(renderer, SpeedxRenderer.class, panel);
        TextTextureTask[] items = (TextTextureTask[]) field(menu, MenuView.class, "items");
        // Top margin of a three-item panel: (1 - 0.75) * 320 / 2, about 40 pixels.
        int top = (int) ((1 - (0.3f + 0.15f * 3)) * 320 / 2);
        // Item 2 sits lowest: 320 / 30 (integer 10) above the margin plus half its height. Each
        // item above adds 1.1 times the height of the one below it, so index 0 adds the heights of
        // items 2 and 1.
        int y = (int) (top + (320 / 30 + renderer.textBatch.getHeight(items[2].textureId) / 2));
        for (int i = 2; i > index; i--)
            y = (int) (y + 1.1f * renderer.textBatch.getHeight(items[i].textureId));
        // y was measured from the bottom, so it is flipped for the touch; x 240 is the screen's
        // centre.
        tap(240, 320 - y);
    }

    /** Main menu -> play -> easy; an obstacle is put on the player's cell `rows` ahead; a tap launches. */
    private void startEasyRun(int rows) throws Exception {
        startEasyRun(rows, false);
    }

    /** The same, launched by the confirm key where byKey is set. */
    private void startEasyRun(int rows, boolean byKey) throws Exception {
        // The view gets a surface so frames start; 2 s of frames pass before the first tap.
        showSurface(view);
        play(2000);
        tapMenu("mainButtons");
        play(600);
        tapMenu("subButtons");
        until(() -> renderer.state == GameState.STARTING_NEW_GAME);
        assertEquals("easy", renderer.getDifficulty());
        // While the run waits, the world step does not touch the obstacles.
        view.queueEvent(() -> renderer.place(SpeedxRenderer.PLAYER_ROW + rows, renderer.column, 1, 0));
        play(60);
        if (byKey)
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        else
            tap(240, 160);
        until(() -> renderer.state == GameState.IN_PROGRESS);
    }

    @Test
    public void anEasyRunEndsOnTheObstacleInThePlayersCell() throws Exception {
        startEasyRun(3);
        until(() -> renderer.state == GameState.GAME_OVER);
        assertEquals(3, renderer.getScore());
        // The wall bursts from the player's cell.
        RenderBuffers burst = (RenderBuffers) ((ObjectPool) field(renderer.obstacles, ObstacleDebris.class, "wallPool")).getInUse(0);
        // roadVertices holds 39 ints per row, 13 points of three coordinates, so this is the x of
        // the player's cell's first corner.
        int cell = SpeedxRenderer.PLAYER_ROW * 39 + renderer.column * 3;
        GLVector corner = new GLVector();
        corner.set(renderer.roadVertices[cell], renderer.roadVertices[cell + 1], renderer.roadVertices[cell + 2]);
        // The burst's origin must lie within two cell widths of that corner.
        assertTrue(GLVector.add(corner, GLVector.negate(burst.origin, new GLVector()), corner).length() < 2 * CELL);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The best score is kept under a key formatted with the difficulty name; -1 marks a
        // missing entry.
        assertEquals(3, prefs.getInt(activity.getString(R.string.best_score_key, "easy"), -1));
        play(200);
        assertEquals(3, prefs.getInt(activity.getString(R.string.score_fenrelio_key), 0));
    }

    @Test
    public void pauseThenResumeReturnsToTheRun() throws Exception {
        // Eight rows ahead leaves time to pause before the hit.
        startEasyRun(8, true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        until(() -> renderer.state == GameState.PAUSE);
        int score = renderer.getScore();
        play(500);
        // The score must not move while paused.
        assertEquals(score, renderer.getScore());
        tapItem("pauseMenu", 0);
        until(() -> renderer.state == GameState.IN_PROGRESS);
        until(() -> renderer.state == GameState.GAME_OVER);
        // The resumed run is the same run: it still ends on the obstacle at row 8.
        assertEquals(8, renderer.getScore());
    }

    @Test
    public void gameOverMainMenuBringsTheMenuBackUnlocked() throws Exception {
        startEasyRun(3);
        until(() -> renderer.state == GameState.GAME_OVER);
        tapItem("gameOverMenu", 2);
        until(() -> renderer.state == GameState.MAIN_MENU);
        // The menu takes a choice again.
        play(1200);
        tapMenu("mainButtons");
        play(600);
        tapMenu("subButtons");
        until(() -> renderer.state == GameState.STARTING_NEW_GAME);
    }

    @Test
    public void rowAdvanceKeepsRoadVerticesAndFirstSegmentInStep() {
        renderer.resetWorld();
        int[] road = renderer.roadVertices;
        // Row 1 is ints 39 to 77; after advanceRow it must sit at row 0, so the rows shift down by
        // one.
        int[] second = Arrays.copyOfRange(road, 39, 78);
        renderer.advanceRow();
        assertEquals(1, renderer.firstSegment);
        assertArrayEquals(second, Arrays.copyOfRange(road, 0, 39));
        // The new far row is a ring of 12 cells, one cell beyond the row before it.
        GLVector side = new GLVector(), centre = new GLVector();
        for (int j = 0; j < 12; j++) {
            // Row 39 starts at 39 * 39. Its 12 pairs of neighbouring points, indices j and j + 1,
            // must each be one CELL apart.
            assertEquals(CELL, SpeedxRenderer.segmentPoint(renderer, 39 * 39 + j * 3 + 3, 39 * 39 + j * 3, side).length(), 1e-3f);
            // Sums the segmentPoint vectors from row 38's points to row 39's; their mean must also
            // have length CELL.
            GLVector.add(centre, SpeedxRenderer.segmentPoint(renderer, 39 * 39 + j * 3, 38 * 39 + j * 3, side), centre);
        }
        assertEquals(CELL, GLVector.mul(1 / 12f, centre, centre).length(), 1e-2f);
    }

    @Test
    public void obstaclesBehindThePlayerArePrunedInSpawnOrder() throws Exception {
        renderer.resetWorld();
        int c = renderer.column;
        // Two boxes go at rows 3 and 4 and a wall at row 4 in the player's column; spawns[0] later
        // holds the boxes and spawns[1] the walls.
        renderer.place(3, c, 0, 1);
        renderer.place(4, (c + 2) % 12, 0, 2);
        renderer.place(4, c, 1, 3);
        SpriteBatch boxes = (SpriteBatch) field(renderer.obstacles, ObstacleDebris.class, "boxMesh");
        SpriteBatch walls = (SpriteBatch) field(renderer.obstacles, ObstacleDebris.class, "wallMesh");
        // Colour block 24 is the second box's, the one at row 4.
        int secondBox = boxes.colors[24];
        // Two advances and a prune drop the row-3 box; the row-4 box moves to slot 0 of both the
        // pool and the mesh.
        renderer.advanceRow();
        renderer.advanceRow();
        renderer.prune();
        ObjectPool spawnedBoxes = renderer.spawns[0];
        assertEquals(1, boxes.drawCount);
        assertEquals(secondBox, boxes.colors[0]);
        // The rectangle's top keeps its absolute row; it is not shifted by the advances.
        assertEquals(4, ((Rect) spawnedBoxes.getInUse(0)).top);
        // Only the obstacle on the player's own cell is hit: the wall bursts, the box beside stays.
        renderer.state = GameState.IN_PROGRESS;
        renderer.updateWorld();
        ObjectPool spawnedWalls = renderer.spawns[1];
        // The wall in the player's cell at row 4 is gone, and the wall mesh shrank with its pool.
        assertTrue(spawnedWalls.noneInUse() || ((Rect) spawnedWalls.getInUse(0)).top > 4);
        assertEquals(spawnedWalls.size(), walls.drawCount);
        assertEquals((c + 2) % 12, ((Rect) spawnedBoxes.getInUse(0)).right);
        assertEquals(4, ((Rect) spawnedBoxes.getInUse(0)).top);
    }

    @Test
    public void steeringWrapsRoundTheTwelveCells() {
        // Steers once with the normal setting and once after reversed steering is stored in
        // preferences and the world is reset. Reversed steering must turn the other way for the
        // same tilt and match normal steering for the opposite tilt.
        renderer.resetWorld();
        int turn = steerRound(9.8f);
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.config_reversed), true).commit();
        renderer.resetWorld();
        assertEquals(-turn, steerRound(9.8f));
        assertEquals(turn, steerRound(-9.8f));
    }

    /** Steers for 15 s of tilt; the column moves one cell at a time, round and round. Returns its direction. */
    private int steerRound(float tilt) {
        // Tilt is on the second axis; 1500 steps of 0.01 s make 15 s.
        renderer.applyTransform(new float[] { 0, tilt, 0 });
        int previous = renderer.column, direction = 0, moves = 0;
        for (int i = 0; i < 1500; i++) {
            renderer.steer(0.01f);
            int column = renderer.column;
            if (column != previous) {
                // (column - previous + 12) % 12 is 1 for a move up by one, including the wrap 11 →
                // 0: (0 - 11 + 12) % 12 = 1. Any other change counts as -1, and the next line then
                // fails jumps of more than one cell.
                int move = (column - previous + 12) % 12 == 1 ? 1 : -1;
                assertEquals((previous + move + 12) % 12, column);
                assertTrue(direction == 0 || direction == move);
                direction = move;
                moves++;
            }
            previous = column;
        }
        // More than 24 one-cell moves means at least two full laps of the 12 cells.
        assertTrue(moves > 24);
        return direction;
    }
}
