/*
 * Defines a callback with two no-argument hooks, one for start and one for stop.
 */
package app.helper;

public interface LifecycleListener {
    void onStart();
    void onStop();
}
