/*
 * Hands a finished result of any type to the caller through onWorkFinish.
 */
package Networking;

public interface NetCallback {
    void onWorkFinish(final Object result);
}
