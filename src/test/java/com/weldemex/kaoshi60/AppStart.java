/*
 * Runs as a JUnit test under Robolectric, started by a test runner or through main, which exits 0
 * only when the test passed. The test builds CustomLoginActivity, prints its shown views, then
 * applies one stdin command per line, finding views by their id's resource name and reprinting the
 * screen after each. settle is also used by CustomLoginActivityTest to make a click's background
 * work and posted UI callbacks finish before anything is checked.
 */
package com.weldemex.kaoshi60;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app with Robolectric as its host: opens the launcher activity, prints the screen, then
 * reads commands from standard input, one a line: "type <view id> <text>" and "click <view id>".
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(CustomLoginActivity.class).setup().get();
        print(activity);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // The limit of 3 keeps spaces inside the typed text, and "type account" with no text
            // clears the field.
            String[] words = line.trim().split(" ", 3);
            if (words.length < 2) {
                continue;
            }
            // The word is resolved as a resource name, so "login" finds the view declared with id
            // login.
            View view = activity.findViewById(activity.getResources().getIdentifier(words[1], "id", activity.getPackageName()));
            if (view == null) {
                System.out.println("no view " + words[1]);
            } else if (words[0].equals("type")) {
                ((TextView) view).setText(words.length > 2 ? words[2] : "");
            } else if (words[0].equals("click")) {
                settle(view::performClick);
            } else {
                System.out.println("unknown command " + words[0]);
            }
            print(activity);
        }
    }

    /** Runs the action, waits for the threads it started and lets the main looper run. */
    static void settle(Runnable action) throws InterruptedException {
        // Snapshots the live threads first so that only threads started by the action are waited
        // for; each join gives up after 10 seconds.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && !thread.isDaemon()) {
                thread.join(10_000);
            }
        }
        // Callbacks posted with runOnUiThread wait in the main looper until idle runs them, so
        // without this the toast and finish would not show yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(Activity activity) {
        System.out.println("== screen");
        print(activity.findViewById(android.R.id.content));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("finishing: " + activity.isFinishing());
    }

    private static void print(View view) {
        // Skipping hidden views drops their whole subtree, so an invisible custom part prints
        // nothing; views without an id print no line but their children are still visited.
        if (!view.isShown()) {
            return;
        }
        if (view.getId() != View.NO_ID) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + " "
                    + view.getClass().getSimpleName() + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
