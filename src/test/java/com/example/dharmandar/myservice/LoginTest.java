package com.example.dharmandar.myservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.example.dharmandar.myservice.eFootStep.AppColorCodeRepo;
import com.example.dharmandar.myservice.eFootStep.AppPrefrenceRepo;
import com.example.dharmandar.myservice.eFootStep.MessageRepo;
import com.example.dharmandar.myservice.eFootStep.ResourceRepo;
import com.example.dharmandar.myservice.eFootStep.ServicePlayActivity;
import com.example.dharmandar.myservice.eFootStep.activities.LocSettings;
import com.example.dharmandar.myservice.eFootStep.activities.MainActivity;
import com.example.dharmandar.myservice.eFootStep.utils.CommonMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Phone.ready();
    }

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The next activity of the app that was started, past the system's permission request. */
    private Intent nextActivity() {
        Intent intent;
        do intent = shadowOf(app).getNextStartedActivity(); while (intent.getComponent() == null);
        return intent;
    }

    @Test
    public void accountLogsInAndStartsTracking() throws Exception {
        MainActivity activity = Phone.loggedIn();
        TextView message = activity.findViewById(R.id.notificationMessage);
        assertEquals(Color.parseColor(AppColorCodeRepo.Success), message.getCurrentTextColor());
        assertEquals("Success", Phone.savedLogin().getString("Message"));
        assertFalse(Phone.savedLogin().getString(AppPrefrenceRepo.UID).isEmpty());
        assertTrue(app.getSharedPreferences(CommonMethods.myPref, Context.MODE_PRIVATE).getBoolean("isLogin", false));
        assertEquals(ServicePlayActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsInvalidCredentials() throws Exception {
        MainActivity activity = open();
        Phone.logIn(activity, "wrong");
        Phone.waitFor(() -> !Phone.message(activity).isEmpty());
        assertEquals(MessageRepo.Invalid_Credentials, Phone.message(activity));
        TextView message = activity.findViewById(R.id.notificationMessage);
        assertEquals(Color.parseColor(AppColorCodeRepo.Error), message.getCurrentTextColor());
        assertFalse(app.getFileStreamPath(AppPrefrenceRepo.FileName).exists());
    }

    @Test
    public void noNetworkShowsNoInternetToast() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = open();
        ShadowToast.reset();
        Phone.logIn(activity, Phone.PASSWORD);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageRepo.No_Internet_Connection, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void savedLoginGoesStraightToTracking() throws Exception {
        try (FileOutputStream out = app.openFileOutput(AppPrefrenceRepo.FileName, Context.MODE_PRIVATE)) {
            out.write("{\"Message\":\"Success\",\"UID\":\"7\",\"DeviceId\":\"d7\"}".getBytes());
        }
        open();
        assertEquals(ServicePlayActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void locationOffLeadsToLocationSettingsAndBackToLogin() throws Exception {
        Phone.location(false);
        open();
        Intent opened = nextActivity();
        assertEquals(LocSettings.class.getName(), opened.getComponent().getClassName());

        LocSettings settings = Robolectric.buildActivity(LocSettings.class, opened).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.getAction());
        Phone.location(true);
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);

        Intent back = nextActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        Phone.logIn(activity, Phone.PASSWORD);
        Phone.waitFor(() -> MessageRepo.Success_login.equals(Phone.message(activity)));
    }

    @Test
    public void linksOpenTheirAddresses() {
        MainActivity activity = open();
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
        String[] asked = shadowOf(open()).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)));
    }
}
