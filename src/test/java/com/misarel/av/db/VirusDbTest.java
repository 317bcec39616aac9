/*
 * Runs the virus and version tables on a Robolectric application: seeding defaults twice, adding
 * or rewriting rows keyed by signature, and keeping the version in one row across updates.
 */
package com.misarel.av.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VirusDbTest {

    @Test
    public void seedsDefaultsOnceAndUpsertsBySignature() {
        Context c = RuntimeEnvironment.getApplication();
        // Seeding a second time must leave the count at 2, so the second call adds no duplicates.
        DefaultVirusDb.saveDefaultVirusToDb(c);
        DefaultVirusDb.saveDefaultVirusToDb(c);
        VirusDbHandler hdl = new VirusDbHandler(c);
        assertEquals(2, hdl.getVirusCount());

        // This signature matches a seeded row, so the row is rewritten in place; the next call's
        // signature is new and adds the third row.
        hdl.UpdateVirusLog("Monkey Jump 3", "com.dseffects.MonkeyJump3",
                "FFD9512A3F22828E605C661A57B61385", "Troj/Geinimi-B");
        hdl.UpdateVirusLog("New", "com.example.bad", "0123", "Troj/New");
        assertEquals(3, hdl.getVirusCount());
        List<Virus> all = hdl.getAllVirus();
        assertEquals(3, all.size());
        // The rewritten row stays first and now carries the names and description just passed.
        Virus updated = all.get(0);
        assertEquals("Monkey Jump 3", updated.getApkName());
        assertEquals("com.dseffects.MonkeyJump3", updated.getPkgName());
        assertEquals("Troj/Geinimi-B", updated.getPkgDesc());
    }

    @Test
    public void keepsOneVersionRow() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        VersionDbHandler hdl = new VersionDbHandler(c);
        // Before any update the handler reports the default version.
        assertEquals(DefaultVirusDb.defaultVirusVersion, hdl.getVersion());
        hdl.updateVersion("1.1");
        hdl.updateVersion("1.2");
        assertEquals("1.2", hdl.getVersion());
        // Two updates still leave exactly one row in the version table.
        assertEquals(1, new AvDatabaseHelper(c).getVersionDao().countOf());
    }
}
