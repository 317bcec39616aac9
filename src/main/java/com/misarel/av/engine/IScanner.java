package com.misarel.av.engine;

import android.content.Context;

/**
 * One scanner of the engine; the engine runs each in turn on an item.
 */
public interface IScanner {

    /**
     * 扫描一项
     * 
     * @return 1 when the item is infected, else 0
     */
    public int scan(Context context, ScanItem item);

    /**
     * 更新病毒库
     * 
     * @return -1 on failure
     */
    public int update(Context context);
}
