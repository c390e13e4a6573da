// Stand-in for the codecarpet Facebook login screen: logs the current session in at once and closes.
package com.codecarpet.fbconnect;

import android.app.Activity;
import android.os.Bundle;

public class FBLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FacebookSession.current != null)
            FacebookSession.current.login();
        finish();
    }
}
