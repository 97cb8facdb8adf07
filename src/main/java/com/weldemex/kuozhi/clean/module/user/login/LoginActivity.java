/*
 * Collects an account and password, posts them form-encoded to the "/login" path of the host
 * string on a background thread, and handles the answer back on the UI thread. A 200 answer's body
 * is saved as the token in private preferences and the activity finishes with RESULT_OK. Any other
 * code shows the response body as a toast and leaves the screen open. Empty fields are rejected
 * before any network work starts.
 */
package com.weldemex.kuozhi.clean.module.user.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.weldemex.kuozhi.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The login screen: signs in to the site that the host string names and keeps the token it
 * answers with. The view with id custom is the screen's custom part; subclasses may hide it.
 */
public class LoginActivity extends Activity {
    /**
     * Other readers of the saved token, such as the login test, look it up by these two names.
     */
    public static final String PREFERENCES = "user";
    public static final String TOKEN = "token";

    private EditText account;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        account = findViewById(R.id.account);
        password = findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(v -> login());
    }

    /**
     * Call only after onCreate has set the layout, because before setContentView the custom view
     * cannot be found and this line fails.
     */
    protected void setCustomInvisible() {
        findViewById(R.id.custom).setVisibility(View.INVISIBLE);
    }

    private void login() {
        final String name = account.getText().toString();
        final String secret = password.getText().toString();
        // The account is checked first, so when both fields are empty only account_empty is shown.
        if (name.isEmpty() || secret.isEmpty()) {
            toast(getString(name.isEmpty() ? R.string.account_empty : R.string.password_empty));
            return;
        }
        final String url = getString(R.string.host) + "/login";
        // Android forbids network calls on the main thread, so the request runs here and every
        // toast and finish is posted back with runOnUiThread.
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                String form = "account=" + URLEncoder.encode(name, "UTF-8")
                        + "&password=" + URLEncoder.encode(secret, "UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
                int code = connection.getResponseCode();
                // HttpURLConnection throws from getInputStream on error codes, so a 401's message
                // comes from the error stream, which may be null and then reads as "".
                String body = read(code == HttpURLConnection.HTTP_OK
                        ? connection.getInputStream() : connection.getErrorStream());
                runOnUiThread(() -> onAnswer(code, body));
            } catch (IOException e) {
                runOnUiThread(() -> toast(getString(R.string.login_unreachable)));
            }
        }).start();
    }

    private void onAnswer(int code, String body) {
        if (code != HttpURLConnection.HTTP_OK) {
            toast(body);
            return;
        }
        // apply writes to disk later, but the in-memory preferences already hold the token, so the
        // next getString in this process sees it.
        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString(TOKEN, body).apply();
        toast(getString(R.string.login_success));
        setResult(RESULT_OK);
        finish();
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Collects every chunk before decoding, so a UTF-8 character split across two 1024-byte reads
     * still decodes whole; the stream is closed either way.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try (InputStream stream = in) {
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toString("UTF-8");
    }
}
