package com.fenrelio.speedx;

import android.content.Context;

/**
 * Base for dialogs that post a score; subclasses supply posting, message, cancel and submit
 * behavior.
 */
public abstract class ShareDialog extends BaseDialog
{
    public abstract void showPost(String difficulty, int score, String name, String extra);

    public abstract void onMessage(String message);

    public abstract void onCancel();

    public abstract void onSubmit();

    public ShareDialog(Context context)
    {
        super(context);
    }
}
