/*
 * Wraps the device proximity sensor as an eagerly created singleton that gets its SensorManager
 * from the application context. setEnabled registers or unregisters the singleton as the sensor
 * listener. Each reading stores the sensor's max range and raw value and passes both to every
 * listener. AudioPlayer reads the stored values back through getMaxRange and getLastValue. The
 * distance argument sent to listeners, like lastDistance, is always 0. Readings arrive only
 * between an enable and a disable, so the stored values keep their last reading while the sensor
 * is off.
 */
package com.zenvitor.android.common.audio;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.android.common.help_classes.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ProximitySensor implements SensorEventListener {
	public static final ProximitySensor INSTANCE = new ProximitySensor();
	private float lastDistance;
	private float maxRange;
	private float lastValue;
	private boolean enabled;
	private List<ProximityListener> listeners = new ArrayList<ProximityListener>();
	private SensorManager sensorManager;

	private ProximitySensor() {
	}

	public SensorManager getSensorManager() {
		// Lookup is retried on each call while it keeps failing, and a failure is logged.
		if (sensorManager == null) {
			try {
				sensorManager = (SensorManager) AppUtils.getAppContext()
						.getSystemService(Context.SENSOR_SERVICE);
			} catch (Exception e) {
				AppLog.logError(e);
			}
		}
		return sensorManager;
	}

	public void setEnabled(boolean enabled) {
		// Acts only on a real change. The flag is updated only after the register or unregister
		// call returns, so a failure leaves it unchanged and the next call tries again.
		if (this.enabled != enabled) {
			SensorManager sm = getSensorManager();
			// Without a SensorManager the call does nothing and the sensor stays in its previous
			// state.
			if (sm != null) {
				try {
					if (enabled)
						sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_UI);
					else
						sm.unregisterListener(this);
					this.enabled = enabled;
				} catch (Exception e) {
					AppLog.logError(e);
				}
			}
		}
	}

	public void addListener(ProximityListener listener) {
		// Adding a listener that is already present is ignored, so it is never notified twice.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			if (event != null && event.sensor != null) {
				lastDistance = 0;
				maxRange = event.sensor.getMaximumRange();
				// For a proximity sensor, values[0] is the distance in centimetres; many devices
				// report only 0 for near or the max range for far.
				lastValue = event.values[0];
				notifyListeners(0, event.sensor.getMaximumRange(), event.values[0]);
			}
		} catch (Exception e) {
			AppLog.logError(e);
		}
	}

	private void notifyListeners(float distance, float maxRange, float values) {
		// Walked backwards so null entries can be removed in place without skipping others.
		for (int i = listeners.size() - 1; i >= 0; --i) {
			ProximityListener listener = listeners.get(i);
			if (listener == null)
				listeners.remove(i);
			else
				listener.onProximityChanged(distance, maxRange, values);
		}
	}

	public float getLastValue() {
		return lastValue;
	}


	public float getMaxRange() {
		return maxRange;
	}

	public interface ProximityListener {
		void onProximityChanged(float distance, float maxRange, float lastValue);
	}
}
