// Stand-in for the shake library VideoPopupService3 uses (obfuscated names): hands on to Square's
// seismic ShakeDetector on the device's accelerometer and calls the listener on each shake.
package com.a.a.a.a;

import android.content.Context;
import android.hardware.SensorManager;

import com.squareup.seismic.ShakeDetector;

public final class a_2 {
    public interface a_3 {
        void a();
    }

    private a_2() {
    }

    /** Register listener. */
    public static void a(Context context, a_3 listener) {
        SensorManager sensorManager =
                (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            new ShakeDetector(listener::a).start(sensorManager);
        }
    }
}
