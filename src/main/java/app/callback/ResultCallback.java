/*
 * Declares one callback that receives an integer and a string result.
 */
package app.callback;

public interface ResultCallback {
    void onResult(int i, String str);
}
