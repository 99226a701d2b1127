/*
 * Holds Bluetooth LE scan results for a ListView, one row per device address with its name,
 * address and RSSI. addDevice stamps each result with the current list size and inserts it at the
 * front only when getIsRepeat finds no entry with the same address. It returns the address of an
 * added device or an empty string. MyDevicesort reorders the list by RSSI, and none of the methods
 * here send a change notification.
 */
package com.melrenia.wearhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.ble.DeviceModle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LeDeviceListAdapter extends BaseAdapter {
	private ArrayList<DeviceModle> mLeDevices;
	private LayoutInflater mInflator;
	private Context mContext;


	public LeDeviceListAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mInflator = LayoutInflater.from(mContext);
		mLeDevices = new ArrayList<DeviceModle>();
	}

	public String addDevice(DeviceModle model) {
		// setMumber runs before the address check, so a rejected duplicate is stamped too. For
		// example, with two devices listed, the next result gets 2 whether or not it is added.
		model.setMumber(mLeDevices.size());
		boolean isR=getIsRepeat(mLeDevices, model);
		if(isR){
			// Inserting at index 0 keeps the newest device on top until MyDevicesort reorders the
			// list.
			mLeDevices.add(0,model);
			return model.getDevice().getAddress();
		}
		
		return "";
		
	}


	public DeviceModle getDevice(int position) {
		return mLeDevices.get(position);
	}


	public void clear() {
		mLeDevices.clear();
	}

	@Override
	public int getCount() {
		return mLeDevices.size();
	}

	@Override
	public Object getItem(int i) {
		return mLeDevices.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			view = mInflator.inflate(R.layout.listitem_device, null);
			viewHolder = new ViewHolder();
			viewHolder.deviceAddress = (TextView) view.findViewById(R.id.device_address);
			viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
			viewHolder.deviceRssi = (TextView) view.findViewById(R.id.device_rssi);
			viewHolder.device_wear_heart_name = (TextView) view.findViewById(R.id.device_wear_heart_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		DeviceModle model = mLeDevices.get(i);
		final String deviceName = model.getDevice().getName();
		// A device with a null or empty name shows the etxt1 string in both name fields. A named
		// device shows etxt2 as its label and its own name.
		if (deviceName != null && deviceName.length() > 0) {
			viewHolder.device_wear_heart_name.setText(mContext.getString(R.string.seach_device_etxt2));
			viewHolder.deviceName.setText(deviceName);
		}
		else{
			viewHolder.device_wear_heart_name.setText(mContext.getString(R.string.seach_device_etxt1));
			viewHolder.deviceName.setText(mContext.getString(R.string.seach_device_etxt1));
		}
			
		viewHolder.deviceAddress.setText(model.getDevice().getAddress());
		viewHolder.deviceRssi.setText(String.valueOf(model.getRssi()));
		
		return view;
	}

	 static class ViewHolder {
        TextView deviceAddress;
        TextView deviceName;
        TextView deviceRssi;
        TextView device_wear_heart_name;
    }
	 
	 // Returns true when no device with the same address is in the list yet
	 boolean getIsRepeat(ArrayList<DeviceModle> bleDevices,DeviceModle modle){
		 for(int i=0;i<bleDevices.size();i++){
			if(bleDevices.get(i).getDevice().getAddress().equals(modle.getDevice().getAddress()))
				return false;
		 }
		 
		 return true;
	 }
	 /**
	  * Orders by the RSSI's numeric value, strongest signal first.
	  */
	 class SortByBleDevice implements Comparator {
			public int compare(Object o1, Object o2) {
		    	  DeviceModle r1 = (DeviceModle)o1;
		    	  DeviceModle r2 = (DeviceModle)o2;
		            // With RSSI values of -40 and -70, compare(-70 device, -40 device) gives -40 -
		            // (-70) = 30, so the -40 device sorts first.
		            return r2.getRssi() - r1.getRssi();
		    }
		}
		
		public void MyDevicesort(){
			Collections.sort(mLeDevices, new SortByBleDevice()); 
		}

}
