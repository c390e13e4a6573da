/*
 * Logged-in users get dialog 2, but only while the activity is not paused, so a click then does
 * nothing; otherwise the Twitter login activity is started.
 */
package com.fenrelio.speedx;

import android.content.Intent;
import android.view.View;

import com.codecarpet.twitter.TwitterLoginActivity;

final class TwitterClickListener implements View.OnClickListener
{
    private GameActivity activity;

    TwitterClickListener(GameActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        if (activity.twitter.isLoggedIn())
        {
            if (!activity.paused) activity.showDialog(2);
        }
        else
        {
            Intent intent = new Intent(activity, TwitterLoginActivity.class);
            activity.startActivity(intent);
        }
    }
}
