package com.fenrelio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowSurfaceView;

/**
 * What the tests do in the host's place: the window system's part for a surface view, and a look at
 * a private field.
 */
public final class Host {
    private Host() {
    }

    /** The surface is created and sized 480x320, as the window system would. */
    public static void showSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGB_565, 480, 320);
    }

    public static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public static Object field(Object owner, String name) throws Exception {
        return field(owner, owner.getClass(), name);
    }
}
