/*
 * Contract for a scan engine that reports progress through a run, exposes its scanners, runs or
 * cancels a full scan, refreshes its virus file and scans a single item, returning an int result.
 */
package com.misarel.av.engine;

import android.content.Context;

public interface IScanEngine {
    
    public int getTotalScanNumber(Context context);
    public int getCurrentScanIndex(Context context);
    public ScanItem getCurrentScanItem(Context context);
    
    public IScanner[] getScanners();
    /**
     * 执行扫描
     */
    public void executeScan(Context context);
    
    /**
     * 取消扫描
     */
    public void cancelScan(Context context);
    /**
     * 更新病毒库文件
     */
    public int updateVirusFile(Context context);
    
    /**
     * 执行扫描
     */
    public int executeScan(Context context, ScanItem scanItem);
}
