/*
 * Walks the user through tutorial pages in a ViewPager filled by CustomPagerAdapter, with a button
 * that leads to MainActivity at any time. The activity listens to its own pager to relabel that
 * button. It asks for overlay permission as MainActivity does and starts PowerButtonService once
 * the permission is held.
 */
package com.example.dharmandar.myservice.eFootStep.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.example.dharmandar.myservice.R;
import com.example.dharmandar.myservice.eFootStep.adapters.CustomPagerAdapter;
import com.example.dharmandar.myservice.eFootStep.powerButtonService.PowerButtonService;

public class TutorialActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    public Button btn;
    ViewPager viewPager;
    /**
     * Same value as the code in MainActivity; each activity receives only the results of requests
     * it started itself.
     */
    public static final int REQUEST_CODE = 10101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // If the permission is missing, a settings screen opens and the service starts later from
        // onActivityResult.
        if (checkDrawOverlayPermission()) {
            // continue - permission was granted
            startService(new Intent(this, PowerButtonService.class));
        }


        btn = findViewById(R.id.btn_skip);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new CustomPagerAdapter(getSupportFragmentManager(), this));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        });
        // Registers this activity as the listener, so page changes drive onPageSelected below.
        viewPager.setOnPageChangeListener(this);

    }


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
        if (requestCode == REQUEST_CODE) {
            if (Settings.canDrawOverlays(this)) {
                // continue - permission was granted
                startService(new Intent(this, PowerButtonService.class));
            }
        }
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void changeBtnText() {
        btn.setText("Login");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called repeatedly during every swipe, so this logs many times per page change.
        Log.e("page scrolled=", "" + position);
    }

    @Override
    public void onPageSelected(int position) {
        // Positions are zero-based, so index 4 is the fifth page, where the button reads Login.
        // Every other page, including after swiping back, resets it to Skip. Only the label
        // changes; a click opens MainActivity either way.
        if (position == 4) {
            changeBtnText();
        } else
            btn.setText("Skip");
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
