package com.telrerix.eventsential;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrerix.eventsential.activity.AppLoaderActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its users do: the launcher intent opens AppLoaderActivity, against the backend
 * replacement running on stubs/backend/data.json; each screen the app goes on to open is started in
 * turn, and what each shows is printed. README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /** Visible text of a screen, in layout order. */
    public static String shownText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // A hidden or gone view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views add nothing, so the output has no empty separators.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Runs the main looper until the activity starts another one, or about five seconds pass. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent next = null;
        // 100 rounds of 50 ms give the five-second limit. Returns null if no activity starts
        // within it.
        for (int i = 0; i < 100 && next == null; i++) {
            // Runs the posted main-thread work first, because an activity may start the next one
            // from a posted callback.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    @Test
    public void startFromTheLauncher() throws Exception {
        TestBackend.online();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(AppLoaderActivity.class, launch).setup().get();
        System.out.println("Screen " + screen.getClass().getSimpleName() + shownText(screen));
        Intent next;
        // Follows each started screen in turn until one starts nothing. That last screen must be
        // EventSearchActivity.
        while ((next = nextStarted(screen)) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("Screen " + screen.getClass().getSimpleName() + shownText(screen));
        }
        assertEquals("EventSearchActivity", screen.getClass().getSimpleName());
    }
}
