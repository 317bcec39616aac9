/*
 * Plain holder for one app found registering for SMS-received broadcasts.
 */
package com.misarel.secsdk.api;

public class ReceiverItem {
	public String pkgName;
	public String apkName;
	public String filePath;
}
