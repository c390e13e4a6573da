/*
 * On a button click, the current text of the tweet input is passed as the single argument to a new
 * LoadDataTask, created afresh for every click.
 */
package com.fenrelio.speedx;

import android.content.DialogInterface;
import android.widget.EditText;

final class SubmitNameListener implements DialogInterface.OnClickListener
{
    private GameActivity activity;
    private EditText tweetInput;

    SubmitNameListener(GameActivity activity, EditText tweetInput)
    {
        this.activity = activity;
        this.tweetInput = tweetInput;
    }

    @Override
    public final void onClick(DialogInterface d, int position)
    {
        new LoadDataTask(activity).execute(tweetInput.getText().toString());
    }
}
