// Stand-in for the OpenFeint SDK entry point: initialising asks the delegate to approve; the dashboard opens on the context given.
package com.openfeint.api;

import android.content.Context;

public final class OpenFeint {
    private static Context context;

    private OpenFeint() {
    }

    public static void initialize(Context ctx, OpenFeintSettings settings, OpenFeintDelegate delegate) {
        context = ctx;
        if (!delegate.showCustomApprovalFlow(ctx))
            userApprovedFeint();
    }

    public static void userApprovedFeint() {
    }

    public static void logoutUser() {
    }

    public static Context getContext() {
        return context;
    }
}
