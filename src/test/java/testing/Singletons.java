package testing;

import java.lang.reflect.Field;

/** Tests share one JVM per test class: this drops a singleton so that the next getInstance() makes a new one. */
public final class Singletons {

    public static void reset(Class<?>... classes) {
        try {
            for (Class<?> c : classes) {
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
