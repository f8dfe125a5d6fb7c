package unnamed;

/**
 * Receives the button presses of a PromptDialog under the dialog id the caller gave it: the
 * confirming button, the cancelling button, and the middle "No" button of the three-button prompt.
 */
public interface DialogCallback {
    void onConfirm(int dialogId);

    void onCancel(int dialogId);

    void onNo(int dialogId);

    /**
     * For callers that only act on a confirmation: onDialogResult gets the id of the confirmed
     * dialog, and cancelling or declining does nothing.
     */
    interface DialogResultListener extends DialogCallback {
        void onDialogResult(int dialogId);

        @Override
        default void onConfirm(int dialogId) {
            onDialogResult(dialogId);
        }

        @Override
        default void onCancel(int dialogId) {
        }

        @Override
        default void onNo(int dialogId) {
        }
    }
}
