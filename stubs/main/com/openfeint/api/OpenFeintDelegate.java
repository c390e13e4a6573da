// Stand-in for the OpenFeint SDK's delegate: returning false leaves approval to OpenFeint.initialize.
package com.openfeint.api;

import android.content.Context;

public class OpenFeintDelegate {
    public boolean showCustomApprovalFlow(Context context) {
        return false;
    }
}
