/*
 * Shows a splash screen and routes the user by the isLogin preference that MainActivity sets after
 * a good login. A logged-in user goes straight to MainActivity. Anyone else sees the bounce
 * animation and loading indicator, and after 5000 ms the tutorial opens and this screen finishes.
 */
package com.example.dharmandar.myservice.eFootStep.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.example.dharmandar.myservice.R;
import com.example.dharmandar.myservice.eFootStep.utils.CommonMethods;
import com.example.dharmandar.myservice.library.AVLoadingIndicatorView;

public class Splash extends AppCompatActivity {
    AVLoadingIndicatorView avi;
    ImageView imageView;
    SharedPreferences pref;
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content is set, so these two calls stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide statusbar of Android
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        pref = getSharedPreferences(CommonMethods.myPref, MODE_PRIVATE);
        // Defaults to false when the key was never written, as on a first launch.
        boolean isLogin = this.pref.getBoolean("isLogin",false);
        imageView = findViewById(R.id.imgview);
        avi = findViewById(R.id.avi);
        Log.e("isLogin =",isLogin+"");
        if(isLogin){
            startActivity(new Intent(getApplicationContext(),MainActivity.class));
        }
        else{

            Animation bounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
            imageView.startAnimation(bounce);
            avi.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(getApplicationContext(),TutorialActivity.class));
                    Splash.this.finish();
                }
            },5000);

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending 5000 ms runnable, so leaving early does not open the tutorial later.
        handler.removeCallbacksAndMessages(null);

    }

}
