package net.drarimex.welcome;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The host device's package manager: an installed app is signed, so its package info carries a
 * signature when one is asked for, as on a device. Robolectric's own gives none.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class SignedPackageManager extends ShadowApplicationPackageManager {
    /**
     * The same fixed signature is used for every package and every run.
     */
    private static final Signature SIGNATURE = new Signature("57656c636f6d6520686f7374");

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        PackageInfo info = super.getPackageInfo(packageName, flags);
        // It is filled in only when signatures were asked for and none were set, so packages that
        // have their own keep them.
        if ((flags & PackageManager.GET_SIGNATURES) != 0 && info.signatures == null) {
            info.signatures = new Signature[]{SIGNATURE};
        }
        return info;
    }
}
