/*
 * Callbacks for received data, typed packets per channel, selection changes and user messages.
 */
package unnamed;

import java.util.ArrayList;

public interface ScheduleListener {
	public void onDataReceived(byte[] data, int length);

	public void onPacket(int packetType, byte[] bytes, int channelId);

	public void onSelectionChanged(ArrayList<Integer> ids, boolean isEmpty);

	public void showMessage(String msg);
}
