package com.example.dharmandar.myservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.example.dharmandar.myservice.eFootStep.activities.MainActivity;
import com.example.dharmandar.myservice.eFootStep.activities.Splash;
import com.example.dharmandar.myservice.eFootStep.activities.TutorialActivity;
import com.example.dharmandar.myservice.eFootStep.utils.CommonMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashShowsLogoAndLoaderThenOpensTutorialAfterFiveSeconds() {
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).create();
        Splash splash = controller.get();
        assertNotNull(splash.findViewById(R.id.imgview).getAnimation());
        controller.start().resume().visible();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.avi).getVisibility());

        assertEquals(null, shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(TutorialActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashOpensLoginWhenLoggedIn() {
        app.getSharedPreferences(CommonMethods.myPref, Context.MODE_PRIVATE).edit().putBoolean("isLogin", true).commit();
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tutorialHasFivePagesAndItsButtonOpensLogin() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.viewpager);
        Button button = tutorial.findViewById(R.id.btn_skip);
        assertEquals(5, pager.getAdapter().getCount());

        pager.setCurrentItem(4);
        assertEquals("Login", button.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("Skip", button.getText().toString());

        shadowOf(app).clearNextStartedActivities();
        button.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
