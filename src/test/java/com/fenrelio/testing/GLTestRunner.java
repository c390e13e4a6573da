package com.fenrelio.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, but the sandbox takes javax.microedition.khronos.opengles.GL from the class path,
 * as it does the rest of EGL/GL, so that the GL thread and the stand-in EGL share one GL type.
 */
public class GLTestRunner extends RobolectricTestRunner {
    private static final String GL = "javax.microedition.khronos.opengles.GL";

    public GLTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquireClass(GL);
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                return !GL.equals(name) && super.shouldAcquire(name);
            }
        };
    }
}
