/*
 * Returns the path of the device's primary external storage directory.
 */
package com.misarel.av.util;

import android.os.Environment;

public class Utility {

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
