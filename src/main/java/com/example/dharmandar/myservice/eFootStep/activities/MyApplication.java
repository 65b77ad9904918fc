/*
 * Application subclass that only stores one Activity reference, written by setmActivity and read
 * by getmActivity; onCreate adds nothing beyond the superclass.
 */
package com.example.dharmandar.myservice.eFootStep.activities;

import android.app.Activity;
import android.app.Application;

public class MyApplication extends Application {

    private Activity mActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public Activity getmActivity() {
        return mActivity;
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }
}
