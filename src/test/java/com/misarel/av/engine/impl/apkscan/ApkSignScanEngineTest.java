/*
 * Exercises ApkSignScanEngine against the bundled main.svd, which each test first force-copies
 * into the app's files folder: a scan of an infected, a clean and an unreadable archive, a full
 * walk of external storage with cancellation, the install-folder rule for the broken marker, and
 * the first-start copy and version read in DexScanner. The walk test swaps slot 0 of the engine's
 * scanner array for a recording wrapper and restores it in finally.
 */
package com.misarel.av.engine.impl.apkscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.dalrotia.secdroid.engine.impl.apkscan.DexScanner;
import com.misarel.av.engine.IScanner;
import com.misarel.av.engine.ScanItem;
import com.misarel.av.util.FileUtil;
import com.misarel.av.util.MD5;
import com.misarel.secsdk.api.CallerApps;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApkSignScanEngineTest {

	static final String SVD = "/data/data/com.misarel.av/files/main.svd";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Context ctx;

	@Before
	public void bundledDatabase() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// The trailing true overwrites a copy already there, so a database edited by another test
		// is replaced.
		FileUtil.copyAssets2DataDir(ctx, "main.svd", "files/main.svd", true);
	}

	@Test
	public void scansOneApk() throws Exception {
		ApkSignScanEngine engine = ApkSignScanEngine.getInstance(ctx);
		// The infected archive is deflated and the clean one stored, so both zip entry methods are
		// read.
		ScanItem infected = new ScanItem(ctx, CallerApps.writeApk(tmp.newFile("bad.apk"),
				CallerApps.INFECTED_DEX, false).getPath());
		assertEquals(1, engine.executeScan(ctx, infected));
		assertEquals(ScanItem.SCAN_APK_IS_VIRUS, infected.getmScanResult());
		assertEquals("Troj/Geinimi-A", infected.getVirusName());
		assertTrue(infected.isVirus());

		ScanItem clean = new ScanItem(ctx, CallerApps.writeApk(tmp.newFile("clean.apk"),
				CallerApps.CLEAN_DEX, true).getPath());
		assertEquals(0, engine.executeScan(ctx, clean));
		assertEquals(ScanItem.SCAN_APK_IS_ALLOWED, clean.getmScanResult());
		assertFalse(clean.isVirus());

		File junk = tmp.newFile("junk.apk");
		FileUtil.writeText2File("not an archive", junk.getPath(), null);
		ScanItem broken = new ScanItem(ctx, junk.getPath());
		engine.executeScan(ctx, broken);
		// A file that isn't a zip archive gets the marker "unzip erro" and counts as broken, not
		// as a virus.
		assertEquals("unzip erro", broken.getVirusName());
		assertTrue(broken.isBroken());
		assertFalse(broken.isVirus());
		// hasClear turns true only once the broken file is gone from disk.
		assertFalse(broken.hasClear(ctx));
		junk.delete();
		assertTrue(broken.hasClear(ctx));
	}

	@Test
	public void scansExternalStorageAndStopsWhenCancelled() throws Exception {
		File ext = Environment.getExternalStorageDirectory();
		CallerApps.writeApk(new File(ext, "a/b/bad.apk"), CallerApps.INFECTED_DEX, false);
		CallerApps.writeApk(new File(ext, "c/CLEAN.APK"), CallerApps.CLEAN_DEX, false);
		FileUtil.writeText2File("not an archive", new File(ext, "junk.apk").getPath(), null);
		FileUtil.writeText2File("text", new File(ext, "c/notes.txt").getPath(), null);

		final ApkSignScanEngine engine = ApkSignScanEngine.getInstance(ctx);
		// getScanners hands back the engine's own array, so writing slot 0 replaces the scanner it
		// calls; dex keeps the real one for delegating and restoring.
		final IScanner dex = engine.getScanners()[0];
		final List<ScanItem> scanned = new ArrayList<>();
		final boolean[] cancel = { false };
		engine.getScanners()[0] = new IScanner() {
			public int scan(Context context, ScanItem item) {
				assertTrue(engine.isScanning());
				scanned.add(item);
				if (cancel[0]) {
					// Cancelling from inside a scan call stops the walk after the current item.
					engine.cancelScan(context);
				}
				return dex.scan(context, item);
			}

			public int update(Context context) {
				return dex.update(context);
			}
		};
		try {
			engine.executeScan(ctx);
			assertFalse(engine.isScanning());
			// Three archives count, CLEAN.APK included despite its upper-case extension, while
			// notes.txt is skipped; the index is zero-based, so the last of three is 2.
			assertEquals(3, engine.getTotalScanNumber(ctx));
			assertEquals(2, engine.getCurrentScanIndex(ctx));
			assertEquals(scanned.get(2), engine.getCurrentScanItem(ctx));
			Map<String, String> results = new HashMap<>();
			for (ScanItem item : scanned) {
				results.put(item.getApkName(), item.getmScanResult() + " " + item.getVirusName());
			}
			assertEquals("1 Troj/Geinimi-A", results.get("bad.apk"));
			// The clean archive gets result 2 and no virus name, the infected and the unreadable
			// ones result 1.
			assertEquals("2 null", results.get("CLEAN.APK"));
			assertEquals("1 unzip erro", results.get("junk.apk"));

			scanned.clear();
			cancel[0] = true;
			engine.executeScan(ctx);
			// With cancel set only the first item reaches the scanner, and the index stays 0.
			assertEquals(1, scanned.size());
			assertEquals(0, engine.getCurrentScanIndex(ctx));
			assertFalse(engine.isScanning());

			scanned.clear();
			cancel[0] = false;
			// A run after a cancelled one walks all three items again.
			engine.executeScan(ctx);
			assertEquals(3, scanned.size());
		} finally {
			// Puts the real scanner back so later tests share an unaltered engine.
			engine.getScanners()[0] = dex;
		}
	}

	@Test
	public void brokenMarkerInInstallFoldersIsNotBroken() {
		ScanItem item = new ScanItem();
		item.setFilePath("/system/app/Phone.apk");
		item.setVirusName("unzip erro");
		// A path under /system/app makes the item a system app, and there the marker makes it
		// neither broken nor a virus.
		assertTrue(item.isSystemApp());
		assertFalse(item.isBroken());
		assertFalse(item.isVirus());
	}

	@Test
	public void firstStartCopiesTheBundledDatabaseOnce() throws Exception {
		// Deleting the database makes the DexScanner constructor copy the asset; equal MD5s show
		// the copy matches byte for byte, and its first line is the version.
		new File(SVD).delete();
		DexScanner scanner = new DexScanner(ctx);
		assertEquals(MD5.getMD5(ctx.getAssets().open("main.svd")), MD5.getFileMD5(new File(SVD)));
		String bundled = FileUtil.readEntirely(ctx.getAssets().open("main.svd")).split("\n")[0];
		assertEquals(bundled, scanner.getMSvdVersion());

		try {
			FileUtil.writeText2File("9.9\nTroj/Own\tLown/\n", SVD, null);
			assertEquals("9.9", new DexScanner(ctx).getMSvdVersion());
			assertEquals(1, ApkSignScanEngine.getInstance(ctx).updateVirusFile(ctx));
		} finally {
			// Removes the hand-written database even when an assertion fails.
			new File(SVD).delete();
		}
	}
}
