package com.fenrelio.speedx;

/**
 * Prepares the screen before showing the help dialog.
 */
final class LoadLevelTask implements Runnable
{
    private MenuScreen screen;

    LoadLevelTask(MenuScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public final void run()
    {
        screen.pause();
        screen.activity.showHelpDialog();
    }
}
