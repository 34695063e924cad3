/*
 * Hosts the web page in a DWebView and lets it drive the native screens. JsApi is registered as
 * the page's bridge object and reports each request back through the OnWebAndNativeListener
 * methods here. onCreate wires the views, registers JsApi before loading the page, and starts
 * location, which onDestroy stops. Beans and permission flags from the page are kept in fields,
 * and the two flags gate playing video and searching recorded files.
 */
package com.galravio.bysk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.galravio.bysk.app.IContants;
import com.galravio.bysk.bean.LocationInfo;
import com.galravio.bysk.bean.Search;
import com.galravio.bysk.bean.User;
import com.galravio.bysk.bean.Vehicle;
import com.galravio.bysk.dsbridge.JsApi;
import com.galravio.bysk.interfas.OnWebAndNativeListener;
import com.galravio.bysk.utils.ToastUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import wendu.dsbridge.DWebView;

public class MainActivity extends Activity implements OnWebAndNativeListener {
    private DWebView mWebView;
    private View mPlayView;
    private TextView mPlayTitle;
    private View mSearchView;
    private View mDrawButton;
    private View mWelcome;
    private Vehicle mVehicle;//选中的车辆
    private User mUser;
    private JsApi mJsApi;
    /**
     * Both start false, so until the page sends permissions through onGetPermissions, play and
     * file search only show the no-permission toast.
     */
    private boolean mPreviewPermission, mPlaybackPermission;//预览和回放权限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mWebView = findViewById(R.id.web_view);
        mPlayView = findViewById(R.id.play_view);
        mPlayTitle = findViewById(R.id.play_title);
        mSearchView = findViewById(R.id.search_view);
        mDrawButton = findViewById(R.id.draw_button);
        mWelcome = findViewById(R.id.welcome);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mJsApi = new JsApi(this);
        // The bridge object must be added before loadUrl so that the page's first calls, such as
        // its finish-load report, find JsApi.
        mWebView.addJavascriptObject(mJsApi, null);
        mJsApi.startLocationService();
        mWebView.loadUrl(IContants.HTML_PATH);
    }

    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy, pairing the start in onCreate so that location updates
        // do not outlive the activity.
        mJsApi.stopLocationService();
        super.onDestroy();
    }

    // the bridge calls come on another thread: each call works on the UI thread
    @Override
    public void onWebFinishLoad() {
        runOnUiThread(() -> mWelcome.setVisibility(View.GONE));
    }

    @Override
    public void onHeaderViewToPlayView(String msg) {
        runOnUiThread(() -> {
            mPlayTitle.setText(msg);
            mPlayView.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onExitAdasCalibration() {
        runOnUiThread(() -> mPlayView.setVisibility(View.GONE));
    }

    @Override
    public void onGetVehicleInfo(Vehicle vehicle) {
        // Stored as the page sent it, which is null when the data is empty.
        mVehicle = vehicle;
    }

    @Override
    public void onGetUserInfo(User user) {
        mUser = user;
    }

    // the live stream comes from the vehicle's terminal through the video server
    @Override
    public void onPlayVideo(Vehicle vehicle) {
        // The permission is checked before the null test, so without it even a null vehicle
        // toasts. With it, a null vehicle does nothing; otherwise the plate becomes the play
        // view's title.
        if (!mPreviewPermission) {
            runOnUiThread(() -> ToastUtil.showShort(R.string.no_permission));
        } else if (vehicle != null) {
            onHeaderViewToPlayView(vehicle.getPlate());
        }
    }

    @Override
    public void onQuitProgram() {
        runOnUiThread(this::finish);
    }

    @Override
    public void onSearchHight(boolean show) {
        runOnUiThread(() -> mSearchView.setVisibility(show ? View.VISIBLE : View.GONE));
    }

    @Override
    public void onDrawIsShow(boolean show) {
        runOnUiThread(() -> mDrawButton.setVisibility(show ? View.VISIBLE : View.GONE));
    }

    @Override
    public void onVideoFileSearch(Search search) {
        if (!mPlaybackPermission) {
            runOnUiThread(() -> ToastUtil.showShort(R.string.no_permission));
            return;
        }
        // Gson leaves out null fields, so a search holding only {"plate":"B1"} is appended after
        // FILE_TIME as %7B%22plate%22%3A%22B1%22%7D.
        String url = IContants.FILE_TIME + "?search=" + Uri.encode(new Gson().toJson(search));
        // The WebView is touched only on the UI thread, so the load is posted, and it replaces the
        // current page.
        runOnUiThread(() -> mWebView.loadUrl(url));
    }

    @Override
    public void onGetPermissions(boolean previewPermission, boolean playbackPermission) {
        mPreviewPermission = previewPermission;
        mPlaybackPermission = playbackPermission;
    }

    // route plan in AMap, from the phone's position to the page's
    @Override
    public void onNavigation(LocationInfo locationInfo, LatLng myLatLng) {
        // Only the destination is checked; myLatLng is read directly and must not be null.
        if (locationInfo == null) {
            return;
        }
        // The phone's position is the start and the page's point is the end, so a fix at
        // 48.85,2.35 to 52.5,13.4 gives slat=48.85&slon=2.35&dlat=52.5&dlon=13.4.
        Uri uri = Uri.parse("amapuri://route/plan/?slat=" + myLatLng.latitude + "&slon=" + myLatLng.longitude
                + "&dlat=" + locationInfo.getLat() + "&dlon=" + locationInfo.getLng() + "&dev=0&t=0");
        runOnUiThread(() -> startActivity(new Intent(Intent.ACTION_VIEW, uri)));
    }

    // talking to the selected vehicle needs the microphone
    @Override
    public void onIntercom() {
        runOnUiThread(() -> ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1));
    }

    @Override
    public void onSaveQrcode(String base64) {
        File dir = new File(IContants.FILE_PATH);
        dir.mkdirs();
        // The file name is fixed, so each save overwrites the last qrcode.png; an IOException is
        // printed and returns before the saved toast.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "qrcode.png"))) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        runOnUiThread(() -> ToastUtil.showShort(R.string.qrcode_saved));
    }
}
