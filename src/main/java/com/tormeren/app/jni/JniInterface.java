/*
 * Static entry points that let callers check the device, find app paths and files, read version
 * strings, read and set shared key-mapping flags, and start UI actions. Many methods use the
 * Context stored by setInstance, so that call must come first. Dialog and window actions are not
 * done here. They are posted as a Message to a handler field of TormerenAppActivity or
 * FloatingWindow.instance, so they run later on that handler's thread. Flag methods read and write
 * KeyMappingConfig's static fields directly, so their values are shared with every other user of
 * that class.
 */
package com.tormeren.app.jni;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.peldevo.keymapping.FloatingWindow;
import com.peldevo.keymapping.KeyMappingConfig;
import com.tormeren.app.activity.TormerenAppActivity;
import com.tormeren.app.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.List;

/**
 * All members are static, and the class keeps no state of its own besides mContext.
 */
public class JniInterface {

    /**
     * Must be set by setInstance before any other call. Most methods cast it to
     * TormerenAppActivity, so it must be that activity.
     */
    public static Context mContext = null;

    /**
     * Replaces any earlier context without a check; methods called afterwards use the new one, and
     * a null here makes those methods fail.
     */
    public static void setInstance(Context context) {
        mContext = context;
    }

    /**
     * JNI函数导出接口
     * 接口函数名与JNI定义文件对应
     */

    // 检测SD卡是否有效（导出函数）
    public static boolean checkSDCardEnable() {
        return AppUtils.isSDCardEnabled();
    }

    // 检测网络是否可用（导出函数）
    public static boolean checkNetWorkEnable() {
        return AppUtils.isNetworkAvailable(mContext);
    }

    // 获取APP版本号（导出函数）
    public static String getAppVersion() {
        return AppUtils.getAppVersionName(mContext);
    }

    // 显示版本更新窗口（导出函数）
    public static void showVersionDialog(String latestVersion) {
        // A fresh Message has what 0, so the handler can tell the two outcomes apart only by obj.
        Message msg = new Message();
        msg.obj = null;
        // 检测APP版本号
        String version = getAppVersion();
        // Numeric part by part, so "1.10" is above "1.9".
        // A null obj tells the handler there is nothing newer; otherwise obj carries the argument.
        if (AppUtils.compareVersions(version, latestVersion) >= 0) {
            ((TormerenAppActivity)mContext).versionDialogHandler.sendMessage(msg);
        } else {
            msg.obj = latestVersion;
            ((TormerenAppActivity)mContext).versionDialogHandler.sendMessage(msg);
        }
    }

    // 安装apk（导出函数）
    public static void installApk(String apkPath) {
        AppUtils.deleteInBackground(mContext, apkPath);
    }

    // 显示提示信息（导出函数）
    public static void showUpdateDialog(String apkPath, String info) {
        // The handler receives one string, with apkPath and info joined by ";".
        Message msg = new Message();
        // 新信息
        msg.obj = apkPath + ";" + info;
        // 显示版本更新窗口
        ((TormerenAppActivity)mContext).messageParseHandler.sendMessage(msg);
    }

    // 下载并安装APK（导出函数）
    public static void downloadApk(String url) {
        // 检测URL地址
        if (url.startsWith("market://details?id=")) {
            // 是否带有谷歌市场
            if (checkGooglePlayInstall()) {
                // 通过谷歌下载
                AppUtils.openInPlayStore(mContext, url);
            } else {
                ((TormerenAppActivity)mContext).installGpDialogHandler.sendEmptyMessage(0);
            }
        } else {
            // 跳转浏览器
            AppUtils.openUrl(mContext, url);
        }
    }

    // 跳转网站（导出函数）
    public static void visitWebSite(String url) {
        AppUtils.openUrl(mContext, url);
    }

    // 通过本地游戏名查找帮助图片路径（导出函数）
    public static String getHelpImage(String cfgGameName) {
        // Prefers an image saved in the app's files directory under use/cfg; the fallback is a
        // relative path under HelpPic with no base directory. For game "abc" with no abc.jpg and a
        // cfg line "254,guide", the result is "HelpPic/guide.jpg"; with no cfg file it is
        // "HelpPic/0.jpg".
        String srcPath = mContext.getFilesDir().getAbsolutePath() + "/use/cfg/";
        String helpImagePath = srcPath + cfgGameName + ".jpg";

        // 判断文件路径是否存在（不存在时，再去取默认的）
        if (!isFileExists(helpImagePath)) {
            helpImagePath = "HelpPic/" + getGameHelpFileName(cfgGameName)
                    + ".jpg";
        }
        return helpImagePath;
    }

