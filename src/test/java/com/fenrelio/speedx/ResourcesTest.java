package com.fenrelio.speedx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fenrelio.testing.GLTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(GLTestRunner.class)
public class ResourcesTest {
    @Test
    public void appStringAndLayoutLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Tube Racer", context.getString(R.string.app_name));
        View notification = LayoutInflater.from(context).inflate(R.layout.notification, null);
        assertNotNull(notification.findViewById(R.id.message));
        // the config dialog is inflated by its numeric id
        assertNotNull(LayoutInflater.from(context).inflate(2130903041, null));
    }
}
