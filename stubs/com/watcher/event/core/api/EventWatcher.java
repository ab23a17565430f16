// Stand-in for the shake watcher library VideoPopupService2 uses: hands on to Square's seismic
// ShakeDetector on the device's accelerometer and calls the listener on each shake.
package com.watcher.event.core.api;

import android.content.Context;
import android.hardware.SensorManager;

import com.squareup.seismic.ShakeDetector;

public final class EventWatcher {
    public interface Listener {
        void onEvent();
    }

    private EventWatcher() {
    }

    public static void register(Context context, Listener listener) {
        SensorManager sensorManager =
                (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            new ShakeDetector(listener::onEvent).start(sensorManager);
        }
    }
}
