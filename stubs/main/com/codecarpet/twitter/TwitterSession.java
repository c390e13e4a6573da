// Stand-in for the codecarpet Twitter session behind GameActivity.twitter: TwitterLoginActivity logs it in, send records and prints the text.
package com.codecarpet.twitter;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TwitterSession {
    static TwitterSession current;
    public final List<String> sent = new ArrayList<String>();
    volatile boolean loggedIn;

    public TwitterSession() {
        current = this;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void send(String text) throws IOException {
        if (!loggedIn)
            throw new IOException("send failed");
        sent.add(text);
        System.out.println("Twitter send: " + text);
    }

    public void authorize(Context context) {
        context.startActivity(new Intent(context, TwitterLoginActivity.class));
    }
}
