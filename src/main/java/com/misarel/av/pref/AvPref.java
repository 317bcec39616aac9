/*
 * Reads and writes antivirus settings and timestamps in one private SharedPreferences file named
 * by PREF_NAMES. Static getter and setter pairs each open that file from the given Context. Every
 * setter writes one key and calls commit(), which saves synchronously before returning, so a read
 * made right after a set sees the new value. Getters supply defaults for keys that were never
 * written, such as monitoring on, timed scan off and -1 for the local scan time.
 * updateVirusVersion and setLastUpdateTime both write the same LAST_UPDATE_TIME key.
 */
package com.misarel.av.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrotia.secdroid.engine.impl.apkscan.DexScanner;

import java.util.Date;

/**
 * SharedPref access class
 */
public class AvPref {

    /**
     * Name of the preferences file that every accessor here uses; changing it leaves all values
     * saved under the old name unreachable.
     */
    public static final String PREF_NAMES = "av_pref";
    public static final String av_time_scan = "time_scan";
    public static final String AV_TIME_SCAN_SWITCH = "av_time_scan_switch";
    public static final String AV_TIME_SCAN_WAY = "av_time_scan_way";
    public static final String AV_SELECT_WEEK = "av_select_week";
    public static final String SETTING_SHARED = "setting_shared";
    /**
     * The keys from here down are not final, so assigning one elsewhere changes which stored entry
     * both its getter and its setter use.
     */
    public static String LAST_SCAN_TIME = "last_scan_time";
    /**
     * Values are stored under this string, not under the constant's name, so changing the string
     * loses previously saved values.
     */
    public static String MONITORING_SWITCH = "guardian_switch";
    public static String LAST_UPDATE_TIME = "last_update_time";
    public static String VIRUS_DB_VER = "virus_db_ver";
    public static String LAST_LOCAL_SCAN_TIME = "last_local_scan_time";

    /**
     * Overwrites the stored database version; commit() blocks until the write is persisted.
     */
    public static void setVirusDbVer(Context context, String ver) {
        SharedPreferences shared = context.getSharedPreferences(PREF_NAMES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(VIRUS_DB_VER, ver);
        editor.commit();
    }

    public static String getVirusDbVer(Context context) {
        SharedPreferences avpref = context.getSharedPreferences(PREF_NAMES, Context.MODE_PRIVATE);
        // The fallback argument is evaluated before getString runs, so a DexScanner is built and
        // queried on every call, even when a version is already stored.
        return avpref.getString(VIRUS_DB_VER, new DexScanner(context).getMSvdVersion());
    }
    /**
     * Stamps LAST_UPDATE_TIME with the current wall-clock time in milliseconds since the epoch,
     * the same key that setLastUpdateTime writes with a caller-supplied value.
     */
    public static void updateVirusVersion(Context context){
        SharedPreferences shared = context.getSharedPreferences(PREF_NAMES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putLong(LAST_UPDATE_TIME, new Date().getTime());
        editor.commit();
    }
    public static int getAvSelectWeek(Context context){
        SharedPreferences avpref = context.getSharedPreferences(PREF_NAMES, Context.MODE_PRIVATE);
        // Defaults to 1 when no week has been chosen.
        return avpref.getInt(AV_SELECT_WEEK,1);
    }
    public static void setAvSelectWeek(Context context,int week){
        SharedPreferences avpref = context.getSharedPreferences(PREF_NAMES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = avpref.edit();
        editor.putInt(AV_SELECT_WEEK,week);
        editor.commit();
    }
    public static String getAvTimeScan(Context context){
        SharedPreferences avpref = context.getSharedPreferences(PREF_NAMES, Context.MODE_PRIVATE);
        // The value is stored as a String, and "-1" comes back when nothing was saved, so callers
        // must tell it apart from a real value.
        return avpref.getString(av_time_scan,"-1");
    }
    public static void setAvTimeScan(Context context,String scan_timer){
        SharedPreferences avpref = context.getSharedPreferences(PREF_NAMES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = avpref.edit();
        editor.putString(av_time_scan,scan_timer);
        editor.commit();
    }

    public static boolean getTimeScanSwitch(Context context) {
        SharedPreferences shared = context.getSharedPreferences(PREF_NAMES, Context.MODE_PRIVATE);
        // Timed scanning is off until it is enabled.
        return shared.getBoolean(AV_TIME_SCAN_SWITCH, false);
    }

    public static void setTimeScanSwitch(Context context, boolean enabled) {
        SharedPreferences shared = context.getSharedPreferences(PREF_NAMES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(AV_TIME_SCAN_SWITCH, enabled);
        editor.commit();
    }

    public static int getTimeScanWay(Context context) {
        SharedPreferences shared = context.getSharedPreferences(PREF_NAMES, Context.MODE_PRIVATE);
        // 0 when never set.
        return shared.getInt(AV_TIME_SCAN_WAY, 0);
    }

    public static void setTimeScanWay(Context context, int way) {
        SharedPreferences shared = context.getSharedPreferences(PREF_NAMES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(AV_TIME_SCAN_WAY, way);
        editor.commit();
    }

    public static boolean getMonitorSwitch(Context context) {
        SharedPreferences shared = context.getSharedPreferences(PREF_NAMES, Context.MODE_PRIVATE);
        // Monitoring defaults to on, unlike the timed-scan switch.
        return shared.getBoolean(MONITORING_SWITCH, true);
    }

    public static void setMonitorSwitch(Context context, boolean enabled) {
        SharedPreferences shared = context.getSharedPreferences(PREF_NAMES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(MONITORING_SWITCH, enabled);
        editor.commit();
    }

    public static long getLastScanTime(Context context) {
        SharedPreferences shared = context.getSharedPreferences(PREF_NAMES, Context.MODE_PRIVATE);
        // 0L means no scan has been recorded.
        return shared.getLong(LAST_SCAN_TIME, 0L);
    }

    public static void setLastScanTime(Context context, long time) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAMES, Context.MODE_PRIVATE).edit();
        editor.putLong(LAST_SCAN_TIME, time);
        editor.commit();
    }

    public static long getLastUpdateTime(Context context) {
        SharedPreferences shared = context.getSharedPreferences(PREF_NAMES, Context.MODE_PRIVATE);
        return shared.getLong(LAST_UPDATE_TIME, 0L);
    }

    public static void setLastUpdateTime(Context context, long time) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAMES, Context.MODE_PRIVATE).edit();
        editor.putLong(LAST_UPDATE_TIME, time);
        editor.commit();
    }

    public static long getLastLocalScanTime(Context context) {
        SharedPreferences shared = context.getSharedPreferences(PREF_NAMES, Context.MODE_PRIVATE);
        // Defaults to -1L rather than 0L, so a local scan that never ran is distinguishable from a
        // stored time of zero.
        return shared.getLong(LAST_LOCAL_SCAN_TIME, -1L);
    }

    public static void setLastLocalScanTime(Context context, long time) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAMES, Context.MODE_PRIVATE).edit();
        editor.putLong(LAST_LOCAL_SCAN_TIME, time);
        editor.commit();
    }
}
