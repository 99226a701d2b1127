/*
 * Activity that closes itself immediately on creation, without showing any content.
 */
package com.melrenia.wearhealth.ble;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTaskRoot();
        finish();
    }
}
