/*
 * Switches the high score dialog to the tab selected in a SegmentedView: it stores the index,
 * points the adapter at the matching table id, scrolls the list, then updates the error and notice
 * views.
 */
package com.fenrelio.speedx;

import android.view.View;
import android.widget.ListView;

final class ScoreTabClickListener implements View.OnClickListener {
    
    private HighScoreDialog dialog;
    private SegmentedView view;
    
    ScoreTabClickListener(HighScoreDialog dialog, SegmentedView view) {
        this.dialog = dialog;
        this.view = view;
    }
    
    @Override
    public void onClick(View target) {
        dialog.selectedTable = view.getSelectedIndex();
        dialog.adapter.setTableId(HighScoreDialog.TABLE_IDS[dialog.selectedTable]);
        
        // Online, the list jumps to the player's row from getMaxPosition; offline it goes to the
        // top.
        if (dialog.online) {
            ((ListView)dialog.findViewById(R.id.scoreboardList)).setSelection(dialog.adapter.getMaxPosition());
        } else {
            ((ListView)dialog.findViewById(R.id.scoreboardList)).setSelection(0);
        }
        
        // Offline, the error view is set per tab and shown only when this board lacks the player's
        // entry and a best score exists; online it is left untouched.
        if (!dialog.online) {
            if (!dialog.adapter.hasNewEntry() && dialog.bestScore > 0) {
                dialog.findViewById(R.id.error).setVisibility(View.VISIBLE);
            } else {
                dialog.findViewById(R.id.error).setVisibility(View.GONE);
            }
        }
        
        // The notice is hidden and its animation cleared on every tab change.
        dialog.findViewById(R.id.notice).setVisibility(View.GONE);
        dialog.findViewById(R.id.notice).clearAnimation();
    }
}
