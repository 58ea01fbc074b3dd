/*
 * Receives the outcome of a request: either the result, or a code with a message.
 */
package announcement;

/**
 * The result of an announcement request, on the main thread.
 */
public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailed(String code, String errorMsg);
}
