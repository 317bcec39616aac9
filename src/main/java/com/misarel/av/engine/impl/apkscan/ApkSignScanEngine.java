/*
 * Scans every file ending in .apk under the external storage path, wrapping each one as a ScanItem
 * and running it through the scanner chain. executeScan(Context) drives the run and stores
 * progress in fields. Other callers read that progress through getTotalScanNumber,
 * getCurrentScanIndex, getCurrentScanItem and isScanning. cancelScan sets a flag that the loop
 * checks before each file. The engine is a lazily created singleton that keeps the Context from
 * its first creation.
 */
package com.misarel.av.engine.impl.apkscan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;

import com.misarel.av.engine.IScanEngine;
import com.misarel.av.engine.IScanner;
import com.misarel.av.engine.ScanItem;
import com.misarel.av.util.AppUtil;
import com.misarel.av.util.Utility;
import com.dalrotia.secdroid.engine.impl.apkscan.DexScanner;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SD卡APK包扫描引擎类,用于对于SD卡上apk包进行病毒扫描
 */
public class ApkSignScanEngine implements IScanEngine {

	/**
	 * Created on the first getInstance call. Later calls return it unchanged, so the Context
	 * passed then is ignored.
	 */
	private static ApkSignScanEngine mEngine = null;
	/**
	 * The scanner chain. executeScan(Context, ScanItem) walks it in array order and stops at the
	 * first scanner that reports 1.
	 */
	private IScanner[] mScanners;
	private List<ScanItem> mScanItemList;

	/**
	 * Progress counters are written only by executeScan(Context). The index is zero-based: while
	 * the third of five files is scanned, the total is 5 and the index is 2.
	 */
	private int mTotalApkCount = 0;
	private int mCurrentApkIdx = 0;

	/**
	 * Set by cancelScan. It is read only between files, so the file being scanned at that moment
	 * still finishes.
	 */
	private boolean isCancelled = false;
	private ScanItem mCurrentScanItem = null;

	boolean isIniting = false;
	Context context;

	private ApkSignScanEngine(Context c) {
		mScanItemList = new ArrayList<ScanItem>();
		context = c;
		mScanners = new IScanner[] { new DexScanner(context) };
	}

	int mode = -1;
	private boolean isScanning = false;

	public void setMode(int mode_) {

		mode = mode_;
	}

	public static ApkSignScanEngine getInstance(Context context) {
		if (mEngine == null) {
			mEngine = new ApkSignScanEngine(context);
		}
		return mEngine;
	}

	public static final int MODE_SCAN_SDCARD = 0x0b;
	public static final int MODE_SCAN_SYSTEM = 0x0c;
	public static final int MODE_SCAN_DIR = 0x0d;

	public static final int MSG_BEFOR_SCAN = 0;
	public static final int MSG_AFTER_SCAN = 1;
	public static final int MSG_SCAN_OVER = 2;

