package com.zenvitor.language.android.jobs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Robolectric, with each job test starting as a fresh process would: the app context AppUtils keeps from the
 * first Application it is given (one a process on a phone), and the call launcher's, are cleared before the test's own
 * Application is made, and the community guidelines' warning counts start at nothing.
 * Tests of other classes in the same sandbox may have given it another Application before.
 */
public class JobRunner extends RobolectricTestRunner {

    public JobRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Class<?> appUtils = sandbox.bootstrappedClass(com.zenvitor.android.common.help_classes.AppUtils.class);
        Field appContext = appUtils.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(null, null);
        // The call screens' launcher keeps the context of the first Application too.
        Field launcher = sandbox.bootstrappedClass(com.zenvitor.language.android.servers.chat.calls.CallActivityLauncher.class)
                .getDeclaredField("instance");
        launcher.setAccessible(true);
        launcher.set(null, null);
        // The community guidelines count their warnings in the process (at most two shown).
        Field shown = sandbox.bootstrappedClass(com.zenvitor.language.android.help_classes.CommunityGuidelinesDialog.class)
                .getDeclaredField("showCounts");
        shown.setAccessible(true);
        ((Map<Integer, Integer>) shown.get(null)).replaceAll((type, count) -> 0);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
