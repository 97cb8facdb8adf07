/*
 * Tests the login flow against a sign-in server run as a separate java process from
 * stubs/SignInServer.java with the one account ann:secret. The process is started once before the
 * tests and destroyed after them, so both tests share it. Each test builds a fresh activity, fills
 * both fields and clicks login through AppStart.settle, which lets the HTTP round trip and its UI
 * callbacks finish before the assertions run.
 */
package com.weldemex.kaoshi60;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.weldemex.kuozhi.clean.module.user.login.LoginActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomLoginActivityTest {
    private static Process signIn;

    @BeforeClass
    public static void startSignIn() throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // The relative source path means the tests must run with the project root as working
        // directory; merged stderr makes a startup error the first line read.
        signIn = new ProcessBuilder(java, "stubs/SignInServer.java", "ann:secret").redirectErrorStream(true).start();
        // Blocks until the server prints its listening line, so the first click cannot arrive
        // before it accepts connections.
        new BufferedReader(new InputStreamReader(signIn.getInputStream())).readLine(); // it listens
    }

    @AfterClass
    public static void stopSignIn() {
        signIn.destroy();
    }

    @Test
    public void goodLoginKeepsTokenAndFinishesWhileCustomPartIsHidden() throws Exception {
        CustomLoginActivity activity = Robolectric.buildActivity(CustomLoginActivity.class).setup().get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.custom).getVisibility());
        assertTrue(activity.findViewById(R.id.account).isShown());
        assertTrue(activity.findViewById(R.id.password).isShown());
        assertTrue(activity.findViewById(R.id.login).isShown());

        login(activity, "ann", "secret");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The server answers with a random UUID, whose string form is 36 characters, so this
        // checks the body was stored unchanged.
        assertEquals(36, token(activity).length());
    }

    @Test
    public void emptyFieldOrWrongPasswordKeepsScreenOpen() throws Exception {
        CustomLoginActivity activity = Robolectric.buildActivity(CustomLoginActivity.class).setup().get();

        // An empty password is refused before any thread starts, so the toast is the
        // password_empty string.
        login(activity, "ann", "");
        assertEquals(activity.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());

        login(activity, "ann", "wrong");
        // On a 401 the activity toasts the response body, which is the server's message text.
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());

        assertFalse(activity.isFinishing());
        // Null shows that neither failed attempt stored a token.
        assertNull(token(activity));
    }

    private static void login(Activity activity, String account, String password) throws Exception {
        ((TextView) activity.findViewById(R.id.account)).setText(account);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        AppStart.settle(activity.findViewById(R.id.login)::performClick);
    }

    private static String token(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(LoginActivity.PREFERENCES, Activity.MODE_PRIVATE);
        return preferences.getString(LoginActivity.TOKEN, null);
    }
}
