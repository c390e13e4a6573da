/*
 * Leaves the game for the main menu: hides the menu, records MAIN_MENU as the return state,
 * detaches the surface view's key listener and starts the menu screen.
 */
package com.fenrelio.speedx;

final class MainMenuRunnable implements Runnable {
    
    private SpeedxRenderer renderer;
    
    MainMenuRunnable(SpeedxRenderer r) {
        this.renderer = r;
    }
    
    @Override
    public void run() {
        renderer.hideMenu();
        renderer.returnState = GameState.MAIN_MENU;
        renderer.surfaceView.setOnKeyListener(null);
        renderer.menuScreen.start();
    }
    
}
