/*
 * Pauses the menu screen, closes its submenu and commits the selection before showing the result
 * dialog for screen.mode.
 */
package com.fenrelio.speedx;

final class StartNewGameTask implements Runnable
{
    private MenuScreen screen;

    StartNewGameTask(MenuScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public final void run()
    {
        screen.pause();
        screen.closeSubmenu();
        screen.commitSelection();
        screen.activity.showResultDialog(screen.mode);
    }
}
