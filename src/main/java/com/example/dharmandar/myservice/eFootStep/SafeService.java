/*
 * Runs a loop on a background thread that posts a form packet every PacketInterval ms and
 * broadcasts how each attempt went. A packet combines the saved login's UID and DeviceId, the last
 * known position and RemoteControlReceiver's alert and shutdown flags. The static IsThreadRun
 * flag, also read by AlarmReceiver, lets onStartCommand start a thread only while it is false;
 * onDestroy clears it and interrupts the thread.
 */
package com.example.dharmandar.myservice.eFootStep;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class SafeService extends Service {
    public static boolean IsThreadRun = false;
    public static final int PacketInterval = 5000; // ms between two packets
    private Thread thread;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!IsThreadRun) {
            IsThreadRun = true;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt that lands during sendPacket leaves the interrupt flag set,
                        // so the next sleep throws at once and the loop ends.
                        while (true) {
                            sendPacket();
                            Thread.sleep(PacketInterval);
                        }
                    } catch (InterruptedException e) {
                        // the service is destroyed
                    }
                }
            });
            thread.start();
        }
        // After the process is killed Android may re-create the service; the static flag then
        // starts false, so a new loop begins.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        IsThreadRun = false;
        if (thread != null)
            thread.interrupt();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Reads the whole stream and closes it: a packet goes out every few seconds, so nothing may stay open. */
    private static String read(InputStream in) {
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            // \A matches only at the input's start, so next returns the whole stream as one token;
            // an empty stream throws, which sendPacket turns into the error status.
            return scanner.useDelimiter("\\A").next();
        }
    }

    @SuppressLint("MissingPermission")
    private void sendPacket() {
        String status;
        String content = "";
        try {
            JSONObject login = new JSONObject(read(openFileInput(AppPrefrenceRepo.FileName)));
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // GPS first, network as fallback; with neither cached, both coordinates are sent
            // empty, as in Latitude=&Longitude=.
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Read once: if it is false here, an alert raised during the request is not cleared by
            // this packet's reply.
            boolean emergencyAlert = RemoteControlReceiver.EmergencyAlert;
            String data = "UID=" + URLEncoder.encode(login.getString(AppPrefrenceRepo.UID), "UTF-8")
                    + "&DeviceId=" + URLEncoder.encode(login.getString(AppPrefrenceRepo.DeviceId), "UTF-8")
                    + "&Latitude=" + (location == null ? "" : location.getLatitude())
                    + "&Longitude=" + (location == null ? "" : location.getLongitude())
                    + "&EmergencyAlert=" + emergencyAlert
                    + "&ShutDown=" + RemoteControlReceiver.shutDownFlag;

            HttpURLConnection conn = (HttpURLConnection) new URL(ResourceRepo.PacketSentURL).openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(data.getBytes("UTF-8"));
            os.close();
            content = read(conn.getInputStream());
            // Any Message containing Success counts as accepted; a reply that is not JSON or lacks
            // Message ends in the catch.
            if (new JSONObject(content).getString("Message").contains("Success")) {
                if (emergencyAlert)
                    RemoteControlReceiver.EmergencyAlert = false;
                status = "Packet sent";
            } else {
                status = "Packet refused";
            }
        } catch (Exception ex) {
            Log.d("stepguarderror", String.valueOf(ex.getMessage()));
            status = MessageRepo.Something_Went_Wrong;
        }
        // Broadcast after every attempt; content stays empty when no reply was read.
        Intent intent = new Intent("com.example.sampleuser.ProtectorService");
        intent.putExtra(BackService.Message, status);
        intent.putExtra(BackService.Servercontent, content);
        sendBroadcast(intent);
    }
}
