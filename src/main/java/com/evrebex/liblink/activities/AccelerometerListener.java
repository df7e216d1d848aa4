/*
 * Forwards sensor events to the camera activity, passing on only type 1 readings, which Android
 * defines as the accelerometer; accuracy changes are ignored.
 */
package com.evrebex.liblink.activities;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class AccelerometerListener implements SensorEventListener {

    final BaseCameraActivity activity;

    AccelerometerListener(BaseCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        // Every other sensor type falls to the default branch and is dropped.
        switch (event.sensor.getType()) {
            case 1:
                activity.onAccelerometerChanged(event);
                break;
            default:
                break;
        }
    }
}
