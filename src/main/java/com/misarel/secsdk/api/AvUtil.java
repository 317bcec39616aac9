/*
 * Finds installed non-system apps, other than the calling app, that either have a running process
 * or register for the SMS-received broadcast. Both methods build this candidate list the same way.
 * They then compare it pairwise against the running processes or the resolved receivers, and turn
 * each match into a plain result object. Running candidates are also passed to the signature scan
 * engine, and only detections are returned.
 */
package com.misarel.secsdk.api;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import com.misarel.av.engine.ScanItem;
import com.misarel.av.engine.impl.apkscan.ApkSignScanEngine;
import com.misarel.av.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class AvUtil {
	/**
	 * 扫描正在运行的病毒列表 注：由于该方法涉及到IO操作，请放入工作线程
	 */
	public static List<VirusItem> scanRunningApps(Context ctx) {

		List<ApplicationInfo> arrayList = ctx.getPackageManager()
				.getInstalledApplications(0);
		List<ApplicationInfo> mappsList = new ArrayList<ApplicationInfo>();
		int len = arrayList.size();
		for (int i = 0; i < len; i++) {
			ApplicationInfo ainfo = arrayList.get(i);
			// Skips the calling app so it never reports itself.
			if (ainfo.packageName.equals(ctx.getPackageName())) {
				continue;
			}
			// Keeps only apps without FLAG_SYSTEM, so system apps are excluded.
			if ((ainfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				mappsList.add(ainfo);
			}
		}
		List<VirusItem> scanVirus = new ArrayList<VirusItem>();
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> apps = am
				.getRunningAppProcesses();
		for (int i = 0; i < mappsList.size(); i++) {
			for (int j = 0; j < apps.size(); j++) {
				ActivityManager.RunningAppProcessInfo app = apps.get(j);
				// The process name must equal the package name exactly, so a process named like
				// "pkg:remote" does not trigger a scan.
				if (mappsList.get(i).packageName.equals(app.processName)) {
					ScanItem sitem = new ScanItem(ctx, mappsList.get(i));
					int reInt = ApkSignScanEngine.getInstance(ctx).executeScan(
							ctx, sitem);
					// Only a return of 1 counts as a detection; any other value adds nothing to
					// the list.
					if (reInt == 1) {
						VirusItem virus = new VirusItem();
						virus.apkName = sitem.getApkName();
						virus.pkgName = sitem.getPkgName();
						virus.filePath = sitem.getFilePath();
						virus.virusName = sitem.getVirusName();
						scanVirus.add(virus);
					}
				}
			}
		}
		// Empty when no running candidate was flagged.
		return scanVirus;
	}

	/**
	 * 扫描注册了短信接收广播的非系统应用列表
	 */
	public static List<ReceiverItem> scanReceivers(Context ctx) {
		List<ApplicationInfo> arrayList = ctx.getPackageManager()
				.getInstalledApplications(0);
		List<ApplicationInfo> mappsList = new ArrayList<ApplicationInfo>();
		int len = arrayList.size();
		for (int i = 0; i < len; i++) {
			ApplicationInfo ainfo = arrayList.get(i);
			if (ainfo.packageName.equals(ctx.getPackageName())) {
				continue;
			}
			if ((ainfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				mappsList.add(ainfo);
			}
		}
		Intent in = new Intent();
		in.setAction("android.provider.Telephony.SMS_RECEIVED");
		List<ReceiverItem> receivers = new ArrayList<ReceiverItem>();
		List<ResolveInfo> appsList = ctx.getPackageManager()
				.queryBroadcastReceivers(in, 0);
		for (int i = 0; i < mappsList.size(); i++) {
			// An app with several SMS receivers is added once per matching ResolveInfo, so it can
			// appear more than once.
			for (int j = 0; j < appsList.size(); j++) {
				ResolveInfo app = appsList.get(j);
				ApplicationInfo info = app.activityInfo.applicationInfo;
				if (mappsList.get(i).packageName.equals(info.packageName)) {
					ReceiverItem receiver = new ReceiverItem();
					receiver.apkName = AppUtil.getApkName(ctx,
							info.packageName);
					receiver.pkgName = info.packageName;
					// sourceDir is the path of the application's installed APK.
					receiver.filePath = info.sourceDir;
					receivers.add(receiver);
				}
			}
		}
		return receivers;
	}
}
