// Replacement for the EasyProtector library (not available here): a small emulator check made
// from the device's own build properties, camera flash and sensors.
package com.lahm.library;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

public class EasyProtectorLib {

    /**
     * Counts signs of an emulator; three or more means an emulator. What was read is handed to
     * the callback. The flash and sensor checks are skipped without a context.
     */
    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        int suspect = 0;
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String manufacturer = lower(Build.MANUFACTURER);
        String hardware = lower(Build.HARDWARE);
        String product = lower(Build.PRODUCT);

        if (fingerprint.startsWith("generic") || fingerprint.contains("unknown") || fingerprint.contains("vbox")) {
            suspect++;
        }
        if (model.contains("emulator") || model.contains("android sdk built for") || model.contains("google_sdk")) {
            suspect++;
        }
        if (manufacturer.contains("genymotion")) {
            suspect++;
        }
        if (hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox")
                || hardware.contains("nox") || hardware.contains("ttvm")) {
            suspect++;
        }
        if (product.contains("sdk") || product.contains("vbox") || product.contains("nox")) {
            suspect++;
        }

        String flash = "unknown";
        int sensors = -1;
        if (context != null) {
            boolean hasFlash = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            flash = "" + hasFlash;
            if (!hasFlash) {
                suspect++;
            }
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensors = sm == null ? 0 : sm.getSensorList(Sensor.TYPE_ALL).size();
            if (sensors < 7) {
                suspect++;
            }
        }

        boolean isEmulator = suspect >= 3;
        if (callback != null) {
            callback.findEmulator("fingerprint=" + Build.FINGERPRINT + ",model=" + Build.MODEL
                    + ",manufacturer=" + Build.MANUFACTURER + ",hardware=" + Build.HARDWARE
                    + ",product=" + Build.PRODUCT + ",flash=" + flash + ",sensors=" + sensors
                    + ",suspect=" + suspect);
        }
        return isEmulator;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }
}