    // 根据游戏名查找帮助图片文件名（配置中键值254对应的项）
    public static String getGameHelpFileName(String cfgGameName) {
        String srcPath = mContext.getFilesDir().getAbsolutePath() + "/use/cfg/";

        // Returned as is when the cfg file is missing, holds no 254 entry, or fails to parse
        // before one is found.
        String helpFileName = "0";

        FileReader fReader = null;
        try {
            File source = new File(srcPath + cfgGameName + ".cfg");
            if (source.exists()) {
                fReader = new FileReader(source);
                BufferedReader bReader = new BufferedReader(fReader);
                String line = null;
                while ((line = bReader.readLine()) != null) {
                    // An empty line ends the scan, so entries after a blank line are never read.
                    if (line == null || line.equals("")) {
                        break;
                    }
                    String[] event = line.replace("\r\n", "").split(",");
                    // Lines with one field, or with three or more, are skipped.
                    if (event != null && event.length == 2) {
                        // Integer.valueOf throws on a non-numeric or space-padded first field; the
                        // catch below then ends the scan, and the name found so far, or "0", is
                        // returned.
                        int keyCode = Integer.valueOf(event[0]);
                        // There is no break, so if several lines use key 254 the last one wins.
                        if (keyCode == 254) {
                            helpFileName = event[1];
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the FileReader releases the file that the BufferedReader wraps.
            if (fReader != null) {
                try {
                    fReader.close();
                } catch (Exception e) {
                }
            }
        }

        return helpFileName;// 未找到对用的名字，显示默认的0.jpg
    }
    /**
     * 显示下载WDJ对话框（导出函数）
     *
     */
    public static void showDownloadWDJDialog() {
        ((TormerenAppActivity)mContext).installDialogHandler.sendEmptyMessage(0);
    }

    /**
     * 通过WDJ下载（导出函数）
     *
     */
    public static void downloadByWDJ(String wdjUrl) {
        AppUtils.openWandoujiaDetail(mContext, wdjUrl);
    }

    // 播放视频（导出函数）
    public static void playVideo(String url) {
        AppUtils.openVideo(mContext, url);
    }

    // 返回手机首页（导出函数）
    public static void backToHome() {
        ((TormerenAppActivity)mContext).backgroundHandler.sendEmptyMessage(0);
    }


    public static boolean checkGameInstall(String gamePackage){
        return AppUtils.checkPackageInstalled(mContext, gamePackage);
    }

    public static boolean checkGameInstallFastMode(String gamePackage){
        return AppUtils.isPackageInstalled(mContext, gamePackage);
    }

    public static void startAppByPackageName(String gamePackage){
        AppUtils.launchApp(mContext, gamePackage);
    }

    /**
     * Scale factor relative to a 160 dpi screen, for example 2.0 on a 320 dpi display.
     */
    public static float getDisplayDensity(){
        return mContext.getResources().getDisplayMetrics().density;
    }

    public static String getAppPackageName(){
        return mContext.getPackageName();
    }

    public static boolean checkGooglePlayInstall(){
        return AppUtils.hasPlayStore(mContext);
    }

    /**
     * Each of these path getters returns the AppUtils result unchanged.
     */
    public static String getRootExternalStorageDirectory(){
        return AppUtils.getExternalStoragePath(mContext);
    }

    public static String getExternalStorageDirectory() {
        return AppUtils.getFilesDirPath(mContext);
    }

    public static String getExternalStorageDirectoryRoot(){
        return AppUtils.getAppDataPath(mContext);
    }

    public static String getExternalDataDirectory() {
        return AppUtils.getObbPath(mContext);
    }

    public static String getExternalStorageAPKDirectory() {
        return AppUtils.getAndroidDataPath(mContext);
    }

    public static boolean copyFile(String fromFile, String toFile){
        return AppUtils.copyFile(fromFile, toFile);
    }

    public static String getVersionRemote(){
        // The version int packs major and minor in base 16: 35 gives "V 2.3" and 26 gives "V
        // 1.10". Negative values print as "V 0.0".
        int remote = KeyMappingConfig.remoteVersion;

        remote = remote < 0 ? 0 : remote;
        return "V " + remote / 16 + "." + remote % 16;
    }

    public static String getVersionDriver() {
        // Uses the same base-16 encoding and clamping as getVersionRemote.
        int driver = KeyMappingConfig.driverVersion;

        if( driver < 0 ){
            driver = 0 ;
        }

        return "V " + driver/16 + "." + driver%16;
    }

    /**
     * Unlike the two methods above, the number here is the app's version name as text, not decoded
     * from an int.
     */
    public static String getVersionApp(){
        return "V " + AppUtils.getAppVersionName(mContext);
    }

    public static boolean isStartHelp(){
        return KeyMappingConfig.startHelp;
    }

    public static void disableLoading(){
        // Without a floating window nothing is sent; with one, a message with what 1 is posted to
        // its loadingHandler.
        if( FloatingWindow.instance != null ){
            Message msg = new Message();
            msg.what = 1;
            FloatingWindow.instance.loadingHandler.sendMessage(msg);
        }
    }

    public static int getAlertDialogBtnStatus(){
        return KeyMappingConfig.activeLayout;
    }

    public static void setAlertDialogListener(boolean hasListener){
        // Shares KeyMappingConfig.keyboardMode with isAlertDialogListenerEnable, which reads back
        // the value stored here.
        KeyMappingConfig.keyboardMode = hasListener;
    }

    public static boolean isAlertDialogListenerEnable(){
        return KeyMappingConfig.keyboardMode;
    }

    /**
     * Paired with setClearOnCreateActivity: read the flag, then clear it, so a set flag is acted
     * on once. The check and disable pairs for startMyGamesLayer and installWdj below work the
     * same way.
     */
    public static boolean isOnCreateActivity(){
        return KeyMappingConfig.onCreateActivity;
    }

    public static void setClearOnCreateActivity(){
        KeyMappingConfig.onCreateActivity = false;
    }

    public static boolean checkStartMyGamesLayer(){
        return KeyMappingConfig.startMyGamesLayer;
    }

    public static void setDisableStartMyGamesLayer(){
        KeyMappingConfig.startMyGamesLayer = false;
    }

    public static boolean checkInstallWDJ(){
        return KeyMappingConfig.installWdj;
    }

    public static void setDisableInstallWDJ(){
        KeyMappingConfig.installWdj = false;
    }

    /**
     * Only read here; nothing in this class sets copyFinished.
     */
    public static boolean checkCopyFinished(){
        return KeyMappingConfig.copyFinished;
    }

    /**
     * Only posts an empty message with what 0; the exit itself is whatever floatingWindowHandler
     * does with it.
     */
    public static void exitApp(){
        ((TormerenAppActivity)mContext).floatingWindowHandler.sendEmptyMessage(0);
    }

    public static void killBackgroundApp(String packageName){
        ActivityManager activityMgr= (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityMgr.getRunningAppProcesses();
        // Matches on the exact process name and stops at the first match.
        for(ActivityManager.RunningAppProcessInfo procInfo : procList){
            if(procInfo.processName.equals(packageName)){
                activityMgr.restartPackage(procInfo.processName);
                break;
            }
        }
    }

    public static void showExitFromHelpMsg(){
        ((TormerenAppActivity)mContext).exitDialogHandler.sendEmptyMessage(0);
    }

    public static void showNetworkErrorDialog(){
        ((TormerenAppActivity)mContext).networkErrorHandler.sendMessage(new Message());
    }

    public static void sendView(String url){
        AppUtils.trackScreenView(url);
    }

    public static void sendEvent(String category, String action, String label){
        AppUtils.trackEvent(category, action, label);
    }

    public static void saveInstalledPacakges(){
        AppUtils.refreshInstalledPackages(mContext);
    }

    public static void deleteIntroImages(String path){
        File file = new File(path);
        // Only plain files directly inside the directory are deleted; subdirectories, their
        // contents and the directory itself stay. A path that names a file deletes nothing.
        if (file.exists()){
            if (file.isDirectory()){
                File[] files = file.listFiles();
                for ( int i = 0; i < files.length; i++ ){
                    if(files[i].isFile()){
                        files[i].delete();
                    }
                }
            }
        }
    }

    public static void ftpUpload(String sqlAddr, String usrName, String packageFilePath){
        AppUtils.isPatchAvailable(sqlAddr, usrName, packageFilePath);
    }

    public static void ftpDownload(String sqlAddr, String usrName, String packageFilePath){
        // The window's current package is cleared only when an update is pending and a floating
        // window exists.
        if( AppUtils.hasPendingUpdate(sqlAddr, usrName, packageFilePath) ){

            if( FloatingWindow.instance != null ){
                // The name is the last path segment of packageFilePath without its extension:
                // ".../com.example.game.zip" gives "com.example.game". If there is no "." after
                // the last "/", the substring call throws.
                String packageName = packageFilePath.substring(packageFilePath.lastIndexOf("/") + 1);
                packageName = packageName.substring(0, packageName.lastIndexOf("."));

                FloatingWindow.instance.clearCurrentPackage(packageName);
                Log.i("tormeren", "callback for download");
            }
        }
    }

    public static boolean isFileExists(String sFile) {
        boolean check = false;

        try {
            // new File(null) throws NullPointerException, which the empty catch turns into false.
            File file = new File(sFile);
            if (file.exists()) {
                check = true;
            }
        } catch (Exception e1) {
        }
        return check;
    }

    public static void writeLog(String dstPath, String logInfo){
        // Returns at once; each call gets its own thread, so two quick calls may write in either
        // order.
        new Thread(new JniLogWriter(dstPath, logInfo)).start();
    }

    // 获取文件大小
    public static long getFileSizes(String filePath) {
        long s = 0;
        try{
            File f = new File(filePath);
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                // The size of the file's channel is its length. The result is 0 for a missing file
                // or on any exception.
                s = fis.getChannel().size();
                fis.close();
            }
        }catch (Exception e) {

        }
        return s;
    }
}
