/*
 * Maps a menu choice to a renderer change: index 0 resumes play, 1 hides the menu and sets a new
 * game as the return state, 2 hides it and goes back to the main menu.
 */
package com.fenrelio.speedx;

import com.fenrelio.glu.view.GLSurfaceView;

final class MenuSelectionListener implements ValueListener {
    
    private SpeedxRenderer renderer;
    private GLSurfaceView view;
    
    MenuSelectionListener(SpeedxRenderer r, GLSurfaceView v) {
        this.renderer = r;
        this.view = v;
    }
    
    @Override
    public void onValue(int index) {
        // The UI update is posted for every index, including ones no branch handles, which change
        // nothing else.
        renderer.postUiUpdate();
        
        if (index == 0) {
            renderer.state = GameState.IN_PROGRESS;
        } else if (1 == index) {
            renderer.hideMenu();
            renderer.returnState = GameState.STARTING_NEW_GAME;
        } else if (2 == index) {
            renderer.hideMenu();
            renderer.returnState = GameState.MAIN_MENU;
            // Matches MainMenuRunnable, except that it clears the key listener of the view passed
            // in rather than that of the renderer's surface view.
            view.setOnKeyListener(null);
            renderer.menuScreen.start();
        }
    }
    
}
