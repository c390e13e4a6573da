package com.fenrelio.speedx;

/**
 * Prepares the screen before showing the config dialog.
 */
final class ExitLevelTask implements Runnable
{
    private MenuScreen screen;

    ExitLevelTask(MenuScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public final void run()
    {
        screen.pause();
        screen.activity.showConfigDialog();
    }
}
