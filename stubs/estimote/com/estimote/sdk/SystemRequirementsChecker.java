package com.estimote.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

/**
 * Stand-in for the Estimote beacon SDK's requirements check, which no package registry serves.
 * It checks only that the device has a Bluetooth adapter that is on, and shows no dialog.
 */
public class SystemRequirementsChecker {

    public static boolean checkWithDefaultDialogs(Activity activity) {
        BluetoothManager manager = activity.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
