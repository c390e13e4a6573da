// Stand-in for the OpenFeint SDK entry point: initialising asks the delegate to approve, then the user counts as logged in.
package com.openfeint.api;

import android.content.Context;

public final class OpenFeint {
    private static Context context;
    private static boolean loggedIn;

    private OpenFeint() {
    }

    public static void initialize(Context ctx, OpenFeintSettings settings, OpenFeintDelegate delegate) {
        context = ctx;
        if (!delegate.showCustomApprovalFlow(ctx))
            userApprovedFeint();
    }

    public static void userApprovedFeint() {
        loggedIn = true;
    }

    public static boolean isUserLoggedIn() {
        return loggedIn;
    }

    public static void logoutUser() {
        loggedIn = false;
    }

    public static Context getContext() {
        return context;
    }
}
