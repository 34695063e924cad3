/*
 * Shared constants read across the app: server endpoints, bundled web page URLs, default data and
 * video ports, image resource ids and build flags. JsApi and DownloadReceiver read CODE and
 * FILE_PATH.
 */
package com.galravio.bysk.app;

import android.os.Environment;

import com.galravio.bysk.R;

public interface IContants {

    String ADDRESS               = "203.0.113.10";
    String HTML_PATH             = "file:///android_asset/index.html";
    String UPDATE          = "http://203.0.113.20:8416/";
    /**
     * Directory on external storage where DownloadReceiver looks for a downloaded installer
     * package by the name it is given.
     */
    String FILE_PATH             = Environment.getExternalStorageDirectory()+"/antai";
    int DATA_PORT                = 8900;//数据默认端口号
    int VIDEO_PORT               = 8901;//视频默认端口号
    int DEF_VIDEO_BG_1           = R.mipmap.def_video_antai1;
    int DEF_VIDEO_BG_2           = R.mipmap.def_video_antai2;
    int IC_LAUNCHER              = R.mipmap.ic_launcher_antai;
    int WELCOME                  = R.mipmap.welcome_antai;
    int ScreenWidth              =  600;
    /**
     * JsApi returns this code to the web page from both LoadWebFinish and CustomCode.
     */
    String CODE                  = "CO09";
    String FILE_TIME             = "file:///android_asset/index.html#/fileTime";
    boolean IS_DEBUG             = true;//本地调试用设置
    boolean IS_NEW_AGREEMENT     = false;
}
