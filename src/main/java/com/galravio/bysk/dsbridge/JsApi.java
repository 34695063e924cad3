/*
 * Bridges a DSBridge web page to native code. Each @JavascriptInterface method can be called from
 * JavaScript, usually with a JSON string that is parsed with Gson or org.json and passed to the
 * OnWebAndNativeListener given to the constructor. Only some methods answer through the
 * CompletionHandler; the rest forward or just log. startLocationService keeps the latest good AMap
 * fix in a field, and Navigation pairs that fix with the destination the page sends. Location must
 * therefore be started before Navigation can forward anything.
 */
package com.galravio.bysk.dsbridge;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.galravio.bysk.app.BoCloudVideoApp;
import com.galravio.bysk.app.IContants;
import com.galravio.bysk.bean.LocationInfo;
import com.galravio.bysk.bean.Permissions;
import com.galravio.bysk.bean.Search;
import com.galravio.bysk.bean.User;
import com.galravio.bysk.bean.Vehicle;
import com.galravio.bysk.interfas.OnWebAndNativeListener;
import com.galravio.bysk.utils.LogUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class JsApi {
    /**
     * Latest fix whose error code was 0. It is null until the first such fix arrives and is
     * written only by the location listener.
     */
    private AMapLocation mAMapLocation;
    /**
     * Client created by startLocationService. stopLocationService destroys it but keeps the
     * reference, which the next start overwrites.
     */
    private AMapLocationClient mLocationClient;
    /**
     * Receives every forwarded page event; it must be non-null, because most bridge methods call
     * it without checking.
     */
    private OnWebAndNativeListener onWebAndNativeListener;
    public JsApi(OnWebAndNativeListener listener) {
        this.onWebAndNativeListener = listener;
    }
    // ------------------------------ for test ------------------------------
    @JavascriptInterface
    public String testSyn(Object msg) {
        // Echoes the argument through string concatenation, so a null msg yields "null" followed
        // by the suffix.
        return msg + "［syn call］";
    }

    @JavascriptInterface
    public void testAsyn(Object msg, CompletionHandler<Object> handler) {
        // Always answers with flag 0 and a fixed message, wrapped in a JSONObject so the page
        // receives an object rather than a string.
        Map map = new HashMap();
        map.put("flag",0);
        map.put("msg","更新失败");
        handler.complete(new JSONObject(map));
    }

    @JavascriptInterface
    public void testNoArgAsyn(Object msg, CompletionHandler<String> handler) {
        handler.complete("testNoArgAsyn   called [ asyn call]");
    }

    @JavascriptInterface
    public String testNoArgSyn(Object msg) throws JSONException {
        return "testNoArgSyn called [ syn call]";
    }

    // not exposed to JavaScript
    public String testNever(Object msg) throws JSONException {
        // Works only when msg is a JSONObject with a "msg" key; any other type fails the cast.
        return ((JSONObject) msg).getString("msg") + "[ never call]";
    }

    @JavascriptInterface
    public void testMsg(Object msg, CompletionHandler<String> handler) {
    }

    // for webview finish load
    @JavascriptInterface
    public void LoadWebFinish(Object msg, CompletionHandler<String> handler) {
        LogUtil.i("TAG","JsApi.WebViewFinishLoad:" + msg);
        // The listener runs before the reply, so the page gets IContants.CODE only after native
        // handling of the load has returned.
        onWebAndNativeListener.onWebFinishLoad();
        handler.complete(IContants.CODE);
    }

    // for navigation part & layout video image set
    @JavascriptInterface
    public void HeaderViewToPlayView(Object msg, CompletionHandler<String> handler) {
        LogUtil.i("TAG","JsApi.HeaderViewToPlayView:" + msg);
        // Passes the raw message text through unparsed, unlike the JSON-based handlers below.
        onWebAndNativeListener.onHeaderViewToPlayView(msg.toString());
    }

    // for has no vehicle  hide navigation play
    @JavascriptInterface
    public void NoVeh(Object msg, CompletionHandler<String> handler) {
        LogUtil.i("TAG","JsApi.HeaderViewToPlayView:" + msg);
    }

    // for exit adas calibration immediately
    @JavascriptInterface
    public void ExitAdasCalibration(Object msg, CompletionHandler<String> handler) {
        LogUtil.i("TAG","JsApi.HeaderViewToPlayView:" + msg);
        onWebAndNativeListener.onExitAdasCalibration();
    }

    // select vehicle listener
    @JavascriptInterface
    public void MapVeh(Object msg, CompletionHandler<Object> handler) {
        // The message must be a Vehicle JSON object; fields Gson cannot match are left at their
        // defaults.
        Vehicle vehicle = new Gson().fromJson(msg.toString(), Vehicle.class);
        LogUtil.i("接收到车辆数据",""+msg);
        onWebAndNativeListener.onGetVehicleInfo(vehicle);
    }

    // get user info listener
    @JavascriptInterface
    public void LoginUser(Object msg, CompletionHandler<String> handler) {
        User user = new Gson().fromJson(msg.toString(), User.class);
        LogUtil.i("接收到用户数据",""+msg);
        onWebAndNativeListener.onGetUserInfo(user);
    }

    // play vehicle's video listener
    @JavascriptInterface
    public void PlayVideo(Object msg, CompletionHandler<String> handler) {
        Vehicle vehicle = new Gson().fromJson(msg.toString(), Vehicle.class);
        LogUtil.i("接收到用户数据",""+msg);
        onWebAndNativeListener.onPlayVideo(vehicle);
    }

    // quit this programe
    @JavascriptInterface
    public void QuitProgram(Object msg, CompletionHandler<String> handler) {
        onWebAndNativeListener.onQuitProgram();
    }

    // get navigation height
    @JavascriptInterface
    public void HeaderHeight(Object msg, CompletionHandler<String> handler) {
        LogUtil.i("接收到用户数据",""+msg);
    }

    // get customer code
    @JavascriptInterface
    public void CustomCode(Object msg, CompletionHandler<String> handler) {
        handler.complete(IContants.CODE);
    }

    // search hight wiget show listener
    @JavascriptInterface
    public void SearchIsShow(Object msg, CompletionHandler<String> handler) {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so "1" or "yes" hide
        // the widget.
        onWebAndNativeListener.onSearchHight(Boolean.parseBoolean(msg.toString()));
    }

    // if show draw button
    @JavascriptInterface
    public void DrawIsShow(Object msg, CompletionHandler<String> handler) {
        onWebAndNativeListener.onDrawIsShow(Boolean.parseBoolean(msg.toString()));
    }

    // video file search show page activity
    @JavascriptInterface
    public void VideoFileSearch(Object msg, CompletionHandler<String> handler) {
        Log.i("TAG","JsApi.VideoFileSearch:" + msg);
        Search search = new Gson().fromJson(msg.toString(), Search.class);
        onWebAndNativeListener.onVideoFileSearch(search);
    }

    // permissions control
    @JavascriptInterface
    public void UserPermissions(Object msg, CompletionHandler<Object> handler) {
        Permissions permissions = new Gson().fromJson(msg.toString(), Permissions.class);
        // Gson returns null for an empty message, which ends the call without notifying the
        // listener.
        if (permissions == null){
            return;
        }
        LogUtil.i("接收到车辆数据",""+msg);
        boolean previewPermission = false, playbackPermission = false;//预览和回放权限
        // Scans every entry, and the two flags are set independently. For example, ["M02SM01F03"]
        // gives preview false and playback true. Duplicates change nothing.
        for (int i = 0; i < permissions.getPermissions().size(); i++){
            if ("M02SM01F01".equals(permissions.getPermissions().get(i))){
                previewPermission = true;
            }
            if ("M02SM01F03".equals(permissions.getPermissions().get(i))){
                playbackPermission = true;
            }
        }
        // Always reports both flags, including the case where neither code was present.
        onWebAndNativeListener.onGetPermissions(previewPermission,playbackPermission);
    }

    /**
     * 启动手机定位，获取手机位置坐标
     */
    public void startLocationService() {

        // Each call replaces the earlier client. With the 3000 ms interval, a fix arrives about
        // every 3 seconds. Only fixes without an error replace mAMapLocation, which Navigation reads.
        stopLocationService();
        // Uses the application instance as context, so the client does not hold a reference to an
        // activity.
        mLocationClient = new  AMapLocationClient(BoCloudVideoApp.instance);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Logs the error code joined with the error text, or null when the callback gets
                // no location.
                LogUtil.i("locationed",""+(amapLocation == null ? null : amapLocation.getErrorCode()+amapLocation.getErrorInfo()));
                if (amapLocation != null && amapLocation.getErrorCode() == 0){
                    mAMapLocation = amapLocation;
                }
            }
        });
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(3000L);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * 停止定位，释放定位客户端
     */
    public void stopLocationService() {
        // Calling this before any start does nothing, because the client field is still null.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * 导航路径规划
     */
    @JavascriptInterface
    public void Navigation(Object msg, CompletionHandler<String> handler) {
        try {
            // The message must be a JSON object. Its "coordinate" member is itself a JSON string.
            JSONObject jsonObject = new JSONObject(msg.toString());
            // optString returns an empty string when "coordinate" is missing, and Gson then yields
            // a null locationInfo, which is still forwarded.
            LocationInfo locationInfo = new Gson().fromJson(jsonObject.optString("coordinate"), LocationInfo.class);
            Log.i("Navigation","Navigation: " + new Gson().toJson(locationInfo));
            // Until a good fix has arrived, the request is dropped without a reply to the page.
            if (mAMapLocation != null) {
                LatLng myLocationLatLng = new LatLng(mAMapLocation.getLatitude(),mAMapLocation.getLongitude());
                onWebAndNativeListener.onNavigation(locationInfo, myLocationLatLng);
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed, and the page gets no answer.
            e.printStackTrace();
        }

    }

    /**
     * 对讲
     */
    @JavascriptInterface
    public void Intercom(Object msg, CompletionHandler<String> handler) {
        onWebAndNativeListener.onIntercom();
    }

    /**
     * 接收企业名称二维码地址，并存储图片
     */
    @JavascriptInterface
    public void DownloadImage(Object msg, CompletionHandler<Object> handler) {
        Log.i("saveQrcode","saveQrcode: " + msg.toString());
        // Forwards only the text between the first and second comma. For example, "a,b" gives "b",
        // and "a,b,c" also gives "b".
        onWebAndNativeListener.onSaveQrcode(msg.toString().split(",")[1]);
    }

    /**
     * 接收导航栏颜色
     */
    @JavascriptInterface
    public void NavBgColor(Object msg, CompletionHandler<String> handler) {

    }
}
