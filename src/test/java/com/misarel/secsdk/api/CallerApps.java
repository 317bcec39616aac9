/*
 * Test helper that builds small APK archives with a chosen classes.dex and registers apps on them
 * with the Robolectric package manager, optionally with an SMS receiver, then sets which of them
 * the activity manager reports as running. Tests call writeApk first, then install with the file
 * it returns, then run for the packages meant to appear running.
 */
package com.misarel.secsdk.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes APK archives and installs user apps on them through Robolectric's package and
 * activity managers, as a caller's device would have them.
 */
public class CallerApps {

    /**
     * The broadcast action that install's receiver filter matches.
     */
    public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    /** The classes.dex of an app of the family that the bundled database names Troj/Geinimi-A. */
    public static final String INFECTED_DEX = "dex\n035\0Lcom/geinimi/AdService;";

    /**
     * Has the same opening bytes as INFECTED_DEX and differs only in the class name; the tests
     * expect it to scan clean.
     */
    public static final String CLEAN_DEX = "dex\n035\0Lcom/example/clean/Main;";

    /**
     * An archive holding classes.dex, deflated or stored.
     */
    public static File writeApk(File file, String dex, boolean stored) throws IOException {
        // Making parent folders lets callers pass nested paths such as a/b/bad.apk under external
        // storage.
        file.getParentFile().mkdirs();
        byte[] bytes = dex.getBytes("utf8");
        // try-with-resources closes the stream, which writes the archive's central directory.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // A small manifest entry is written first, so the archive holds one besides
            // classes.dex.
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[] { 3, 0, 8, 0 });
            ZipEntry entry = new ZipEntry("classes.dex");
            // A STORED entry must have its size and CRC set before putNextEntry, or
            // ZipOutputStream throws; deflated entries get these filled in as they are written.
            if (stored) {
                CRC32 crc = new CRC32();
                crc.update(bytes);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(bytes.length);
                entry.setCrc(crc.getValue());
            }
            zip.putNextEntry(entry);
            zip.write(bytes);
        }
        return file;
    }

    /**
     * Installs an app whose publicSourceDir is apk, with an SMS_RECEIVED receiver when
     * smsReceiver is set.
     */
    public static void install(Context ctx, String pkg, String label, File apk, boolean system,
            boolean smsReceiver) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        // Both source paths point at apk, which AvUtilTest reads back as each item's filePath.
        info.applicationInfo.publicSourceDir = apk.getPath();
        // FLAG_SYSTEM alone marks the app as a system app, which AvUtil's scans leave out.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(ctx.getPackageManager()).installPackage(info);
        if (smsReceiver) {
            ActivityInfo ri = new ActivityInfo();
            ri.packageName = pkg;
            ri.name = pkg + ".SmsReceiver";
            // The receiver shares the app's ApplicationInfo, so its label, flags and source path
            // are reachable from it.
            ri.applicationInfo = info.applicationInfo;
            shadowOf(ctx.getPackageManager()).addOrUpdateReceiver(ri);
            // Registering the filter for this component makes the receiver answer queries for
            // SMS_RECEIVED.
            shadowOf(ctx.getPackageManager()).addIntentFilterForReceiver(
                    new ComponentName(pkg, ri.name), new IntentFilter(SMS_RECEIVED));
        }
    }

    /**
     * Makes these packages the running processes.
     */
    public static void run(Context ctx, String... pkgs) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String pkg : pkgs) {
            // Process ids count up from 1000 in the order given (1000, 1001, ...), and each
            // process lists only its own package.
            processes.add(new ActivityManager.RunningAppProcessInfo(pkg, processes.size() + 1000,
                    new String[] { pkg }));
        }
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // The list replaces whatever processes the shadow reported before.
        shadowOf(am).setProcesses(processes);
    }
}
