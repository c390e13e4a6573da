/*
 * Answers OpenFeint's approval step with an immediate approval, so no approval screen is shown to
 * the user.
 */
package com.fenrelio.speedx;

import android.content.Context;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;

final class OpenFeintApprovalDelegate extends OpenFeintDelegate {

    private GameActivity activity;

    OpenFeintApprovalDelegate(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean showCustomApprovalFlow(Context context) {
        // Notify OpenFeint SDK that the user approved the flow.
        System.out.println("OF -- > Custom flow");
        OpenFeint.userApprovedFeint();
        // Returning true reports the custom flow as handled; the line above only logs to standard
        // output.
        return true;
    }

}
