package com.ralmeria.popupvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The host's part in tests: the device's accelerometer. Add it before the screen or service that
 * listens is created; shake() sends half a second of hard movement to the listeners, heard as
 * one shake.
 */
final class Shaker {

	private static long time;

	private Shaker() {
	}

	static void addAccelerometer() {
		shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	static void shake() {
		SensorManager manager = sensorManager();
		Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// After a second's pause, a quarter second of hard movement, then held still, so that
		// each call is heard as one shake.
		time += 1_000_000_000L;
		for (int i = 0; i < 20; i++) {
			time += 50_000_000L;
			float force = i < 6 ? 20 : 0;
			shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { force, force, 9.81f }).setTimestamp(time).build());
		}
	}

	private static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}
}
