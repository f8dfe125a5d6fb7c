/*
 * Shows and hides the soft keyboard through the application's InputMethodManager. When the
 * reported result says the keyboard ended up in the opposite state, toggleKeyboard flips it.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.beldevo.network.LaunchApplication;

@SuppressWarnings("deprecation")
public final class KeyboardUtils {
	
	private static int lastMode = 0;
	
	public static void showKeyboard(View view) {
		showKeyboard(view, InputMethodManager.SHOW_FORCED);
	}
	
	public static void showKeyboard(final View view, int mode) {
		final InputMethodManager inputMethodManager = (InputMethodManager) LaunchApplication.getInstance().getSystemService(LaunchApplication.INPUT_METHOD_SERVICE);
		if (inputMethodManager == null) {
			return;
		}
		
		// Focus is requested first because showSoftInput acts on the view that has input focus.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		
		// new Handler() ties the result callback to the calling thread's Looper, so this must run
		// on a thread that has one, such as the main thread.
		inputMethodManager.showSoftInput(view, mode, new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				switch (resultCode) {
				case InputMethodManager.RESULT_UNCHANGED_HIDDEN:
				case InputMethodManager.RESULT_HIDDEN:
					toggleKeyboard();
					break;
					
				default:
					break;
				}
			}
		});
	}
	
	public static void hideKeyboard(View view) {
		final InputMethodManager inputMethodManager = (InputMethodManager) LaunchApplication.getInstance().getSystemService(LaunchApplication.INPUT_METHOD_SERVICE);
		if (inputMethodManager == null) {
			return;
		}
		// Hiding works through the view's window token, so the view has to be attached to a
		// window.
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0, new ResultReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				switch (resultCode) {
				case InputMethodManager.RESULT_UNCHANGED_SHOWN:
				case InputMethodManager.RESULT_SHOWN:
					toggleKeyboard();
					break;
					
				default:
					break;
				}
			};
		});
	}
	
	/**
	 * toggleSoftInput inverts whatever state the keyboard is in, so it is called only after a
	 * result shows the earlier request did not take effect.
	 */
	public static void toggleKeyboard() {
		final InputMethodManager inputMethodManager = (InputMethodManager) LaunchApplication.getInstance().getSystemService(LaunchApplication.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
}
