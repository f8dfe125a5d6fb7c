/*
 * Turns device sensor readings into a rotation matrix and hands it to a RotationListener on every
 * event. register picks the source by API level: the rotation-vector sensor from API 9 on, or the
 * accelerometer plus the magnetometer before that. onSensorChanged applies the same split. active
 * records whether registration succeeded, and unregister clears it.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.List;

public class RotationSensor implements SensorEventListener {
	
	public interface RotationListener {
		void onRotationChanged(float[] rotationMatrix);
	}
	
	private RotationListener listener = null;
	private SensorManager sensorManager = null;
	/**
	 * Sixteen entries hold a 4 by 4 matrix, a size both SensorManager conversions accept. The same
	 * array goes to the listener each time and is overwritten by the next event.
	 */
	private float[] rotationMatrix = new float[16];
	/**
	 * Holds the latest magnetometer values, which stay zero until the first magnetic event
	 * arrives.
	 */
	private float[] geomagnetic = new float[3];
	private boolean active = false;
	
	public RotationSensor(Context context, RotationListener listener) {
		this.listener = listener;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}
	
	public boolean isActive() {
		return active;
	}
	
	@SuppressWarnings("deprecation")
	public boolean register() {
		
		boolean result = false;
		
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
		if (Build.VERSION.SDK_INT <= 8) {
			boolean accelerometerSensor = false;
			boolean magneticFieldSensor = false;

			for (Sensor sensor : sensors) {
				if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					accelerometerSensor = true;
				} else if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
					magneticFieldSensor = true;
				}
			}

			// Both sensors must be present, because getRotationMatrix needs gravity and
			// geomagnetic readings together.
			if (accelerometerSensor && magneticFieldSensor) {
				result = true;
			}
			
			if (result) {
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_NORMAL);
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
		else {
			boolean deviceRotation = false;
			
			for (Sensor sensor : sensors) {
				if (sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
					deviceRotation = true;
				}
			}
			
			if (deviceRotation) {
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
						SensorManager.SENSOR_DELAY_NORMAL);
				result = true;
			}
		}
		active = result;
		return result;
	}
	
	/**
	 * Removes this listener from every sensor it was registered on.
	 */
	public void unregister() {
		active = false;
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event == null || event.values == null) {
			return;
		}
		
		if (Build.VERSION.SDK_INT >= 9) {
			SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
		}
		else {
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				// Keeps a reference to the event's array. The listener below is still notified,
				// with the matrix unchanged.
				geomagnetic = event.values;
			} else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				SensorManager.getRotationMatrix(rotationMatrix, null, event.values, geomagnetic);
			}
		}
		
		if (listener != null) {
			listener.onRotationChanged(rotationMatrix);
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
}
