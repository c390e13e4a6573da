// Stand-in for the OpenFeint SDK's score resource: only its submission callback type.
package com.openfeint.api.resource;

public class Score {
    public static abstract class SubmitToCB {
        public abstract void onSuccess(boolean notificationShown);
    }
}
