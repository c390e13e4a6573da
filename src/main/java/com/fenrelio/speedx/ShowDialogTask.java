/*
 * A Runnable that opens dialog 7 on its owner's activity, but not while that activity is paused.
 */
package com.fenrelio.speedx;

final class ShowDialogTask implements Runnable {
    private ScoreSaver owner;

    ShowDialogTask(ScoreSaver owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        if(!this.owner.activity.paused) {
            this.owner.activity.showDialog(7);
        }
    }
}
