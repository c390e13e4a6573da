// Stand-in for the codecarpet Twitter login screen: logs the current session in at once and closes.
package com.codecarpet.twitter;

import android.app.Activity;
import android.os.Bundle;

public class TwitterLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TwitterSession.current != null)
            TwitterSession.current.loggedIn = true;
        finish();
    }
}
