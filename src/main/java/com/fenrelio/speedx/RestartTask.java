/*
 * Opens the menu screen's submenu and then calls refresh on it, in that order.
 */
package com.fenrelio.speedx;

final class RestartTask implements Runnable
{
    private MenuScreen screen;

    RestartTask(MenuScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public final void run()
    {
        screen.openSubmenu();
        screen.refresh();
    }
}
