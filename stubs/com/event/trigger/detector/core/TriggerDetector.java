// Stand-in for the shake trigger library VideoPopupService1 uses: hands on to Square's seismic
// ShakeDetector on the device's accelerometer and calls the listener on each shake.
package com.event.trigger.detector.core;

import android.content.Context;
import android.hardware.SensorManager;

import com.squareup.seismic.ShakeDetector;

public final class TriggerDetector {
    public interface Listener {
        void onTriggered();
    }

    private TriggerDetector() {
    }

    public static void register(Context context, Listener listener) {
        SensorManager sensorManager =
                (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            new ShakeDetector(listener::onTriggered).start(sensorManager);
        }
    }
}
