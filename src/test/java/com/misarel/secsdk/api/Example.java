package com.misarel.secsdk.api;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The library's example: a caller app with two user apps installed and running, one of them
 * infected and one with an SMS receiver, asks AvUtil what it finds.
 * Run it with: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void main() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		File dir = new File(ctx.getCacheDir(), "example");
		File bad = CallerApps.writeApk(new File(dir, "monkeyjump.apk"), CallerApps.INFECTED_DEX, false);
		File clean = CallerApps.writeApk(new File(dir, "notes.apk"), CallerApps.CLEAN_DEX, false);
		CallerApps.install(ctx, "com.dseffects.MonkeyJump2", "Monkey Jump 2", bad, false, false);
		CallerApps.install(ctx, "com.example.notes", "Notes", clean, false, true);
		CallerApps.run(ctx, "com.dseffects.MonkeyJump2", "com.example.notes");

		for (VirusItem virus : AvUtil.scanRunningApps(ctx)) {
			System.out.println("infected: " + virus.apkName + " (" + virus.pkgName + ") "
					+ virus.filePath + ": " + virus.virusName);
		}
		for (ReceiverItem receiver : AvUtil.scanReceivers(ctx)) {
			System.out.println("SMS receiver: " + receiver.apkName + " (" + receiver.pkgName + ") "
					+ receiver.filePath);
		}
	}
}
