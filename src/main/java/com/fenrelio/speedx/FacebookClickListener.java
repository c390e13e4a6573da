/*
 * A logged-in user has the renderer's current score posted at once; otherwise the Facebook login
 * activity is opened asking for the publish_stream permission, and this click sends no post.
 */
package com.fenrelio.speedx;

import android.content.Intent;
import android.view.View;

import com.codecarpet.fbconnect.FBLoginActivity;

final class FacebookClickListener implements View.OnClickListener
{
    private GameActivity activity;

    FacebookClickListener(GameActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        if (activity.facebook.isLoggedIn()) activity.sendFacebookPost(activity.renderer.getScore());
        else
        {
            Intent intent = new Intent(activity, FBLoginActivity.class);
            // The extra is a string array with one entry per requested permission.
            String [] permissions = new String[1];
            permissions[0] = "publish_stream";
            intent.putExtra("permissions", permissions);
            activity.startActivity(intent);
        }
    }
}
