/*
 * One entry in a scan list: an app or APK file with its name, package, path and result code, plus
 * a virus name, hash, time and handling state once it is scanned. Constructors fill it from an APK
 * path, an installed package name, a PackageInfo or an ApplicationInfo, and each of them starts at
 * the not-started result. isVirus and isBroken read the result code and the virus name together.
 * getFieldColumnClassMap maps a subset of the fields to columns of the ScanVirusLog table.
 */
package com.misarel.av.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.misarel.av.engine.log.AInitable;
import com.misarel.av.util.AppUtil;
import com.misarel.av.util.FileUtil;

import java.io.File;
import java.io.Serializable;

/**
 * 扫描列表的项
 */
public class ScanItem extends AInitable implements Serializable {

    /**
     * Result codes held in mScanResult; isVirus tests only SCAN_APK_IS_ALLOWED.
     */
    public static final int SCAN_APK_IS_NOT_STARTING = 0;

    public static final int SCAN_APK_IS_VIRUS = 1;

    public static final int SCAN_APK_IS_ALLOWED = 2;

    private String apkName;

    private String pkgName;

    private String filePath;

    private String virusName;

    private String handState;

    private String fileMd5;

    private String scanTime;

    private int mScanResult;

    public ScanItem() {
    }
    /**
     * Package-private, and stored under the _id column in the log table mapping.
     */
    String id;
    String logId;
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getLogId() {
        return logId;
    }
    public void setLogId(String logId) {
        this.logId = logId;
    }
    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getVirusName() {
        return virusName;
    }

    public void setVirusName(String virusName) {
        this.virusName = virusName;
    }

    public int getmScanResult() {
        return mScanResult;
    }

    public void setmScanResult(int mScanResult) {
        this.mScanResult = mScanResult;
    }

    public String getHandState() {
        return handState;
    }

    public void setHandState(String handState) {
        this.handState = handState;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    /**
     * Works even for a file the package manager cannot parse, because a blank PackageInfo is used
     * instead. In that case pkgName becomes null while apkName is the file name, for example
     * "game.apk" for /sdcard/game.apk.
     */
    public ScanItem(Context c, String filePath) {
        PackageInfo obj = AppUtil.getPackageInfoOfApkFile(c, filePath);
        if (obj == null) {
            obj = new PackageInfo();
        }
        if (obj.applicationInfo == null) {
            obj.applicationInfo = new ApplicationInfo();
        }
        obj.applicationInfo.publicSourceDir = filePath;
        apkName = new File(filePath).getName();
        pkgName = obj.packageName;
        this.filePath = filePath;
        mScanResult = SCAN_APK_IS_NOT_STARTING;
    }

    public ScanItem(String pkgName, Context c) {
        // getPackageInfo has to return non-null here, since the delegated constructor reads
        // obj.packageName and obj.applicationInfo without checks.
        this(c, AppUtil.getPackageInfo(c, pkgName));
    }

    public ScanItem(Context c, PackageInfo obj) {
        apkName = AppUtil.getApkName(c, obj.packageName);
        pkgName = obj.packageName;
        mScanResult = SCAN_APK_IS_NOT_STARTING;
        filePath = obj.applicationInfo.publicSourceDir;
    }

    public ScanItem(Context c, ApplicationInfo obj) {

        apkName = AppUtil.getApkName(c, obj.packageName);
        pkgName = obj.packageName;
        mScanResult = SCAN_APK_IS_NOT_STARTING;
        filePath = obj.publicSourceDir;
    }

    /**
     * A not-started item also counts as a virus, since only the allowed code is excluded. For
     * example, result 0 with no virus name gives true, while virusName "unzip erro" gives false
     * whatever the code.
     */
    public boolean isVirus() {
        return (mScanResult != SCAN_APK_IS_ALLOWED && !isBroken() && !"unzip erro".equals(virusName));
    }
    /**
     * Broken means the unzip error marker on a path outside the locations listed in isSystemApp.
     */
    public boolean isBroken() {
        return (!isSystemApp() && ("unzip erro".equals(virusName)));
    }

    /**
     * True once the file at filePath no longer exists.
     */
    public boolean hasClear(Context c) {
        return !FileUtil.exists(filePath);
    }
    

    @Override
    public String getTableName() {
        return "ScanVirusLog";
    }
    /**
     * Fields left out here, such as fileMd5 and mScanResult, are not stored in the log table.
     */
    @Override
    public Object[] getFieldColumnClassMap() {
        // Triples of field name, column name and column class (left unset)
        return new Object[]{"id", "_id", null,
                "logId", "logId", null,
                "apkName", "apkName", null,
                "pkgName", "pkgName", null,
                "filePath", "filePath", null,
                "virusName", "virusName", null,
                "scanTime", "scanTime", null,
                "handState", "handState", null};
    }


    /**
     * 是否系统应用
     */
    public boolean isSystemApp(){
        // Also true for /data/app, so user-installed apps count as system here; a null filePath
        // throws.
        return filePath.startsWith("/data/app")   //用户安装应用
                || filePath.startsWith("/system/app")        //无需安装系统应用
                || filePath.startsWith("/system/framework")  //需要安装的系统应用
                || filePath.startsWith("/mnt/asec");         //手机安装到sd卡的应用
    }
}
