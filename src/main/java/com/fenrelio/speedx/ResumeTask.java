/*
 * Closes the menu screen's submenu, then calls refresh, the reverse of RestartTask's open step.
 */
package com.fenrelio.speedx;

final class ResumeTask implements Runnable
{
    private MenuScreen screen;

    ResumeTask(MenuScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public final void run()
    {
        screen.closeSubmenu();
        screen.refresh();
    }
}
