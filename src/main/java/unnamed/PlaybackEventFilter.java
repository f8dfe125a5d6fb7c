package unnamed;

/**
 * The event-type filter of remote playback (PlaybackEventPopup picks the types).
 */
public interface PlaybackEventFilter {

    interface PlaybackEventCallback {
        // mask: the OR of the chosen event type bits, -1 for all types
        void onSelected(int mask);

        // the popup closed, with or without a new choice
        void onChanged();
    }
}
