/*
 * Receives the fetched config as a JSON string when the manager delivers it.
 */
package app.ellevel;

public interface ConfigCallback {
    void result(String json);
}
