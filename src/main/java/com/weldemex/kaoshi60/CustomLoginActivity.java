/*
 * Reuses the inherited login screen and calls setCustomInvisible only after the parent's onCreate
 * has run.
 */
package com.weldemex.kaoshi60;

import android.os.Bundle;

import com.weldemex.kuozhi.clean.module.user.login.LoginActivity;

public class CustomLoginActivity extends LoginActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomInvisible();
    }
}
