/*
 * Robolectric tests that act as the page. Each call goes through the bridge's _dsbridge.call by
 * reflection, and then the main looper is idled so posted UI work runs before the views, toasts,
 * loaded URLs, evaluated JavaScript and started activities are checked. setUp grants fine
 * location, builds the activity from the package's launch intent and keeps its web view. The
 * navigation test also advances the clock and idles every looper so the location client can
 * deliver or miss a fix.
 */
package com.galravio.bysk;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.galravio.bysk.app.IContants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;

import wendu.dsbridge.DWebView;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity mActivity;
    private DWebView mWebView;

    @Before
    public void setUp() {
        // Granted before the activity is built, because onCreate starts the location service.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galravio.bysk_antai");
        mActivity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        mWebView = mActivity.findViewById(R.id.web_view);
    }

    // calls the bridge as the page does; the reply to an asynchronous call goes to the page's cb()
    private String call(String method, Object data) throws Exception {
        Object bridge = shadowOf(mWebView).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        // The bridge object is an anonymous class in another package, so its public method still
        // needs setAccessible before invoke.
        call.setAccessible(true);
        // For call("testSyn", "hi") the args are {"data":"hi","_dscbstub":"cb"}. A synchronous
        // method's result is returned here, and an asynchronous reply arrives later as cb(...)
        // through evaluateJavascript.
        String ret = (String) call.invoke(bridge, method, new JSONObject().put("data", data).put("_dscbstub", "cb").toString());
        // Runs the tasks posted with runOnUiThread and post, so the views and lastJs show the
        // call's effect.
        shadowOf(Looper.getMainLooper()).idle();
        return ret;
    }

    private int visibility(int id) {
        return mActivity.findViewById(id).getVisibility();
    }

    private String lastJs() {
        return shadowOf(mWebView).getLastEvaluatedJavascript();
    }

    private String playTitle() {
        return ((TextView) mActivity.findViewById(R.id.play_title)).getText().toString();
    }

    @Test
    public void startLoadsPageUnderWelcome() {
        assertEquals(IContants.HTML_PATH, shadowOf(mWebView).getLastLoadedUrl());
        assertEquals(VISIBLE, visibility(R.id.welcome));
        assertEquals(GONE, visibility(R.id.play_view) | visibility(R.id.search_view) | visibility(R.id.draw_button));
    }

    @Test
    public void testMethodsReturnOrReply() throws Exception {
        assertEquals("{\"code\":0,\"data\":\"hi［syn call］\"}", call("testSyn", "hi"));
        assertEquals("{\"code\":0,\"data\":\"testNoArgSyn called [ syn call]\"}", call("testNoArgSyn", ""));
        call("testAsyn", "hi");
        assertEquals("cb({\"code\":0,\"data\":{\"msg\":\"更新失败\",\"flag\":0}})", lastJs());
        call("testNoArgAsyn", "");
        assertEquals("cb({\"code\":0,\"data\":\"testNoArgAsyn   called [ asyn call]\"})", lastJs());
    }

    @Test
    public void loadWebFinishHidesWelcomeAndRepliesCode() throws Exception {
        call("LoadWebFinish", "");
        assertEquals(GONE, visibility(R.id.welcome));
        assertEquals("cb({\"code\":0,\"data\":\"CO09\"})", lastJs());
        // Clears the last evaluated script, so the next assert proves that CustomCode itself
        // replied rather than the earlier reply remaining.
        mWebView.evaluateJavascript("", null);
        call("CustomCode", "");
        assertEquals("cb({\"code\":0,\"data\":\"CO09\"})", lastJs());
        // log only
        for (String method : new String[]{"NoVeh", "HeaderHeight", "testMsg", "NavBgColor"}) {
            // No data key appears, because putting a null value into a JSONObject removes the key.
            assertEquals("{\"code\":0}", call(method, "x"));
        }
        assertEquals(GONE, visibility(R.id.play_view));
    }

    @Test
    public void playViewIntercomAndQuit() throws Exception {
        call("HeaderViewToPlayView", "粤B12345");
        assertEquals(VISIBLE, visibility(R.id.play_view));
        assertEquals("粤B12345", playTitle());
        call("ExitAdasCalibration", "");
        assertEquals(GONE, visibility(R.id.play_view));
        call("Intercom", "");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(mActivity).getLastRequestedPermission().requestedPermissions[0]);
        call("QuitProgram", "");
        // finish was posted and ran during the idle in call.
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void beansAndPermissionCodes() throws Exception {
        call("MapVeh", "{\"plate\":\"粤B1\"}");
        call("LoginUser", "{}");
        // codes match exactly
        call("UserPermissions", "{\"permissions\":[\"m02sm01f01\",\"M02SM01F01 \",\"M02SM01F03\"]}");
        call("PlayVideo", "{\"plate\":\"粤B1\"}");
        assertEquals(GONE, visibility(R.id.play_view));
        assertEquals(mActivity.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        call("VideoFileSearch", "{\"plate\":\"B1\"}");
        assertEquals(IContants.FILE_TIME + "?search=%7B%22plate%22%3A%22B1%22%7D", shadowOf(mWebView).getLastLoadedUrl());

        call("UserPermissions", "{\"permissions\":[\"M02SM01F01\"]}");
        call("PlayVideo", "{\"plate\":\"粤B1\"}");
        assertEquals("粤B1", playTitle());
        assertEquals(VISIBLE, visibility(R.id.play_view));
        call("VideoFileSearch", "{}");
        // One toast comes from the refused PlayVideo above and one from this search, now that only
        // the play code is held.
        assertEquals(2, ShadowToast.shownToastCount());
        // empty input gives null beans
        for (String method : new String[]{"MapVeh", "LoginUser", "PlayVideo", "VideoFileSearch", "UserPermissions"}) {
            assertEquals("{\"code\":0}", call(method, ""));
        }
    }

    @Test
    public void searchAndDrawShowOnlyForTrue() throws Exception {
        call("SearchIsShow", "TRUE");
        call("DrawIsShow", "true");
        // VISIBLE is 0, so the OR is 0 only when both views are visible.
        assertEquals(VISIBLE, visibility(R.id.search_view) | visibility(R.id.draw_button));
        // TRUE counted as true above, while "1" counts as false.
        call("SearchIsShow", "1");
        call("DrawIsShow", "false");
        // GONE is 8 and VISIBLE is 0, so the AND is 8 only when both views are gone.
        assertEquals(GONE, visibility(R.id.search_view) & visibility(R.id.draw_button));
    }

    @Test
    public void downloadImageSavesTheDataAfterTheComma() throws Exception {
        File qrcode = new File(IContants.FILE_PATH, "qrcode.png");
        call("DownloadImage", "no comma");
        // Data with no comma is not saved, so no file appears.
        assertFalse(qrcode.exists());
        call("DownloadImage", "data:image/png;base64,AAEC");
        // AAEC is Base64 for the three bytes 0, 1 and 2, and the prefix up to the comma is
        // dropped.
        assertArrayEquals(new byte[]{0, 1, 2}, Files.readAllBytes(qrcode.toPath()));
        assertEquals(mActivity.getString(R.string.qrcode_saved), ShadowToast.getTextOfLatestToast());
    }

    // lets the location client poll for ten seconds
    private void poll() {
        for (int i = 0; i < 10; i++) {
            // Each round moves the clock one second so timed work falls due, idles every looper,
            // and then idles the main one again for work posted back to it.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void navigationWaitsForAFix() throws Exception {
        String target = "{\"coordinate\":{\"lat\":52.5,\"lng\":13.4}}";
        // Nothing is simulated yet, so these ten seconds end without a position.
        poll();
        // a failed fix does not count
        call("Navigation", target);
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        // a GPS fix outside China comes back unshifted
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        // The simulated GPS fix reaches the client during the next poll.
        shadowOf(mActivity.getSystemService(LocationManager.class)).simulateLocation(fix);
        poll();
        // A body with no coordinate and one that is not JSON both start nothing.
        call("Navigation", "{}");
        call("Navigation", "not json");
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        call("Navigation", target);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The start is the simulated fix and the end is the page's coordinate.
        assertEquals("amapuri://route/plan/?slat=48.85&slon=2.35&dlat=52.5&dlon=13.4&dev=0&t=0", intent.getDataString());
    }
}
