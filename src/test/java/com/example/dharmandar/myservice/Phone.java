package com.example.dharmandar.myservice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.dharmandar.myservice.eFootStep.AppPrefrenceRepo;
import com.example.dharmandar.myservice.eFootStep.MessageRepo;
import com.example.dharmandar.myservice.eFootStep.activities.MainActivity;
import com.example.dharmandar.myservice.server.WebApiServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.net.URL;
import java.util.Collections;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** The device as a phone has it, and the server stand-in that the app is pointed at (see pom.xml). */
public class Phone {
    public static final String EMAIL = "user@example.com";
    public static final String PASSWORD = "secret";
    private static WebApiServer server;

    public static synchronized WebApiServer server() throws Exception {
        if (server == null)
            server = new WebApiServer(new URL(System.getProperty("stepguard.server")).getPort(),
                    Collections.singletonMap(EMAIL, PASSWORD));
        return server;
    }

    /** Permissions granted, an IMEI, location on. */
    public static Application ready() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        location(true);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity.runLocSettingActivity = true;
        return app;
    }

    public static void location(boolean on) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** Types the account into the login screen and presses Login. */
    public static void logIn(MainActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.input_email)).setText(EMAIL);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in through the login screen, as the app does, and waits for the reply. */
    public static MainActivity loggedIn() throws Exception {
        ready();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        logIn(controller.get(), PASSWORD);
        waitFor(() -> MessageRepo.Success_login.equals(message(controller.get())));
        return controller.get();
    }

    public static String message(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.notificationMessage)).getText().toString();
    }

    /** The server's login reply, as the app saved it. */
    public static JSONObject savedLogin() throws Exception {
        return new JSONObject(new Scanner(RuntimeEnvironment.getApplication().openFileInput(AppPrefrenceRepo.FileName)).useDelimiter("\\A").next());
    }

    /** Runs the main looper until the condition holds, for the app's background threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
