package com.fenrelio.speedx;

/**
 * Receives a settings row's change: onDone for a toggle, onResult for a multi-value row.
 */
abstract class GameEventAdapter {

    GameEventAdapter(MenuScreen screen) {
    }

    public void onDone(boolean on) {
    }

    public void onResult(int index, String value) {
    }
}
