/*
 * Presents the login screen and decides whether to skip it. onCreate wires the buttons, opens the
 * shared preferences, registers ShutdownReceiver and asks for overlay permission before starting
 * PowerButtonService. When the GPS and network providers are both on, startServiceCode reads the
 * login reply saved in a private file, and a non-empty UID in it jumps straight to
 * ServicePlayActivity; otherwise LocSettings may be opened first. A tap on login runs LoginTask,
 * which posts the credentials to ResourceRepo.WebURL and, on success, saves the reply, sets the
 * isLogin preference and opens ServicePlayActivity. The progress dialog and context are created
 * only in startServiceCode, so Login makes sure that method has run before the task starts.
 */
package com.example.dharmandar.myservice.eFootStep.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dharmandar.myservice.R;
import com.example.dharmandar.myservice.eFootStep.AppColorCodeRepo;
import com.example.dharmandar.myservice.eFootStep.AppPrefrenceRepo;
import com.example.dharmandar.myservice.eFootStep.InternetConnection;
import com.example.dharmandar.myservice.eFootStep.MessageRepo;
import com.example.dharmandar.myservice.eFootStep.ResourceRepo;
import com.example.dharmandar.myservice.eFootStep.SafeService;
import com.example.dharmandar.myservice.eFootStep.ServicePlayActivity;
import com.example.dharmandar.myservice.eFootStep.powerButtonService.PowerButtonService;
import com.example.dharmandar.myservice.eFootStep.receiver.ShutdownReceiver;
import com.example.dharmandar.myservice.eFootStep.utils.CommonMethods;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tags the overlay-permission request so onActivityResult can tell its result apart.
     */
    public static final int REQUEST_CODE = 10101;
    /**
     * Static, so it outlives this activity. While it is true, turnOnGPS opens LocSettings when
     * location is off; once it is false, onCreate runs startServiceCode directly at its end.
     */
    public static boolean runLocSettingActivity = true;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    public AlertDialog.Builder alertDialog;
    private ProgressDialog progress;
    EditText email;
    EditText password;
    private AppPrefrenceRepo appPref;
    private InternetConnection internetConn;
    private Context context;
    private PendingIntent pendingIntent;
    private TextView notificationTextView;
    public Boolean isService = true;

    BroadcastReceiver mReceiver;

    Button login;
    Button register;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        /** Assign component of the layout to the correspondence view component */
        notificationTextView = findViewById(R.id.notificationMessage);
        email = findViewById(R.id.input_email);
        password = findViewById(R.id.input_password);

        login = findViewById(R.id.btn_login);
        register = findViewById(R.id.btn_register);
        login.setOnClickListener(this);
        register.setOnClickListener(this);

        // This is the same preference file from which Splash reads isLogin, which LoginTask sets
        // here after a good login.
        pref = getApplicationContext().getSharedPreferences(CommonMethods.myPref, MODE_PRIVATE);
        editor = pref.edit();

        turnOnGPS();
        // listen for shutdown events

        IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        mReceiver = new ShutdownReceiver();
        registerReceiver(mReceiver, filter);

        // When this returns false, a settings screen has been opened instead, and the service
        // starts from onActivityResult once the permission is granted.
        if (checkDrawOverlayPermission()) {
            // continue here - permission was granted
            startService(new Intent(this, PowerButtonService.class));
        }

        // Failures are logged so the rest of onCreate still runs.
        try {
            askPermission();
        } catch (Exception ex) {
            Log.e("Exception", ex.getLocalizedMessage());
            ex.printStackTrace();
        }
        if (!runLocSettingActivity)
            this.startServiceCode();
    }

    private void turnOnGPS() {

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        assert lm != null;
        // Both providers must be enabled. With either one off, startServiceCode is skipped here,
        // and Login runs it later because progress is still null.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            this.startServiceCode();
        } else {
            Log.e("runLocSettingActivity", runLocSettingActivity + "");
            if (runLocSettingActivity)
                this.startActivity(new Intent(getApplicationContext(), LocSettings.class));
        }
    }

    /**
     * Sets up the progress dialog and context that Login and LoginTask rely on, then tries the
     * saved login. The private file holds the JSON reply stored by onPostExecute, and a non-empty
     * UID in it opens ServicePlayActivity. Any failure, such as a missing file or a missing UID or
     * DeviceId key, is swallowed and leaves the login form showing.
     */
    void startServiceCode() {
        try {
            //check whether user logged in or not
            internetConn = new InternetConnection();
            this.context = this;

            boolean isConnected = InternetConnection.isNetworkAvailable(this.context);
            // A missing connection only triggers a warning; the saved-login check below reads a
            // local file and still proceeds.
            if (!isConnected) {
                Toast.makeText(getApplicationContext(), MessageRepo.No_Internet_Connection, Toast.LENGTH_SHORT).show();
            }
            progress = new ProgressDialog(this);
            progress.setCancelable(false);
            progress.setMessage(MessageRepo.Login_Wait);
            notificationTextView.setText("");
            turnGPSOn();
            FileInputStream fin = openFileInput(AppPrefrenceRepo.FileName);
            String temp = "";

            int c;
            // Reads one byte at a time until read returns -1 at end of file, appending each byte
            // as a char.
            while ((c = fin.read()) != -1) {
                temp = temp + Character.toString((char) c);
            }
            fin.close();
            JSONObject object = new JSONObject(temp);
            String UID = object.getString(AppPrefrenceRepo.UID);
            String DeviceId = object.getString(AppPrefrenceRepo.DeviceId);
            if (UID != null && !UID.isEmpty()) {
                Intent Event = new Intent(this, ServicePlayActivity.class);
                // NEW_TASK with CLEAR_TASK starts the target in a fresh task and removes this
                // activity from the back stack.
                Event.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(Event);
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }

        } catch (Exception e) {
            //nothing to do if file not found, ask for email and password.
        }
    }

    private void turnGPSOff() {
        String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (provider.contains("gps")) { //if gps is enabled
            final Intent poke = new Intent();
            poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
            poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
            poke.setData(Uri.parse("3"));
            sendBroadcast(poke);

        }
    }

    /**
     * Below API 23 the permission is granted at install, so this returns true. From API 23 on,
     * without the permission, the system settings screen opens and false is returned, with the
     * outcome delivered to onActivityResult under REQUEST_CODE.
     */
    public boolean checkDrawOverlayPermission() {
        /** check if we already  have permission to draw over other apps */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                /** if not construct intent to request permission */
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                /** request permission via start activity for result */
                startActivityForResult(intent, REQUEST_CODE);
                return false;
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The permission is checked again rather than trusting resultCode; a denial or any other
        // request code does nothing.
        if (requestCode == REQUEST_CODE) {
            if (Settings.canDrawOverlays(this)) {
                // continue - permission was granted
                startService(new Intent(this, PowerButtonService.class));
            }
        }
    }

    private void turnGPSOn() {
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", "Measurement Log Activity has Resumed.");
        // Uses the same shutdown filter as onCreate and the same mReceiver instance.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Each link method below opens its ResourceRepo address with ACTION_VIEW and lets the system
     * pick a handler. An exception, such as no app able to handle the link, is logged under the
     * same tag and the screen stays as it is.
     */
    public void forgotPassword(View view) {
        try {

            Uri uri = Uri.parse(ResourceRepo.ForgotURL);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception ex) {
            Log.d("Gofind Error", ex.getMessage());
        }
    }

    public void faqlink(View view) {
        try {

            Uri uri = Uri.parse(ResourceRepo.FAQURL);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception ex) {
            Log.d("Gofind Error", ex.getMessage());
        }
    }

    public void facelink(View view) {
        try {

            Uri uri = Uri.parse(ResourceRepo.facebook);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception ex) {
            Log.d("Gofind Error", ex.getMessage());
        }
    }

    public void youlink(View view) {
        try {

            Uri uri = Uri.parse(ResourceRepo.youtube);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception ex) {
            Log.d("Gofind Error", ex.getMessage());
        }
    }

    public void termsofuse(View view) {
        try {

            Uri uri = Uri.parse(ResourceRepo.TermsOfUse);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception ex) {
            Log.d("Gofind Error", ex.getMessage());
        }
    }

    /**
     * Also reached from onClick when the register button is tapped.
     */
    public void GotoRegister(View view) {
        try {

            Uri uri = Uri.parse(ResourceRepo.RegisterURL);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception ex) {
            Log.d("Gofind Error", ex.getMessage());
        }
    }

    /**
     * Needs the context set by startServiceCode; while progress is null, that method runs first
     * here. The task starts only when a network is available, and exceptions raised while starting
     * it are ignored.
     */
    public void Login(View view) {
        try {
            if (progress == null)
                startServiceCode(); // not run yet when the location was off at the start
            boolean isConnected = InternetConnection.isNetworkAvailable(this.context);
            if (!isConnected) {
                Toast.makeText(getApplicationContext(), MessageRepo.No_Internet_Connection, Toast.LENGTH_SHORT).show();
            } else {
                LoginTask task = new LoginTask();
                // doInBackground does not read this argument; it reads the form fields directly.
                task.execute(new String[]{""});
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Runs the login request off the UI thread, with onPreExecute and onPostExecute running on the
     * UI thread around it. The returned string is either the raw reply body or
     * MessageRepo.Something_Went_Wrong.
     */
    private class LoginTask extends AsyncTask<String, Void, String> {
        @SuppressLint("MissingPermission")
        @Override
        protected String doInBackground(String... urls) {
            String response = "";
            try {
                TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // Tries the telephony device ID first and falls back to Settings.Secure.ANDROID_ID
                // when access is denied or the ID is null.
                String imei = null;
                try {
                    imei = phoneManager.getDeviceId();
                } catch (SecurityException e) {
                    // recent Android versions keep the device identifier from apps
                }
                if (imei == null)
                    imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String emailText = email.getText().toString();
                String passwordText = password.getText().toString();
                URL url = null;

                // Builds an application/x-www-form-urlencoded body of four fields joined by &.
                // Each name and value is URL-encoded, so a user name of a b+c is sent as
                // UserName=a+b%2Bc.
                String data = URLEncoder.encode("UserName", "UTF-8")
                        + "=" + URLEncoder.encode(emailText, "UTF-8");
                data += "&" + URLEncoder.encode("Password", "UTF-8") + "="
                        + URLEncoder.encode(passwordText, "UTF-8");
                data += "&" + URLEncoder.encode("DeviceName", "UTF-8") + "="
                        + URLEncoder.encode(Build.DEVICE, "UTF-8");
                data += "&" + URLEncoder.encode("IMEI", "UTF-8") + "="
                        + URLEncoder.encode(imei, "UTF-8");

                url = new URL(ResourceRepo.WebURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-type",
                        "application/x-www-form-urlencoded");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Getting the output stream opens the connection and writing the body sends it, so
                // the later connect call has no effect.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(data);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();

                StringBuilder sb = new StringBuilder();

                // For an HTTP error status getInputStream throws, so the catch below returns the
                // generic error message instead of a body.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line breaks, so each line is re-terminated with \n; a
                    // single-line reply gains one trailing newline.
                    sb.append(line + "\n");
                }
                reader.close();
                response = sb.toString();
                Log.d("tracker", response);
            } catch (Exception e) {
                Log.d("stepguarderror", String.valueOf(e.getMessage()));
                // This text is not JSON, so onPostExecute fails to parse it and shows the same
                // message through its catch.
                response = MessageRepo.Something_Went_Wrong;
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            // The button stays disabled until the finally block in onPostExecute, which prevents a
            // second login task while one is running. progress must already exist, which Login
            // ensures.
            findViewById(R.id.btn_login).setEnabled(false);
            progress.show();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The reply must be a JSON object with Message, UID and DeviceId keys. A missing
                // key throws even for a failed login and falls to the catch, which shows the
                // generic error rather than invalid credentials.
                JSONObject reader = new JSONObject(result);
                String msg = reader.getString("Message");
                String UID = reader.getString("UID");
                String DeviceId = reader.getString("DeviceId");
                // This is a substring match: any message containing Success counts as a good
                // login.
                if (msg.contains("Success")) {
                    MainActivity.this.notificationTextView.setText(MessageRepo.Success_login);
                    MainActivity.this.notificationTextView.setTextColor(Color.parseColor(AppColorCodeRepo.Success));
                    // The whole reply is saved, overwriting any older file, so the next
                    // startServiceCode can read UID and DeviceId from it without a request.
                    FileOutputStream fOut = openFileOutput(AppPrefrenceRepo.FileName, MODE_PRIVATE);
                    fOut.write(result.getBytes());
                    fOut.close();
                    // Lets Splash send the user straight to this screen on the next launch instead
                    // of to the tutorial.
                    editor.putBoolean("isLogin", true);
                    editor.apply();
                    Intent Event = new Intent(MainActivity.this, ServicePlayActivity.class);
                    Event.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(Event);
                } else {
                    MainActivity.this.notificationTextView.setText(MessageRepo.Invalid_Credentials);
                    MainActivity.this.notificationTextView.setTextColor(Color.parseColor(AppColorCodeRepo.Error));
                }

            } catch (Exception e) {
                MainActivity.this.notificationTextView.setText(MessageRepo.Something_Went_Wrong);
                MainActivity.this.notificationTextView.setTextColor(Color.parseColor(AppColorCodeRepo.Error));
            } finally {
                // Runs after success, rejection or error alike, restoring the button and hiding
                // the dialog.
                findViewById(R.id.btn_login).setEnabled(true);
                progress.hide();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                Login(v);
                break;

            case R.id.btn_register:
                GotoRegister(v);
                break;
            default:
                break;

        }
    }


    /**
     * Stops SafeService with an intent naming the same class that ServicePlayActivity starts.
     */
    public void stopService() {
        Intent startServiceIntent = new Intent(getApplicationContext(), SafeService.class);
        getApplicationContext().stopService(startServiceIntent);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBackPressed() {
        // finishAffinity also closes the activities below this one in the task that share its
        // affinity, so back leaves all of the app's screens.
        super.onBackPressed();
        finishAffinity();
    }

}
