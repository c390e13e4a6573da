package com.fenrelio.speedx;

/**
 * Game states used by the renderer.
 */
enum GameState {
    
    IN_PROGRESS,
    STARTING_NEW_GAME,
    GAME_OVER,
    MAIN_MENU,
    PAUSE;
    
}
