/*
 * Replaces the activity's result dialog with a fresh, connected HighScoreDialog, logs the user out
 * of OpenFeint, and shows a logged-out toast.
 */
package com.fenrelio.speedx;

import com.openfeint.api.OpenFeint;

final class LogoutRunnable implements Runnable {
    
    private GameActivity activity;
    
    LogoutRunnable(GameActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.resultDialog = new HighScoreDialog(activity, activity.versionCode);
        // The new dialog gets the activity's dismiss listener before connect is called.
        activity.resultDialog.setOnDismissListener(activity.dismissListener);
        activity.resultDialog.connect();
        
        try {
            // Any throwable from the logout is swallowed so the toast below is still shown.
            OpenFeint.logoutUser();
        } catch (Throwable e) {
            // Ignore.
        }
        
        GameActivity.showToast(activity, R.string.msg_logged_out);
    }
    
}
