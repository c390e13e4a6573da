/*
 * Turns a touch-down, or a key-down of space, enter or the D-pad center, into a queued action on
 * the renderer by storing whatever hasPendingEvent returns in actionQueued.
 */
package com.fenrelio.speedx;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

final class InputListener implements View.OnKeyListener, View.OnTouchListener {
    
    private SpeedxRenderer renderer;
    
    InputListener(SpeedxRenderer r) {
        this.renderer = r;
    }
    
    @Override
    public boolean onTouch(View target, MotionEvent evt) {
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            renderer.actionQueued = renderer.hasPendingEvent();
        }
        
        // Returns false so the touch is not consumed and the view's own touch handling still runs.
        return false;
    }
    
    @Override
    public boolean onKey(View target, int keyCode, KeyEvent evt) {
        if (evt.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    renderer.actionQueued = renderer.hasPendingEvent();
                    // Only these three keys are consumed, and only on key down; any other key and
                    // every key up return false.
                    return true;
            }
        }
        
        return false;
    }
    
}
