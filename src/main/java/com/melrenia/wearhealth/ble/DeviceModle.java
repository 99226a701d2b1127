package com.melrenia.wearhealth.ble;

import android.bluetooth.BluetoothDevice;

/**
 * A bracelet found by the scan in BleConnectActivity, with its signal strength and its place in
 * the list.
 */
public class DeviceModle {

    private BluetoothDevice device;
    private int rssi;
    private int mumber;

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setMumber(int mumber) {
        this.mumber = mumber;
    }
}
