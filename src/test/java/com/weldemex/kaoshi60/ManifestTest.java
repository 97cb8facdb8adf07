/*
 * Checks that the app itself declares the MIPUSH_RECEIVE permission with signature protection.
 */
package com.weldemex.kaoshi60;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.PermissionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
    @Test
    public void mipushPermissionIsTheAppsOwnAtSignatureLevel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Throws NameNotFoundException when the permission is not declared, which fails the test.
        PermissionInfo info = app.getPackageManager().getPermissionInfo(Manifest.permission.MIPUSH_RECEIVE, 0);
        assertEquals(app.getPackageName(), info.packageName);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, info.getProtection());
    }
}
