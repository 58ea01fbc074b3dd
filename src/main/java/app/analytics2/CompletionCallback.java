/*
 * Callback that receives a single integer result when an operation finishes.
 */
package app.analytics2;

public interface CompletionCallback {
    void onComplete(int result);
}
