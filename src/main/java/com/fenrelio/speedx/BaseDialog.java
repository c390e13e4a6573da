/*
 * Base for the game's dialogs: onCreate inflates one shared layout, and subclasses then fill its
 * content area, message text and button through the final helpers, which only work once that
 * layout is in place.
 */
package com.fenrelio.speedx;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BaseDialog extends Dialog
{
    private boolean fullScreen = true;

    public BaseDialog(Context context)
    {
        super(context, R.style.CustomDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ViewGroup.LayoutParams params = null;
        // With fullScreen true the inflated layout fills the window; false would wrap it to its
        // content.
        if (fullScreen)
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        else
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(getLayoutInflater().inflate(R.layout.basedialog, null), params);
    }

    protected final void addContentView(View view)
    {
        // The layout is looked up in the inflated view, so calling this before onCreate gives null
        // and a NullPointerException.
        LinearLayout layout = (LinearLayout)findViewById(R.id.base_dialog_main_content);
        layout.addView(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    }

    public final void setMessage(String message)
    {
        ((TextView)findViewById(R.id.base_dialog_message)).setText(message);
    }

    @Override
    public void setTitle(int resId)
    {
        // Titles go to the message text view, not to the platform's title bar.
        setMessage(getContext().getString(resId));
    }

    public final void hideButton()
    {
        findViewById(R.id.base_dialog_button).setVisibility(View.GONE);
    }
}
