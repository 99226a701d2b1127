package com.melrenia.wearhealth.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Turns phone-state broadcasts into OnPhoneListener.onCallState(state, number) calls, with state
 * one of TelephonyManager.CALL_STATE_IDLE, _RINGING and _OFFHOOK. The hang-up and pick-up
 * broadcasts often carry no number, so the number of the current ringing or dialled call is
 * passed on with them; a ringing broadcast without a number is passed on with null.
 */
public class PhoneReceiver extends BroadcastReceiver {

    public interface OnPhoneListener {
        void onCallState(int state, String phoneNumber);
    }

    private final OnPhoneListener mListener;
    private String mLastNumber;

    public PhoneReceiver(OnPhoneListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            mLastNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (number != null) {
            mLastNumber = number;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            mListener.onCallState(TelephonyManager.CALL_STATE_RINGING, number);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            mListener.onCallState(TelephonyManager.CALL_STATE_OFFHOOK, mLastNumber);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            mListener.onCallState(TelephonyManager.CALL_STATE_IDLE, mLastNumber);
            mLastNumber = null;
        }
    }
}
