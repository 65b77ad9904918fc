/*
 * Base for activities that need location and phone-state access: askPermission requests fine and
 * coarse location and phone state together, under a code that the result callback can match.
 */
package com.example.dharmandar.myservice.eFootStep.activities;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    public static final int PERMISSION_REQUEST_CODE = 10102;

    public void askPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
    }
}
