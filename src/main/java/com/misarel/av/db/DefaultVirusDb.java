/*
 * Seeds the virus table with a built-in list and records the default version, but only when the
 * table is empty, so later calls leave stored data alone.
 */
package com.misarel.av.db;

import android.content.Context;

public class DefaultVirusDb {
    public static Virus[] defaultViruses = {
            new Virus("Monkey Jump 2", "com.dseffects.MonkeyJump2", "FFD9512A3F22828E605C661A57B61385", "Troj/Geinimi-A"),
            new Virus("ShakeBreak", "RZStudio.game.shakebreak", "8E253F060DC3810933B38834C5BA6A7B", "")
            // 这里开始添加更多的默认病毒
    };

    public static String defaultVirusVersion = "0.0";
    
    public static void saveDefaultVirusToDb(Context c) {
        VirusDbHandler hdl = new VirusDbHandler(c);
        int count = hdl.getVirusCount();
        // getVirusCount also returns 0 on error, and seeding then updates rows that match by
        // signature rather than adding duplicates.
        if (count == 0) {
            for (Virus v : defaultViruses) {
                hdl.UpdateVirusLog(v.getApkName(), v.getPkgName(), v.getPkgSign(), v.getPkgDesc());
            }
            String version = defaultVirusVersion;
            
            VersionDbHandler versionhdl = new VersionDbHandler(c);
            versionhdl.updateVersion(version);
        }
        
    }
}
