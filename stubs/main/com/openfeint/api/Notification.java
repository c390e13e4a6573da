// Stand-in for the OpenFeint SDK's notification, its category and the app's notification delegate.
package com.openfeint.api;

import java.util.Map;

public class Notification {
    public enum Category { Achievement }

    public static class Delegate {
        public boolean canShowNotification(Notification n) {
            return true;
        }
    }

    private static Delegate delegate = new Delegate();
    private final Category category;
    private final Map<String, Object> userData;

    public Notification(Category category, Map<String, Object> userData) {
        this.category = category;
        this.userData = userData;
    }

    public static void setDelegate(Delegate d) {
        delegate = d;
    }

    public Category getCategory() {
        return category;
    }

    public Map<String, Object> getUserData() {
        return userData;
    }
}
