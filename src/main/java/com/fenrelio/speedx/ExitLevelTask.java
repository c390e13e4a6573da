package com.fenrelio.speedx;

/**
 * Prepares the screen before showing the game over dialog.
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
        screen.activity.showGameOverDialog();
    }
}
