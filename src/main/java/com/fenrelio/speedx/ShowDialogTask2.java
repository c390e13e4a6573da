/*
 * Shows the activity's managed dialog with id 1; MenuCallback posts this task with runOnUiThread.
 */
package com.fenrelio.speedx;

final class ShowDialogTask2 implements Runnable
{
    private MenuCallback callback;

    ShowDialogTask2(MenuCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        callback.activity.showDialog(1);
    }
}