	/**
	 * Packs name, path and state into a MSG_AFTER_SCAN Message. A null name or path, or a state of
	 * -1, throws NullPointerException instead.
	 */
	private void afterScan(String name, String filePath, int state) {
		if (name != null && filePath != null && state != -1) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("name", name);
			data.putString("filePath", filePath);
			data.putInt("state", state);
			msg.setData(data);
			msg.what = MSG_AFTER_SCAN;
		} else {
			throw new NullPointerException();
		}

	}

	private void afterScan(ScanItem item) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("name", item.getApkName());
		msg.setData(data);
		msg.what = MSG_AFTER_SCAN;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.misarel.av.engine.IScanEngine#updateVirusFile(android.content.Context
	 * )
	 */
	@Override
	public int updateVirusFile(Context context) {
		// Stops at the first scanner whose update returns -1 and returns -1, so later scanners are
		// not updated. Otherwise it returns 1, which includes the case of an empty chain.
		for (int i = 0; i < mScanners.length; i++) {
			IScanner scanner = mScanners[i];
			int state = scanner.update(context);
			if (state == -1) {
				return -1;
			}
		}
		return 1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.misarel.av.engine.IScanEngine#cancelScan(android.content.Context)
	 */
	@Override
	public void cancelScan(Context context) {
		isCancelled = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.misarel.av.engine.IScanEngine#executeScan(android.content.Context,
	 * com.misarel.av.engine.ScanItem)
	 */
	@Override
	public int executeScan(Context context, ScanItem apkItem) {

		// Returns 1 as soon as any scanner returns 1, skipping the rest. It returns 0 when none
		// does or when the chain is empty.
		for (int j = 0; j < mScanners.length; ++j) {
			int ret = mScanners[j].scan(context, apkItem);
			if (ret == 1) {
				return 1;
			}
		}
		return 0;
	}

	@Override
	public void executeScan(Context context) {
		// Clears a cancel left over from an earlier run and empties the result list, so the list
		// holds only this run's items.
		isCancelled = false;
		mScanItemList.clear();
		ArrayList<File> all = getAllApkFile(context);
		mTotalApkCount = all.size();
		mCurrentApkIdx = 0;
		isScanning = true;
		// The cancel flag is tested before each file. A cancel stops the walk with mScanItemList
		// holding only the files already scanned.
		for (int i = 0; i < mTotalApkCount && !isCancelled; i++) {
			mCurrentApkIdx = i;
			mCurrentScanItem = new ScanItem(context, all.get(i).getPath());
			executeScan(context, mCurrentScanItem);
			afterScan(mCurrentScanItem);
			mScanItemList.add(mCurrentScanItem);
		}
		isScanning = false;
	}

	public boolean isIniting() {
		return isIniting;
	}

	public boolean isScanning() {
		return isScanning;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.misarel.av.engine.IScanEngine#getScanners()
	 */
	@Override
	public IScanner[] getScanners() {
		return mScanners;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.misarel.av.engine.IScanEngine#getTotalScanNumber(android.content.
	 * Context)
	 */
	@Override
	public int getTotalScanNumber(Context context) {
		return mTotalApkCount;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.misarel.av.engine.IScanEngine#getCurrentScanIndex(android.content.
	 * Context)
	 */
	@Override
	public int getCurrentScanIndex(Context context) {
		return mCurrentApkIdx;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.misarel.av.engine.IScanEngine#getCurrentScanItem(android.content.
	 * Context)
	 */
	@Override
	public ScanItem getCurrentScanItem(Context context) {
		return mCurrentScanItem;
	}

	/**
	 * Builds a PackageInfo for each APK found on storage. Its applicationInfo is overwritten so
	 * that dataDir holds the bare file name and publicSourceDir holds the full path.
	 */
	private List<PackageInfo> getScanAppList(Context context) {
		List<PackageInfo> list = new ArrayList<PackageInfo>();
		ArrayList<File> all = getAllApkFile(context);
		int len = all.size();
		for (int i = 0; i < len; i++) {
			String fpath = all.get(i).getPath();
			PackageInfo pkgInfo = AppUtil.getPackageInfoOfApkFile(context,
					fpath);
			pkgInfo.applicationInfo.dataDir = all.get(i).getName();
			pkgInfo.applicationInfo.publicSourceDir = all.get(i).getPath();
			list.add(pkgInfo);
		}
		return list;
	}

	/**
	 * 遍历外部存储目录，找出其中所有的apk文件
	 */
	private ArrayList<File> getAllApkFile(Context context) {

		ArrayList<File> result = new ArrayList<File>();
		String path = Utility.getExternalStoragePath();
		File f = new File(path);
		ArrayList<File> dir = new ArrayList<File>();
		dir.add(f);

		FileFilter dirFilter = new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		};
		FileFilter apkFilter = new FileFilter() {

			@Override
			public boolean accept(File pathname) {

				return pathname.getPath().toLowerCase().endsWith(".apk");
			}
		};

		// Walks the tree iteratively, using dir as a stack (last in, first out), so the search is
		// depth-first without recursion. listFiles returns null for unreadable directories, hence
		// the null checks. The filter compares in lower case, so "Game.APK" matches.
		while (dir.size() != 0) {

			File file = dir.remove(dir.size() - 1);
			File[] dirs = file.listFiles(dirFilter);
			if (dirs != null) {
				Collections.addAll(dir, dirs);
			}
			File[] apks = file.listFiles(apkFilter);
			if (apks != null) {
				Collections.addAll(result, apks);
			}

		}

		return result;
	}

}
