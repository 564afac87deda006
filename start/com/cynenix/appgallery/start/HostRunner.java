/*
 * Runs each test, and the start, in an app process of its own, as Android starts the app: a fresh
 * Robolectric sandbox per test method, so the app's static state (its singletons, the session)
 * does not pass from one test to the next. The stand-in server (package server, with the Gson it
 * uses) stays one for the whole run, outside the sandboxes.
 */
package com.cynenix.appgallery.start;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> pTestClass) throws InitializationError {
        super(pTestClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod pMethod) {
        // A class name of the method's own makes its configuration, and so its sandbox, unique.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(pMethod))
                .doNotAcquireClass(pMethod.getDeclaringClass().getName() + "$" + pMethod.getName())
                .doNotAcquirePackage("server")
                .doNotAcquirePackage("com.google.gson")
                .build();
    }
}
