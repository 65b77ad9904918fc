/*
 * Drives the whole app under Robolectric: splash and tutorial, login, the tracking service,
 * power-button alerts and shutdown, with a WebApiServer on loopback answering the HTTP calls. The
 * server is created on the first setUp, on the port of ResourceRepo.MainURL, and kept in a static
 * field, so its devices and packets grow across tests and tests count packets before acting. setUp
 * also resets the phone and the static flags that tests change, and tearDown destroys any
 * SafeService a test started so its thread stops. Background work is awaited with waitFor, which
 * polls while running the main looper.
 */
package com.example.dharmandar.myservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.dharmandar.myservice.eFootStep.AlarmReceiver;
import com.example.dharmandar.myservice.eFootStep.AppColorCodeRepo;
import com.example.dharmandar.myservice.eFootStep.AppPrefrenceRepo;
import com.example.dharmandar.myservice.eFootStep.MessageRepo;
import com.example.dharmandar.myservice.eFootStep.RemoteControlReceiver;
import com.example.dharmandar.myservice.eFootStep.ResourceRepo;
import com.example.dharmandar.myservice.eFootStep.SafeService;
import com.example.dharmandar.myservice.eFootStep.ServicePlayActivity;
import com.example.dharmandar.myservice.eFootStep.activities.LocSettings;
import com.example.dharmandar.myservice.eFootStep.activities.MainActivity;
import com.example.dharmandar.myservice.eFootStep.activities.Splash;
import com.example.dharmandar.myservice.eFootStep.activities.TutorialActivity;
import com.example.dharmandar.myservice.eFootStep.powerButtonService.PowerButtonService;
import com.example.dharmandar.myservice.eFootStep.utils.CommonMethods;
import com.example.dharmandar.myservice.server.WebApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** The app's features from its own start, on a phone as Robolectric gives it, against the server stand-in (see pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The single account the server accepts; logIn sends this email with whatever password it is
     * given.
     */
    private static final String EMAIL = "user@example.com";
    private static final String PASSWORD = "secret";
    /**
     * Static because the server is never stopped, so a second one on the same port could not bind.
     */
    private static WebApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server's synchronized list, appended to by its own thread while tests read it.
     */
    private List<Map<String, String>> packets;
    /**
     * Set by play so a test can call the login screen's stopService.
     */
    private MainActivity login;
    /**
     * Set when a test starts SafeService, for tearDown to destroy.
     */
    private ServiceController<SafeService> service;

    @Before
    public void setUp() throws Exception {
        if (server == null)
            server = new WebApiServer(new URL(ResourceRepo.MainURL).getPort(), Collections.singletonMap(EMAIL, PASSWORD));
        packets = server.packets;
        // the phone: permissions granted, an IMEI, location on
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // Per the ten-press test, the login screen starts PowerButtonService with the overlay
        // permission granted.
        ShadowSettings.setCanDrawOverlays(true);
        location(true);
        // LocSettings clears this static flag, so it is set back for each test.
        MainActivity.runLocSettingActivity = true;
        // These statics outlive a test; a leftover alert or shutdown would show up in later
        // packets.
        RemoteControlReceiver.countPowerOff = 0;
        RemoteControlReceiver.EmergencyAlert = false;
        RemoteControlReceiver.shutDownFlag = false;
    }

    @After
    public void tearDown() {
        // Destroying interrupts the packet thread and clears IsThreadRun, so the next test's
        // service starts a new thread.
        if (service != null)
            service.destroy();
    }

    private void location(boolean on) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers switch together, so location(false) leaves neither on.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** Runs the main looper until the condition holds, for the app's background threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s; idling runs work posted to the main looper,
        // such as delivery of the service's broadcasts, before the final assert.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The class of the next activity that the app started, past the system's permission request. */
    private String nextActivity() {
        Intent intent;
        // Skips intents with no component, like the permission request; an empty queue gives null
        // and so a NullPointerException here.
        do intent = shadowOf(app).getNextStartedActivity(); while (intent.getComponent() == null);
        return intent.getComponent().getClassName();
    }

    private MainActivity open() {
        // setup takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void logIn(MainActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.input_email)).setText(EMAIL);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        // The click only starts the request; callers wait for its result.
        activity.findViewById(R.id.btn_login).performClick();
    }

    private static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static void waitForLogin(MainActivity activity) throws InterruptedException {
        // Success is judged by the message text alone.
        waitFor(() -> MessageRepo.Success_login.equals(text(activity, R.id.notificationMessage).getText().toString()));
    }

    private JSONObject savedLogin() throws Exception {
        return new JSONObject(new Scanner(app.openFileInput(AppPrefrenceRepo.FileName)).useDelimiter("\\A").next());
    }

    private void saveLogin(String reply) throws Exception {
        // MODE_PRIVATE replaces any earlier login file.
        try (FileOutputStream out = app.openFileOutput(AppPrefrenceRepo.FileName, Context.MODE_PRIVATE)) {
            out.write(reply.getBytes());
        }
    }

    // Splash and tutorial

    @Test
    public void splashShowsLogoAndLoaderThenOpensTutorial() {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).create();
        assertNotNull(splash.get().findViewById(R.id.imgview).getAnimation());
        assertEquals(View.VISIBLE, splash.get().findViewById(R.id.avi).getVisibility());
        splash.start().resume();
        // Nothing is started yet; the next screen waits on the main looper, which idleFor moves 5
        // s ahead.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(TutorialActivity.class.getName(), nextActivity());
    }

    @Test
    public void splashOpensLoginWhenLoggedIn() {
        // A stored isLogin of true makes the splash skip the tutorial.
        app.getSharedPreferences(CommonMethods.myPref, Context.MODE_PRIVATE).edit().putBoolean("isLogin", true).commit();
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(MainActivity.class.getName(), nextActivity());
    }

    @Test
    public void tutorialHasFivePagesAndItsButtonOpensLogin() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.viewpager);
        Button button = tutorial.findViewById(R.id.btn_skip);
        assertEquals(5, pager.getAdapter().getCount());
        // The button's text follows the page: Login on the last of five pages, index 4, Skip
        // before it.
        pager.setCurrentItem(4);
        assertEquals("Login", button.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("Skip", button.getText().toString());
        button.performClick();
        assertEquals(MainActivity.class.getName(), nextActivity());
    }

    // Login

    /** Logs in through the login screen, as the app does. */
    private MainActivity loggedIn() throws Exception {
        MainActivity activity = open();
        logIn(activity, PASSWORD);
        waitForLogin(activity);
        return activity;
    }

    @Test
    public void accountLogsInAndStartsTracking() throws Exception {
        // The login must still succeed with no IMEI, here with an ANDROID_ID set.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null); // as recent Android gives it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        MainActivity activity = loggedIn();
        assertEquals(Color.parseColor(AppColorCodeRepo.Success), text(activity, R.id.notificationMessage).getCurrentTextColor());
        assertFalse(savedLogin().getString(AppPrefrenceRepo.UID).isEmpty());
        assertTrue(app.getSharedPreferences(CommonMethods.myPref, Context.MODE_PRIVATE).getBoolean("isLogin", false));
        // A successful login goes on to the tracking screen.
        assertEquals(ServicePlayActivity.class.getName(), nextActivity());
    }

    @Test
    public void wrongPasswordShowsInvalidCredentials() throws Exception {
        MainActivity activity = open();
        TextView message = text(activity, R.id.notificationMessage);
        logIn(activity, "wrong");
        // Waits for any message, then checks its text and color; a refused login writes no login
        // file.
        waitFor(() -> message.getText().length() > 0);
        assertEquals(MessageRepo.Invalid_Credentials, message.getText().toString());
        assertEquals(Color.parseColor(AppColorCodeRepo.Error), message.getCurrentTextColor());
        assertFalse(app.getFileStreamPath(AppPrefrenceRepo.FileName).exists());
    }

    @Test
    public void noNetworkShowsNoInternetToast() {
        // No active network makes InternetConnection.isNetworkAvailable return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = open();
        // Cleared after open so that only a toast from the click can pass the check.
        ShadowToast.reset();
        logIn(activity, PASSWORD);
        assertEquals(MessageRepo.No_Internet_Connection, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void savedLoginGoesStraightToTracking() throws Exception {
        // A login file alone, with no login in this test, sends the login screen straight to
        // tracking.
        saveLogin("{\"Message\":\"Success\",\"UID\":\"7\",\"DeviceId\":\"d7\"}");
        open();
        assertEquals(ServicePlayActivity.class.getName(), nextActivity());
    }

    @Test
    public void locationOffLeadsToLocationSettingsAndBackToLogin() throws Exception {
        // With location off the login screen opens LocSettings, yet a login on that same screen
        // still succeeds.
        location(false);
        MainActivity first = open();
        assertEquals(LocSettings.class.getName(), nextActivity());
        logIn(first, PASSWORD);
        waitForLogin(first);
        LocSettings settings = Robolectric.buildActivity(LocSettings.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.getAction());
        // Turned back on before the result, as a user would in the settings screen.
        location(true);
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Built from the intent LocSettings started, with its FLAG_ACTIVITY_CLEAR_TOP; the new
        // screen must log in again.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        logIn(activity, PASSWORD);
        waitForLogin(activity);
    }

    @Test
    public void linksOpenTheirAddresses() {
        MainActivity activity = open();
        // Parallel arrays: clicking the i-th view must start ACTION_VIEW on the i-th address.
        int[] links = {R.id.btn_register, R.id.forgot_password, R.id.faq, R.id.facebook, R.id.youtube, R.id.terms_of_use};
        String[] addresses = {ResourceRepo.RegisterURL, ResourceRepo.ForgotURL, ResourceRepo.FAQURL,
                ResourceRepo.facebook, ResourceRepo.youtube, ResourceRepo.TermsOfUse};
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(links[i]).performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(addresses[i], intent.getDataString());
        }
    }

    @Test
    public void asksForPermissionsOnStart() {
        // containsAll lets the app ask for more, such as coarse location.
        String[] asked = shadowOf(open()).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)));
    }

    // Tracking

    /** Logs in and opens the tracking screen that the login starts. */
    private ServicePlayActivity play() throws Exception {
        login = loggedIn();
        // Drops the PowerButtonService start from the login, so track's next started service is
        // the tracking screen's SafeService.
        shadowOf(app).clearStartedServices();
        return Robolectric.buildActivity(ServicePlayActivity.class).setup().get();
    }

    /** Starts SafeService as Android does for the intent that the app started, and waits for its first packet. */
    private Map<String, String> track() throws Exception {
        // Robolectric only records the start, so the service is built from the recorded intent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SafeService.class.getName(), intent.getComponent().getClassName());
        // Counted first because the shared list already holds packets from earlier tests.
        int sent = packets.size();
        // Flags 0 and start id 1; onStartCommand starts the packet thread.
        service = Robolectric.buildService(SafeService.class, intent).create().startCommand(0, 1);
        waitFor(() -> packets.size() > sent);
        return packets.get(sent);
    }

    private PendingIntent alarm() {
        // The PendingIntent of the earliest scheduled alarm.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation;
    }

    @Test
    public void trackingScreenSchedulesTheAlarmAndStartsTheServiceOnce() throws Exception {
        play();
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm()).getSavedIntent().getComponent().getClassName());
        assertEquals("stepguard Service started successfully", ShadowToast.getTextOfLatestToast());
        track();
        // A second tracking screen sees IsThreadRun true, shows the running toast and starts
        // nothing.
        Robolectric.buildActivity(ServicePlayActivity.class).setup();
        assertEquals("stepguard Service already running", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
    }

    @Test
    public void packetsCarryLoginAndPositionAndTheReplyComesBack() throws Exception {
        ServicePlayActivity activity = play();
        // Only a GPS fix is set, so no network fallback; the doubles arrive as 52.5 and 13.25.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(13.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Map<String, String> packet = track();
        JSONObject login = savedLogin();
        assertEquals(login.getString("UID"), packet.get("UID"));
        assertEquals(login.getString("DeviceId"), packet.get("DeviceId"));
        assertEquals("52.5", packet.get("Latitude"));
        assertEquals("13.25", packet.get("Longitude"));
        TextView content = text(activity, R.id.ServerContent);
        waitFor(() -> content.getText().length() > 0);
        assertEquals("Packet sent", text(activity, R.id.ServerStatus).getText().toString());
        // The reply counts this UID's packets, and each login gets a new UID, so the first packet
        // gives 1.
        assertEquals("1", new JSONObject(content.getText().toString()).getString("Packets"));
    }

    @Test
    public void packetFromUnknownDeviceIsRefused() throws Exception {
        ServicePlayActivity activity = play();
        // A UID and DeviceId that the server never handed out.
        saveLogin("{\"UID\":\"999\",\"DeviceId\":\"forged\"}");
        int stored = packets.size();
        // No intent needed, as onStartCommand ignores it.
        service = Robolectric.buildService(SafeService.class).create().startCommand(0, 1);
        TextView status = text(activity, R.id.ServerStatus);
        waitFor(() -> status.getText().length() > 0);
        assertEquals("Packet refused", status.getText().toString());
        // A refused packet is not stored.
        assertEquals(stored, packets.size());
    }

    @Test
    public void alarmStartsTheServiceAgainOnlyAfterItStopped() throws Exception {
        play();
        track();
        // The service still runs, so AlarmReceiver finds IsThreadRun true and starts nothing.
        alarm().send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
        // Destroy clears IsThreadRun, so the next alarm starts SafeService again and track sees a
        // new packet.
        service.destroy();
        alarm().send();
        shadowOf(Looper.getMainLooper()).idle();
        track();
    }

    @Test
    public void stopServiceEndsTheServiceAndItsThread() throws Exception {
        play();
        track();
        // Robolectric only records the stop, so the test destroys the service itself.
        login.stopService();
        assertEquals(SafeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Taken from the private field before destroy interrupts it.
        Thread thread = ReflectionHelpers.getField(service.get(), "thread");
        service.destroy();
        thread.join(1000);
        assertFalse(thread.isAlive());
        assertFalse(SafeService.IsThreadRun);
    }

    // Emergency alert and shutdown

    private void press(int times) {
        // Alternating off and on, as successive power presses turn the screen.
        for (int i = 0; i < times; i++)
            app.sendBroadcast(new Intent(i % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
        // Delivers the queued broadcasts to the registered receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tenQuickPowerPressesRaiseAnAlertThatTheNextPacketCarries() throws Exception {
        loggedIn();
        Intent started = shadowOf(app).getNextStartedService(); // the login screen starts it, the overlay allowed
        assertEquals(PowerButtonService.class.getName(), started.getComponent().getClassName());
        ServiceController<PowerButtonService> buttons = Robolectric.buildService(PowerButtonService.class, started).create();
        Robolectric.buildActivity(ServicePlayActivity.class).setup();
        // Nine presses raise nothing; the tenth raises the alert.
        press(9);
        assertFalse(RemoteControlReceiver.EmergencyAlert);
        press(1);
        assertTrue(RemoteControlReceiver.EmergencyAlert);
        // The next packet carries the alert, and the server's acceptance makes SafeService clear
        // it.
        assertEquals("true", track().get("EmergencyAlert"));
        waitFor(() -> !RemoteControlReceiver.EmergencyAlert);
        // Destroying unregisters the receiver, so ten more presses raise nothing.
        buttons.destroy();
        press(10);
        assertFalse(RemoteControlReceiver.EmergencyAlert);
    }

    @Test
    public void aGapOverTheIntervalCountsThePressesAgain() throws Exception {
        // Registers the receiver; counting presses needs no login.
        Robolectric.buildService(PowerButtonService.class).create();
        int interval = RemoteControlReceiver.emergencyAlertInterval;
        // Shortened to 1 s and restored in finally, as this static is shared with later tests.
        RemoteControlReceiver.emergencyAlertInterval = 1000;
        try {
            press(9);
            // A 1.1 s pause exceeds the interval, so counting restarts: nine more give no alert,
            // the tenth does.
            Thread.sleep(1100);
            press(9);
            assertFalse(RemoteControlReceiver.EmergencyAlert);
            press(1);
            assertTrue(RemoteControlReceiver.EmergencyAlert);
        } finally {
            RemoteControlReceiver.emergencyAlertInterval = interval;
        }
    }

    @Test
    public void shutdownWhileTheLoginScreenIsOpenIsReported() throws Exception {
        play();
        // The shutdown broadcast sets shutDownFlag, and the next packet reports it.
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RemoteControlReceiver.shutDownFlag);
        assertEquals("true", track().get("ShutDown"));
    }
}
