/*
 * Turns a menu choice into game actions, always removing the view's touch listener first: 0 ends
 * the game and sets returnState to STARTING_NEW_GAME, 1 asks the UI thread to show dialog 1, 2
 * ends the game, sets MAIN_MENU, drops the key listener and plays music; other values do nothing
 * more.
 */
package com.fenrelio.speedx;

import com.fenrelio.glu.view.GLSurfaceView;

final class MenuCallback implements ValueListener
{
    private SpeedxRenderer renderer;
    private GLSurfaceView view;

    final GameActivity activity;

    MenuCallback(SpeedxRenderer renderer,
                 GLSurfaceView view,
                 GameActivity activity)
    {
        this.renderer = renderer;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final void onValue(int value)
    {
        view.setOnTouchListener(null);

        if (value == 0)
        {
            renderer.onGameOver();
            renderer.returnState = GameState.STARTING_NEW_GAME;
        }
        else if (1 == value)
        {
            activity.runOnUiThread(new ShowDialogTask2(this));
        }
        else if (2 == value)
        {
            renderer.onGameOver();
            renderer.returnState = GameState.MAIN_MENU;
            view.setOnKeyListener(null);
            renderer.music.play();
        }
    }
}
