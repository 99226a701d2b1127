/*
 * Counts step-detector events in the static mDetector while the service runs. onCreate registers
 * one listener for the default step-detector sensor at the fastest rate, and each event whose
 * first value is 1 adds one to the count. onDestroy unregisters the listener. Binding is not
 * supported, because onBind returns null.
 */
package com.melrenia.wearhealth.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.melrenia.wearhealth.utils.GpsUtils;

public class RunningService extends Service {

    private final static String TAG = "RunningService";
    /**
     * Static, so other code can read RunningService.mDetector; nothing here resets it, so it keeps
     * counting across service restarts in the same process.
     */
    public static int mDetector = 0;  // 静态的计步变量，以便可以随时访问

    private SensorManager sensorManager;
    private SensorEventListener sensorListener;

    private GpsUtils gpsUtils = null;
    private boolean threadDisable = false;

    @Override
    public void onCreate() {
        super.onCreate();
        registerSensor(Sensor.TYPE_STEP_DETECTOR);

    }

    /**
     * The listener is kept in sensorListener so that onDestroy can unregister it.
     */
    private void registerSensor(int sensorType){
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(sensorType);
        sensorListener = new SensorListener();
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    private class SensorListener  implements SensorEventListener{

        @Override
        public void onSensorChanged(SensorEvent event) {
            if(event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR){
                // The step detector reports 1.0 for each detected step, so each such event adds
                // one.
                if(event.values[0] == 1){
                    mDetector++;
                }
            } else if(event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION){
                if(event.values[0] == 1){
                    mDetector++;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        threadDisable = true;
        if (gpsUtils != null) {
            gpsUtils.closeLocation();
            gpsUtils = null;
        }
        if (sensorListener != null) {
            // Unregistering stops callbacks after destruction; resetting the field to null makes a
            // repeated onDestroy skip this block.
            sensorManager.unregisterListener(sensorListener);
            sensorListener = null;
        }
    }
}
