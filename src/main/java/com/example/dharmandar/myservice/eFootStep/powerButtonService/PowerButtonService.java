/*
 * Keeps a RemoteControlReceiver registered for screen-off and screen-on broadcasts for as long as
 * the service lives, so power-button presses reach it.
 */
package com.example.dharmandar.myservice.eFootStep.powerButtonService;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.example.dharmandar.myservice.eFootStep.RemoteControlReceiver;

public class PowerButtonService extends Service {
    private RemoteControlReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // each press of the power button turns the screen off or on
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        receiver = new RemoteControlReceiver();
        // Registered in code, since these screen broadcasts reach only receivers registered at run
        // time, not ones declared in the manifest.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
