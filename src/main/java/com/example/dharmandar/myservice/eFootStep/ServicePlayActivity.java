/*
 * Runs briefly to launch background work and then closes itself. onCreate registers a status
 * receiver, schedules a repeating alarm aimed at AlarmReceiver, and starts SafeService unless
 * SafeService.IsThreadRun reports it already running. The finally block finishes the activity
 * whether or not a step threw, so onDestroy soon unregisters the receiver and status updates reach
 * the text views only in that short window.
 */
package com.example.dharmandar.myservice.eFootStep;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dharmandar.myservice.R;

import java.util.Calendar;

public class ServicePlayActivity extends AppCompatActivity {

    final Context context = this;
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    /**
     * Copies the status and server-content extras into the two text views; a broadcast without
     * extras is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String message = bundle.getString(BackService.Message);
                TextView messageDisp = findViewById(R.id.ServerStatus);
                messageDisp.setText(message);

                TextView messageDispserver = findViewById(R.id.ServerContent);
                messageDispserver.setText(bundle.getString(BackService.Servercontent));

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.service_play);
            registerReceiver(receiver, new IntentFilter(
                    "com.example.sampleuser.ProtectorService"));
            scheduleAlarm();
            if (!SafeService.IsThreadRun) {
                Toast.makeText(this, "stepguard Service started successfully", Toast.LENGTH_LONG).show();

                Intent i = new Intent(context, SafeService.class);
                startService(i);
            } else {
                Toast.makeText(this, "stepguard Service already running", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Log.d("stepguarderror", String.valueOf(ex.getMessage()));
        } finally {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void scheduleAlarm() {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Request code 0 and flags 0 make this PendingIntent match the one that cancelAlarm
        // rebuilds, which is how cancel finds it.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        // Set the alarm to start at approximately 8:30 a.m.
        Calendar calendar = Calendar.getInstance();
        // Only hour and minute are replaced, so seconds and milliseconds keep their current
        // values: at 14:05:12 the first trigger is today at 08:30:12, which has already passed.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 30);

        // Repeats every 5000 ms with RTC_WAKEUP, so it wakes the device; inexact repeating lets
        // the system shift each delivery.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 5000, alarmIntent);

    }

    private void cancelAlarm() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        alarmMgr.cancel(alarmIntent);
    }
}
