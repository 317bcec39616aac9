package com.misarel.av.util;

import android.content.Context;

import java.io.File;
import java.io.InputStream;

public class VersionHelper {

	/**
	 * Writes the virus database to the app's files folder under name.
	 * 
	 * @return true when written, false when it fails
	 */
	public static boolean updateVirusData(Context c, InputStream ips, String name) {
		try {
			FileUtil.copy(ips, new File(FileUtil.getDataPath(c) + "files/" + name));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
