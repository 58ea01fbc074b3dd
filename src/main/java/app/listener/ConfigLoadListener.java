/*
 * A callback with one method, called once the online config has loaded.
 */
package app.listener;

/**
 * Told when the online config has loaded.
 */
public interface ConfigLoadListener {
    void onConfigSuccess();
}
