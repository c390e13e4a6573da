/*
 * A horizontal or vertical row of child views acting as one choice: each child forwards its click
 * through a SegmentedClickListener, and setSelectedIndex marks exactly one child selected.
 */
package com.fenrelio.speedx;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of segments: a click on a child selects it and notifies this view's click listener.
 */
public final class SegmentedView extends LinearLayout {

    private int selectedIndex;

    public SegmentedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets its own listener bound to this view.
            getChildAt(i).setOnClickListener(new SegmentedClickListener(this));
        }
        // Reapplies the index set before inflation finished, 0 by default, now that the children
        // exist.
        setSelectedIndex(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            // An index outside the child range leaves no child selected.
            getChildAt(i).setSelected(i == index);
        }
    }
}
