/*
 * Plain holder for one running app that the signature scan flagged.
 */
package com.misarel.secsdk.api;

public class VirusItem {
	/**
	 * 应用包名
	 */
	public String pkgName;
	/**
	 * 应用名
	 */
	public String apkName;
	/**
	 * 应用路径
	 */
	public String filePath;
	/**
	 * 病毒名
	 */
	public String virusName;
}
