/*
 * Walks the chain of screens the app starts by itself, from the launcher intent until a screen
 * starts no other.
 */
package com.zenlaren.lightscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// Starts the app as Android does (the manifest's launcher activity), lets its timers run and prints each screen
// it reaches and the dialog it shows. Not part of the plain test run: mvn test -Dtest=Launch
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity, and then no screen is built.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (next != null) {
            // The intent is passed along so its extras reach the screen; setup runs it through
            // create, start and resume.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("screen: " + screen.getClass().getSimpleName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a dialog still showing is printed, as the latest dialog may already be
            // dismissed.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog:" + texts(dialog.getWindow().getDecorView()));
            }
            // Twelve seconds of main-looper time let delayed posts run, such as the splash's
            // three-second wait before home.
            ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
            // Null when the screen started nothing, which ends the loop.
            next = shadowOf(screen).getNextStartedActivity();
        }
    }

    /**
     * Collects, depth first, the text of every TextView (buttons included), each on its own
     * indented line; a view that is neither a TextView nor a group gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return "\n  " + ((TextView) view).getText();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
