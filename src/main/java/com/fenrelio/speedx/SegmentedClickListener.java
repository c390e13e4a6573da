/*
 * Turns a click on one child of a SegmentedView into a selection change on that view, then fires
 * the view's own click handler so its listener reads the new index.
 */
package com.fenrelio.speedx;

import android.view.View;

final class SegmentedClickListener implements View.OnClickListener {
    
    private SegmentedView view;
    
    SegmentedClickListener(SegmentedView v) {
        this.view = v;
    }
    
    @Override
    public void onClick(View target) {
        for (int i = 0; i < view.getChildCount(); i++) {
            // Children are compared by identity; a target that is not a direct child changes
            // nothing.
            if (view.getChildAt(i) == target) {
                view.setSelectedIndex(i);
                view.performClick();
                break;
            }
        }
    }
    
}
