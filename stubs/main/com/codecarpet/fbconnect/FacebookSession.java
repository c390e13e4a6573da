// Stand-in for the codecarpet Facebook session behind GameActivity.facebook: FBLoginActivity logs it in, post records and prints the text.
package com.codecarpet.fbconnect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FacebookSession {
    static FacebookSession current;
    public final List<String> posts = new ArrayList<String>();
    private final e callback;
    private volatile boolean loggedIn;

    public FacebookSession(e callback) {
        this.callback = callback;
        current = this;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    void login() {
        loggedIn = true;
        callback.a();
    }

    public void post(String message) throws IOException {
        if (!loggedIn)
            throw new IOException("post failed");
        posts.add(message);
        System.out.println("Facebook post: " + message);
    }
}
