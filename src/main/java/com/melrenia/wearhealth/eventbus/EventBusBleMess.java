/*
 * Holds the string keys that tag event-bus messages for a found BLE device, heart rate, photo, ECG
 * and PPG data, and a successful device file update; the class has no behaviour of its own.
 */
package com.melrenia.wearhealth.eventbus;

public class EventBusBleMess {
    public static final String TAG_RESULT_BLE_DEVICE_ACTION = "TAG_RESULT_BLE_DEVICE_ACTION";//搜索到设备的广播
    public static final String TAG_SEND_HEART_ACTION = "TAG_SEND_HEART_ACTION";//获取心率广播
    public static final String TAG_SEND_PHOTO_ACTION = "TAG_SEND_PHOTO_ACTION";
    public static final String TAG_SEND_ECG_ACTION = "TAG_SEND_ECG_ACTION";//获取ECG 广播
    public static final String TAG_SEND_PPG_ACTION = "TAG_SEND_PPG_ACTION";//获取PPG 广播

    public static final String TAG_UPDATE_DEVICE_FILE_STATE_SUCCESS = "TAG_UPDATE_DEVICE_FILE_STATE_SUCCESS";//升级成功

}
