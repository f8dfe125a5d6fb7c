/*
 * Callback contract for receiving typed byte-array data and per-session events.
 */
package unnamed;

/**
 * 事件通知
 */
public interface EventListener {

	/**
	 * 数据回调
	 */
	public void onData(int type, byte [] obj, byte [] pbuf);
	
	public void onEvent(int sessionID, int type, String pbuf, int size);
}
