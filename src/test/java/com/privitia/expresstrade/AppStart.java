package com.privitia.expresstrade;

import android.app.Activity;

import com.privitia.expresstrade.activitys.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): the host's part only. It launches the server replacement and the
 * launcher activity under Robolectric, follows the screens the app opens, and prints each one
 * (activity and the texts on it). Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Rule
    public final AppTestSupport.RunningServer running = new AppTestSupport.RunningServer();

    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (true) {
            print(screen);
            long end = System.currentTimeMillis() + 3000;
            AppTestSupport.idleUntil("the app", 5000, () -> System.currentTimeMillis() > end);
            if (shadowOf(screen).peekNextStartedActivity() == null) {
                break;
            }
            screen = AppTestSupport.build(shadowOf(screen).getNextStartedActivity());
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getName());
        System.out.print(AppTestSupport.texts(screen));
    }
}
