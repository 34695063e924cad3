/*
 * Handles the result of an installer download sent through a ResultReceiver. Code 1 means an APK,
 * named by "apkName" in the bundle, is ready under FILE_PATH; code 2 means the download failed;
 * other codes are ignored. On success it checks that the file exists and has the same package name
 * and signatures as the installed app, then opens the system installer. On Android 7 and later the
 * installer gets a FileProvider content URI; below that it gets a plain file URI.
 */
package com.galravio.bysk.receiver;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;

import com.galravio.bysk.R;
import com.galravio.bysk.app.BoCloudVideoApp;
import com.galravio.bysk.app.IContants;
import com.galravio.bysk.utils.ToastUtil;

import java.io.File;
import java.util.Arrays;

public class DownloadReceiver extends ResultReceiver{
    public DownloadReceiver(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // resultData is read only on success, so a failure result may carry a null bundle.
        if (resultCode == 1){
            //成功
            String apkName = resultData.getString("apkName");
            //安装程序
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(IContants.FILE_PATH+"/"+apkName);
            if(!file.exists()){
                // A missing file ends the call without any message to the user.
                return;
            }
            // Rejects an archive that cannot be parsed, carries no signatures, belongs to another
            // package, or is signed differently.
            if(!isSignedLikeInstalledApp(file)){
                ToastUtil.showShort(R.string.download_fail);
                return;
            }
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N){
                // The read grant lets the installer open the content URI. setFlags replaces all
                // flags, so NEW_TASK is added afterwards.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(BoCloudVideoApp.getInstance(), "com.galravio.bysk_antai.fileProvider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
                    // When install permission is missing, the settings screen opens and the
                    // installer activity is still started after it.
                    if(!BoCloudVideoApp.getInstance().getPackageManager().canRequestPackageInstalls()){
                        ToastUtil.showShort(R.string.allow_install);
                        startInstallPermissionSettingActivity();
                    }
                }
            }else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");//通过intent启动界面进行安装
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置标志
            }

            BoCloudVideoApp.getInstance().startActivity(intent);//跳转安装提示界面

        }else if (resultCode == 2){
            ToastUtil.showShort(R.string.download_fail);
        }
    }
    private boolean isSignedLikeInstalledApp(File file) {
        PackageManager pm = BoCloudVideoApp.getInstance().getPackageManager();
        String packageName = BoCloudVideoApp.getInstance().getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // getPackageArchiveInfo returns null for a file it cannot parse, and that counts as a
        // mismatch.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same signature count, in the same order, with each pair
            // equal.
            return packageName.equals(archive.packageName)
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // The package name is fixed in the code, not taken from the running app as in
        // isSignedLikeInstalledApp.
        Uri packageURI = Uri.parse("package:" + "com.galravio.bysk_antai");
        //注意这个是8.0新API
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // Needed because the activity is started from the application context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BoCloudVideoApp.getInstance().startActivity(intent);
    }
}
