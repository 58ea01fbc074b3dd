/*
 * Declares one no-argument, no-result callback method for callers to implement.
 */
package payment.billing;

public interface CompletionCallback {
    void onComplete();
}
