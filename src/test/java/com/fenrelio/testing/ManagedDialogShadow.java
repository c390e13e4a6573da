package com.fenrelio.testing;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Android's part for managed dialogs (robolectric.properties registers it): showDialog prepares a dialog
 * again each time it shows, where Robolectric's shadow prepares it only when it is created.
 */
@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {
    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = getDialogById(id);
        if (dialog == null) {
            return super.showDialog(id, args);
        }
        try {
            Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
            prepare.setAccessible(true);
            prepare.invoke(realActivity, id, dialog, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return super.showDialog(id, args);
    }
}
