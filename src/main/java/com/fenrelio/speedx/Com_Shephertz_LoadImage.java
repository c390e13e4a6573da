/*
 * Opens the first URL passed to execute, decodes what it reads into a Bitmap off the UI thread and
 * returns it. An IOException is logged and gives null.
 */
package com.fenrelio.speedx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Fetches the image ad's creative; null when it cannot be had. */
class Com_Shephertz_LoadImage extends AsyncTask<String, Void, Bitmap> {

    Com_Shephertz_LoadImage(Context context) {
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        InputStream in = null;
        try {
            in = new URL(urls[0]).openStream();
            // decodeStream itself yields null for data it cannot decode, so a reply that is not an
            // image also ends as null.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Com_Shephertz_Utility.printLogs("Image", e.toString());
            return null;
        } finally {
            // The stream is closed on both paths; a failure to close is only printed and does not
            // change the returned value.
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
