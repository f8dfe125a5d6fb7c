/*
 * A callback that receives an array of flags, a message and whether the result covers a batch.
 */
package unnamed;

public interface ResultCallback {
    void onResult(boolean[] flags, PushMessageInfo msg, boolean isBatch);
}
