/*
 * Counts steps from sensor events in the static mDetector and copies the count into shared
 * preferences under "stepDetector" after every event. onCreate registers a single listener for
 * both the step-detector sensor and the linear-acceleration sensor. onDestroy removes that
 * listener from both sensors in one unregisterListener call. Binding is not supported.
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

import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

public class StepDetectorService extends Service {

    private final static String TAG = "StepDetectorService";
    /**
     * Static, so the count is readable as StepDetectorService.mDetector and carries over a service
     * restart within the same process.
     */
    public static int mDetector = 0;  // 静态的计步变量，以便可以随时访问

    private SensorManager sensorManager;
    private SensorEventListener sensorListener;
	
    @Override
    public void onCreate() {
        super.onCreate();

        // Register two detectors here at the same time
        registerSensor(Sensor.TYPE_STEP_DETECTOR);
        // The second call reuses the listener that the first call created.
        registerSensor(Sensor.TYPE_LINEAR_ACCELERATION);
    }

    private void registerSensor(int sensorType){
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(sensorType);
        // 两个传感器共用一个监听器，以便在 onDestroy 中一并注销
        if (sensorListener == null) {
            sensorListener = new SensorListener();
        }
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    private class SensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Runs for every event from either sensor. After the type checks the count is saved as
            // a string, even when no branch incremented it.
            if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
                // A step-detector event carries 1.0 for each step.
                if (event.values[0] == 1) {
                    mDetector++;
                }
            } else if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
                // For linear acceleration, values[0] is the X-axis reading in m/s², so this adds
                // one only when that reading is exactly 1.0.
                if (event.values[0] == 1) {
                    mDetector++;
                }
            }
            // 保存当前的计步数目到 SP 以便其他地方也可以访问
            SharedPreferencesUitls.saveStringData(StepDetectorService.this.getApplicationContext(), "stepDetector", mDetector + "");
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

        // Resetting the field to null makes a repeated onDestroy skip the unregister call.
        if (sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
            sensorListener = null;
        }

        LogUtil.i("StepDetectorService====", "运动步数的服务关闭");
    }
}
