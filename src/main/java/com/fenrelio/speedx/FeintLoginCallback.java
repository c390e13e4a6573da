package com.fenrelio.speedx;

/**
 * Relays the sign-in callback to the UI thread, where the name dialog for the current score is
 * shown.
 */
final class FeintLoginCallback extends com.codecarpet.fbconnect.e implements Runnable {
    
    private GameActivity activity;
    
    FeintLoginCallback(GameActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void a() {
        // a() may be invoked off the UI thread, so the dialog work is posted via run().
        activity.runOnUiThread(this);
    }
    
    @Override
    public void run() {
        GameActivity.showNameDialog(activity, activity.renderer.getScore());
    }
    
}
