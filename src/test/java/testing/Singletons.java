/*
 * Robolectric calls onSetupApplicationState before it creates each test's application, so the
 * reset always comes before the program starts again. Every field is reached by reflection from a
 * class name, so a renamed class or field fails the test with an AssertionError rather than at
 * compile time. reset lets a test drop chosen singletons again mid-test.
 */
package testing;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Tests of a class share its JVM: before each test's app is created, this drops the SDK's singletons and
 * start flags and empties what the stand-ins received, so that every test starts the program afresh.
 */
public final class Singletons implements TestEnvironmentLifecyclePlugin {
    /**
     * Each class named here must declare a static field called instance, or every test fails in
     * setup.
     */
    private static final String[] SINGLETONS = {
            "app.helper.UserAppHelper", "app.analytics2.ChannelUtil", "app.analytics2.ChannelHolder",
            "app.analytics2.AppInfoStore", "app.analytics2.ActivityTracker", "app.analytics2.Logger",
            "app.onlineconfig.OnlineConfigManager", "app.callback2.CallbackHelper", "app.stats.GameStatFilter",
            "host.GameHostHolder", "com.android.volley.VolleySingleton", "app.service.ServiceLocator"};

    @Override
    public void onSetupApplicationState() {
        for (String name : SINGLETONS) {
            set(name, "instance", null);
        }
        set("app.helper.UserAppHelper", "appStarted", false);
        set("app.helper.UserAppHelper", "initialized", false);
        set("app.stats.EventReporter2", "enabled", true);
        set("app.stats.EventReporter2", "executor", null);
        set("app.analytics2.LaunchTimer", "launchReported", false);
        set("app.helper.AppConfig", "appType", get("com.common.common.AppType", "C_GAME_APP"));
        ((List<?>) get("engine.GameEngine", "received")).clear();
        ((List<?>) get("analytics.AnalyticsService", "received")).clear();
    }

    /** Drops the singletons of the given classes now. */
    public static void reset(Class<?>... classes) {
        // Each class given must itself declare a static field named instance.
        for (Class<?> c : classes) {
            set(c.getName(), "instance", null);
        }
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, not inherited ones, and
     * setAccessible lets private statics be read and written.
     */
    private static Field field(String className, String name) throws ReflectiveOperationException {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(String className, String name) {
        try {
            // The receiver is null because every field handled here is static.
            return field(className, name).get(null);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError, so the test fails with the cause and
            // callers need not declare a checked exception.
            throw new AssertionError(e);
        }
    }

    private static void set(String className, String name, Object value) {
        try {
            field(className, name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
