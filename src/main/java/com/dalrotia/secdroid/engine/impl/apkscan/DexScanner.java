/*
 * Checks one file against a signature database through a native library. On construction it makes
 * sure the database sits in the app's files directory, copying the bundled asset when it is
 * missing. The first scan builds a native matcher handle from that file, and later scans reuse it.
 * The string the matcher returns decides the item's result code and virus name.
 */
package com.dalrotia.secdroid.engine.impl.apkscan;

import android.content.Context;
import android.util.Log;

import com.misarel.av.engine.IScanner;
import com.misarel.av.engine.ScanItem;
import com.misarel.av.util.FileUtil;
import com.misarel.av.util.VersionHelper;

import java.io.IOException;
import java.io.InputStream;

public class DexScanner implements IScanner {

    static {
        // The native methods declared below are resolved from this library, which loads once when
        // the class is initialised.
        System.loadLibrary("scan-jni");
    }

    private String svdPath = null;
    /**
     * -1 means no matcher exists yet; scan swaps in the handle from initMpse on first use.
     */
    private int mpseHandle = -1;

    public native int initMpse(String filename);

    public native String tokenMatch(int mpseIn, String inputFile);

    public native void freeMpse(int mpseIn);

    public native String getSvdVersion(String filename);

    public DexScanner(Context c) {
        this.c = c;
        svdPath = "/data/data/" + c.getPackageName() + "/files/main.svd";
        // Runs after c is assigned, because firstStartInit opens assets through that context.
        firstStartInit();
    }

    Context c;

    public String getMSvdVersion() {
        return getSvdVersion(svdPath);
    }

    // Copies the bundled virus database from assets on first start
    private void firstStartInit() {
        // The copy happens only when the file is absent, so an existing database is never
        // overwritten here.
        boolean hasSVDFile = FileUtil.exists(svdPath);
        if (!hasSVDFile) {
            try {
                Log.d("MyTag", "=== before move main.svd = ");
                // If opening or copying throws IOException, the exception is dropped and no
                // database is placed.
                InputStream ips = c.getAssets().open("main.svd");
                hasSVDFile = VersionHelper.updateVirusData(c, ips, "main.svd");
                Log.d("MyTag", "=== after move main.svd = " + hasSVDFile);
            } catch (IOException e) {
            }
        }
    }

    @Override
    public int scan(Context mctx, ScanItem item) {
        Log.d("MyTag", "=== scan = " + item.getFilePath());
        // The native matcher is loaded once and reused
        mpseHandle = mpseHandle == -1 ? initMpse(svdPath) : mpseHandle;
        String virname = tokenMatch(mpseHandle, item.getFilePath());
        Log.d("MyTag", "=== scan result = " + virname);
        // An empty string means no match, giving result code 2 and return 0; any other string is
        // the virus name, giving code 1 and return 1.
        if (virname.equals("")) {
            item.setmScanResult(2);
            return 0;
        } else {
            item.setmScanResult(1);
            item.setVirusName(virname);
            return 1;
        }
    }

    @Override
    public int update(Context context) {
        // Does nothing to the database and always reports 0.
        return 0;
    }
}
