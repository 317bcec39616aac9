/*
 * Checks each AvPref default on a fresh application, then reads back the values its setters store.
 */
package com.misarel.av.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.misarel.av.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AvPrefTest {

    @Test
    public void defaultsThenSetValues() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        FileUtil.copyAssets2DataDir(c, "main.svd", "files/main.svd", true);
        String bundled = FileUtil.readEntirely(c.getAssets().open("main.svd")).split("\n")[0];
        // The default database version is the first line of the bundled main.svd, read from the
        // copy just made.
        assertEquals(bundled, AvPref.getVirusDbVer(c));
        assertEquals(1, AvPref.getAvSelectWeek(c));
        assertEquals("-1", AvPref.getAvTimeScan(c));
        assertFalse(AvPref.getTimeScanSwitch(c));
        assertEquals(0, AvPref.getTimeScanWay(c));
        assertTrue(AvPref.getMonitorSwitch(c));
        assertEquals(0L, AvPref.getLastScanTime(c));
        // The two scan times default differently: 0 for the last scan, -1 for the last local scan.
        assertEquals(-1L, AvPref.getLastLocalScanTime(c));

        AvPref.setVirusDbVer(c, "3.0");
        AvPref.setAvSelectWeek(c, 5);
        AvPref.setTimeScanSwitch(c, true);
        AvPref.setMonitorSwitch(c, false);
        AvPref.setLastScanTime(c, 42L);
        assertEquals("3.0", AvPref.getVirusDbVer(c));
        assertEquals(5, AvPref.getAvSelectWeek(c));
        assertTrue(AvPref.getTimeScanSwitch(c));
        assertFalse(AvPref.getMonitorSwitch(c));
        assertEquals(42L, AvPref.getLastScanTime(c));

        // Taking before ahead of the call means a stored update time of at least before shows
        // updateVirusVersion records the current time.
        long before = System.currentTimeMillis();
        AvPref.updateVirusVersion(c);
        assertTrue(AvPref.getLastUpdateTime(c) >= before);
    }
}
