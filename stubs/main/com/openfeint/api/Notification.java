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

    private Category category;
    private Map<String, Object> userData;

    public static void setDelegate(Delegate d) {
    }

    public Category getCategory() {
        return category;
    }

    public Map<String, Object> getUserData() {
        return userData;
    }
}
