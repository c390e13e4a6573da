package com.fenrelio.speedx;

import android.content.Context;

/**
 * Base for dialogs that post a score; subclasses supply posting, showing the boards, connecting
 * and disconnecting behavior.
 */
public abstract class ShareDialog extends BaseDialog
{
    public abstract void showPost(String difficulty, int score, String name, String extra);

    public abstract void showBoards(String difficulty);

    public abstract void connect();

    public abstract void disconnect();

    public ShareDialog(Context context)
    {
        super(context);
    }
}
