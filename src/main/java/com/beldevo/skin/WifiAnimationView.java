/*
 * Shows the device's Wi-Fi state by swapping the view's background drawable on each draw. setState
 * records the connection flags and a status code. onDraw then picks the online icon when
 * connected, a red offline icon for status 2, the plain offline icon when idle, and otherwise the
 * current animation frame. startCycling loads the frame ids and starts a handler loop that
 * advances the frame and redraws.
 */
package com.beldevo.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import video.dvc.connect.R;

public class WifiAnimationView extends View{

	private Handler handler = new Handler();
	
	private boolean connected = false;
	private boolean searching = false;
	private Bitmap bitmap = null;
	private int frame;
	
	private int[] frameIcons = null;
	private int onlineIcon = 0;
	public WifiAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		frame = 0;
		connected = false;
		searching = false;
		bitmap = null;
		frameIcons = new int[4];
	}
	int status = -1;
	
	public void startCycling() {
		frameIcons[0] = R.drawable.device_wifi_connect_1;
		frameIcons[1] = R.drawable.device_wifi_connect_2;
		frameIcons[2] = R.drawable.device_wifi_connect_3;
		frameIcons[3] = R.drawable.device_wifi_offline;
		onlineIcon = R.drawable.device_wifi_online;
		
		// Removing any pending tick first keeps repeated calls from running two loops at once.
		handler.removeCallbacks(frameTicker);
		handler.postDelayed(frameTicker, 500);
	}
	
	// ***************************************************
	// Manager the connected state and the ready stats
	// @param connected -> means the State is connected ,searching means the process now is connecting
	// @param searching
	// ***************************************************
	public void setState(boolean connected, boolean searching, int status) {
		this.status = status;
		this.connected = connected;
		this.searching = searching;
		this.invalidate();
	}
	
	private Runnable frameTicker = new Runnable() {
		public void run() {
			frame++;
			// Frames run from 0 to 3 and then wrap; frame 3 is held for 1500 ms and each other
			// frame for 500 ms, so one cycle lasts 3 s.
			frame = frame > 3 ? 0 : frame;
			invalidate();
			if(frame == 3)
				handler.postDelayed(this, 1500);
			else
				handler.postDelayed(this, 500);
		}
	};
	
	private Paint paint = new Paint(); 
	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		// check this view connected
		if(connected) {
			// Background choice follows a fixed priority, so connected outranks status 2, and
			// status 2 outranks the searching flag.
			setBackgroundResource(onlineIcon);
		} else if (2 == status) {
			
			setBackgroundResource(R.drawable.device_wifi_offline_red);
		} else {
			// process is ready
			if(!searching) {
				setBackgroundResource(R.drawable.device_wifi_offline);
			} else {
				// Process used to connecting 
				setBackgroundResource(frameIcons[frame]);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touches to the parent and other views.
		return false;
	}
}
