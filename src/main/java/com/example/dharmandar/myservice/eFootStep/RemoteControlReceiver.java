/*
 * Counts incoming broadcasts to detect rapid presses and flags shutdowns, and exposes the results
 * through public static fields. onReceive only ever sets EmergencyAlert to true and never clears
 * it.
 */
package com.example.dharmandar.myservice.eFootStep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RemoteControlReceiver extends BroadcastReceiver {
    public static int countPowerOff = 0;
    public static boolean EmergencyAlert = false;
    private static long lastEmergencyAlertTime = 0;
    public static int emergencyAlertInterval = 25000; // 25 s: 10 power button events with gaps below this raise an emergency alert
    public static boolean shutDownFlag = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("stepguardbtn", intent.getAction());
        // Each gap is measured from the previous event, and the last time starts at 0, so the
        // first event always resets the count. For example, presses 10 s apart keep counting until
        // the tenth raises the alert, while a single 25 s gap drops the count back to 1.
        long timeSinceLastEvent = System.currentTimeMillis() - lastEmergencyAlertTime;
        if (timeSinceLastEvent >= emergencyAlertInterval) {
            countPowerOff = 0;
        }
        countPowerOff++;
        if (countPowerOff == 10) {
            countPowerOff = 0;
            EmergencyAlert = true;
        }
        lastEmergencyAlertTime = System.currentTimeMillis();
        shutDownFlag = false;
        if (intent.getAction().equals(Intent.ACTION_SHUTDOWN))
            RemoteControlReceiver.shutDownFlag = true;
    }

}
