/*
 * Keeps the dialog's positive button, android.R.id.button1, enabled only while the input holds at
 * least one character, checked on every text change; findViewById must find that button, so the
 * dialog's views must exist by then.
 */
package com.fenrelio.speedx;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;

final class NameInputWatcher implements TextWatcher
{
    private GameActivity activity;
    private Dialog dialog;

    NameInputWatcher(GameActivity activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void afterTextChanged(Editable s)
    {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if (s.length() > 0) dialog.findViewById(android.R.id.button1).setEnabled(true);
        else dialog.findViewById(android.R.id.button1).setEnabled(false);
    }
}
