// Stand-in for the OpenFeint SDK's dashboard: opens DashboardActivity, a plain screen that Back closes.
package com.openfeint.api.ui;

import android.content.Context;
import android.content.Intent;

import com.openfeint.api.OpenFeint;

public final class Dashboard {
    private Dashboard() {
    }

    public static void open() {
        show("dashboard");
    }

    public static void openLeaderboards() {
        show("leaderboards");
    }

    private static void show(String page) {
        Context context = OpenFeint.getContext();
        context.startActivity(new Intent(context, DashboardActivity.class).putExtra("page", page));
    }
}
