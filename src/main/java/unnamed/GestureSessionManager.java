/*
 * Counts failed gesture attempts and records when the lockout began, storing both as JSON under
 * one SettingsStore key so the lockout lasts across restarts.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class GestureSessionManager {

	private static GestureSessionManager instance = null;

	class ErrorState {
		@SerializedName("errorCount")
		public int errorCount;
		@SerializedName("errorTime")
		public long errorTime;

		private ErrorState() {
		}
	}

	private ErrorState state;

	public static GestureSessionManager getInstance() {
		if (instance == null) {
			synchronized (TcpSender.class) {
				if (instance == null) {
					instance = new GestureSessionManager();
				}
			}
		}
		return instance;
	}

	private GestureSessionManager() {

		// A missing or unparseable stored value leaves state null, and the block below then starts
		// again at zero errors.
		String value = SettingsStore.get("GesturePwdErrorKey");
		if (value != null) {

			try {
				Gson gson = new Gson();
				state = gson.fromJson(value, ErrorState.class);

			} catch (Exception e) {

				LogFacade.trace(e.toString());
			}

		}
		if (state == null) {
			state = new ErrorState();
			state.errorCount = 0;
			state.errorTime = 0;

		}
	}

	// True once the lockout period for the current error count has passed.
	public boolean isRetryAllowed() {
		long period = 0;
		// The lockout grows with the count: 3 gives 180 s, 6 gives 360 s, 9 gives 1800 s, and 12,
		// 15, 18 and so on give one hour. Any other count has a period of 0, so the next try is
		// allowed at once.
		if (state.errorCount >= 12
				&& state.errorCount % 3 == 0) {
			period = 3600 * 1000;
		} else if (state.errorCount == 9) {
			period = 1800 * 1000;
		} else if (state.errorCount == 6) {
			period = 360 * 1000;
		} else if (state.errorCount == 3) {
			period = 180 * 1000;
		}

		return System.currentTimeMillis() - state.errorTime > period;

	}

	public void reset() {
		state.errorCount = 0;
		state.errorTime = 0;
		Gson gson = new Gson();
		SettingsStore.put("GesturePwdErrorKey", gson.toJson(state));
	}

	public void recordError() {
		state.errorCount++;
		// The first two errors do not record a time, so only the third and later errors start a
		// lockout window.
		if (state.errorCount >= 3) {
			state.errorTime = System.currentTimeMillis();
		}
		Gson gson = new Gson();
		SettingsStore.put("GesturePwdErrorKey", gson.toJson(state));
	}

}
