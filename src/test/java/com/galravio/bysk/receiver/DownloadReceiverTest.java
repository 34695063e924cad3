/*
 * Tests the update download's receiver. With result code 1 it must open the installer for the
 * saved APK only when the archive declares this package and the installed app's signatures. If
 * installs are not yet allowed, it must first send the user to the unknown-sources settings. A
 * mismatch toasts download_fail, as does result code 2, and a missing file does nothing.
 */
package com.galravio.bysk.receiver;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.galravio.bysk.R;
import com.galravio.bysk.app.IContants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {
    private static final String PACKAGE = "com.galravio.bysk_antai";
    private static final Signature SIGNATURE = new Signature("0102");
    private Application mApp;
    private ShadowPackageManager mShadowPm;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mShadowPm = shadowOf(mApp.getPackageManager());
        // The installed app is given one signature for archives to be compared against.
        mShadowPm.getInternalMutablePackageInfo(PACKAGE).signatures = new Signature[]{SIGNATURE};
        // FILE_PATH is read once per run; on a phone it lies on this storage
        ShadowEnvironment.setExternalStorageDirectory(new File(IContants.FILE_PATH).getParentFile().toPath());
    }

    // the update download: an APK that declares this package and signatures, then resultCode
    private void receive(int resultCode, String packageName, Signature... signatures) throws Exception {
        File apk = new File(IContants.FILE_PATH, "update.apk");
        apk.getParentFile().mkdirs();
        // One byte is enough, because the shadow package manager returns the archive info
        // registered for this path below.
        Files.write(apk.toPath(), new byte[]{1});
        PackageInfo archive = new PackageInfo();
        archive.packageName = packageName;
        archive.signatures = signatures;
        mShadowPm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        Bundle data = new Bundle();
        // A null package name points the receiver at missing.apk, which is never written.
        data.putString("apkName", packageName == null ? "missing.apk" : "update.apk");
        new DownloadReceiver(new Handler(Looper.getMainLooper())).send(resultCode, data);
        // The receiver's work is posted to the main looper through the handler, so idling runs it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    private void assertInstallerStarted() {
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The APK is shared through the app's file provider under the antai path, with read access
        // granted to the installer.
        assertEquals("content://" + PACKAGE + ".fileProvider/antai/update.apk", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void installsApkSignedLikeInstalledApp() throws Exception {
        mShadowPm.setCanRequestPackageInstalls(true);
        receive(1, PACKAGE, SIGNATURE);
        assertInstallerStarted();
        // Success shows no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void rejectsOtherSignaturesOrPackage() throws Exception {
        mShadowPm.setCanRequestPackageInstalls(true);
        receive(1, PACKAGE, new Signature("0a0b"));
        receive(1, PACKAGE);
        // Wrong signature, no signature, then wrong package: three refusals, each with its own
        // toast.
        receive(1, "com.other", SIGNATURE);
        assertNull(nextStarted());
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(mApp.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void asksForInstallPermissionFirst() throws Exception {
        // Installs are not allowed here, unlike in the tests that call
        // setCanRequestPackageInstalls(true).
        receive(1, PACKAGE, SIGNATURE);
        assertEquals(mApp.getString(R.string.allow_install), ShadowToast.getTextOfLatestToast());
        // the newest start comes back first
        assertInstallerStarted();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The settings screen names this package.
        assertEquals("package:" + PACKAGE, settings.getDataString());
    }

    @Test
    public void missingFileDoesNothingAndFailureToasts() throws Exception {
        // missing.apk does not exist, so nothing starts and no toast shows.
        receive(1, null);
        assertNull(nextStarted());
        assertNull(ShadowToast.getLatestToast());
        // Result code 2 reports a failed download.
        receive(2, PACKAGE, SIGNATURE);
        assertEquals(mApp.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
    }
}
