// Stand-in for the shake detector library FullScreenPlayer uses: hands on to Square's
// seismic ShakeDetector on the device's accelerometer.
package com.library.shake.detector.core;

import android.content.Context;
import android.hardware.SensorManager;

public final class ShakeDetector {
    public interface OnShakeListener {
        void onElevenQuickForward();
    }

    private static SensorManager sensorManager;
    private static com.squareup.seismic.ShakeDetector detector;

    private ShakeDetector() {
    }

    public static void create(Context context, OnShakeListener listener) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        detector = new com.squareup.seismic.ShakeDetector(listener::onElevenQuickForward);
    }

    public static void start() {
        if (detector != null && sensorManager != null) {
            detector.start(sensorManager);
        }
    }

    public static void stop() {
        if (detector != null) {
            detector.stop();
        }
    }

    public static void destroy() {
        stop();
        detector = null;
        sensorManager = null;
    }
}
