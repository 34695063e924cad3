/*
 * Callbacks through which the bridge object hands page requests to the hosting activity: view
 * toggles, received beans and permissions, and actions such as navigation, intercom and saving a
 * QR image. MainActivity implements them and posts its own UI work.
 */
package com.galravio.bysk.interfas;

import com.amap.api.maps.model.LatLng;
import com.galravio.bysk.bean.LocationInfo;
import com.galravio.bysk.bean.Search;
import com.galravio.bysk.bean.User;
import com.galravio.bysk.bean.Vehicle;

public interface OnWebAndNativeListener {
    void onWebFinishLoad();

    void onHeaderViewToPlayView(String msg);

    void onExitAdasCalibration();

    void onGetVehicleInfo(Vehicle vehicle);

    void onGetUserInfo(User user);

    void onPlayVideo(Vehicle vehicle);

    void onQuitProgram();

    void onSearchHight(boolean show);

    void onDrawIsShow(boolean show);

    void onVideoFileSearch(Search search);

    void onGetPermissions(boolean previewPermission, boolean playbackPermission);

    /**
     * myLatLng is the phone's own position and becomes the route's start.
     */
    void onNavigation(LocationInfo locationInfo, LatLng myLatLng);

    void onIntercom();

    void onSaveQrcode(String base64);
}
