package com.misarel.av.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtil {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * @return the installed package, or null when it isn't installed
	 */
	public static PackageInfo getPackageInfo(Context context, String pkgName) {
		try {
			return context.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * @return the archive's package info, or null when it can't be parsed
	 */
	public static PackageInfo getPackageInfoOfApkFile(Context context, String path) {
		try {
			return context.getPackageManager().getPackageArchiveInfo(path, 0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the installed app's label, or the package name when it isn't installed
	 */
	public static String getApkName(Context context, String pkgName) {
		PackageManager pm = context.getPackageManager();
		try {
			return pm.getApplicationLabel(pm.getApplicationInfo(pkgName, 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return pkgName;
		}
	}
}
