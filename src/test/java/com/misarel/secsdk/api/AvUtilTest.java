/*
 * Installs fake apps through CallerApps and checks AvUtil against the bundled database:
 * scanRunningApps reports only apps that are running, not system apps, and infected, and
 * scanReceivers lists only non-system apps with an SMS receiver.
 */
package com.misarel.secsdk.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.misarel.av.util.FileUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AvUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Context ctx;

	@Before
	public void bundledDatabase() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// Force-copying gives every test the same database that names the infected dex.
		FileUtil.copyAssets2DataDir(ctx, "main.svd", "files/main.svd", true);
	}

	@Test
	public void reportsOnlyInfectedRunningUserApps() throws Exception {
		File bad = CallerApps.writeApk(tmp.newFile("bad.apk"), CallerApps.INFECTED_DEX, false);
		File clean = CallerApps.writeApk(tmp.newFile("clean.apk"), CallerApps.CLEAN_DEX, false);
		CallerApps.install(ctx, "com.example.bad", "Bad Game", bad, false, false);
		CallerApps.install(ctx, "com.example.clean", "Clean", clean, false, false);
		// Idle is infected but never run, so it must not be reported.
		CallerApps.install(ctx, "com.example.idle", "Idle", bad, false, false);
		// System is infected and runs, but as a system app it is left out.
		CallerApps.install(ctx, "com.example.system", "System", bad, true, false);
		CallerApps.run(ctx, "com.example.bad", "com.example.clean", "com.example.system",
				ctx.getPackageName());

		List<VirusItem> found = AvUtil.scanRunningApps(ctx);
		assertEquals(1, found.size());
		VirusItem virus = found.get(0);
		assertEquals("com.example.bad", virus.pkgName);
		assertEquals("Bad Game", virus.apkName);
		// filePath is the archive path given to install as publicSourceDir.
		assertEquals(bad.getPath(), virus.filePath);
		assertEquals("Troj/Geinimi-A", virus.virusName);
	}

	@Test
	public void listsSmsReceiversOfUserApps() throws Exception {
		File apk = CallerApps.writeApk(tmp.newFile("a.apk"), CallerApps.CLEAN_DEX, false);
		CallerApps.install(ctx, "com.example.sms1", "Sms One", apk, false, true);
		CallerApps.install(ctx, "com.example.sms2", "Sms Two", apk, false, true);
		CallerApps.install(ctx, "com.example.quiet", "Quiet", apk, false, false);
		// The system app's SMS receiver is left out, and Quiet has none, so only two items remain.
		CallerApps.install(ctx, "com.example.systemsms", "System Sms", apk, true, true);

		List<ReceiverItem> items = AvUtil.scanReceivers(ctx);
		assertEquals(2, items.size());
		Set<String> names = new HashSet<>();
		for (ReceiverItem item : items) {
			names.add(item.pkgName + "|" + item.apkName + "|" + item.filePath);
		}
		Set<String> expected = new HashSet<>();
		expected.add("com.example.sms1|Sms One|" + apk.getPath());
		expected.add("com.example.sms2|Sms Two|" + apk.getPath());
		assertEquals(expected, names);
	}
}
