/*
 * Holds fixed server endpoints for the virus data file, the app and virus-database version files
 * and cloud scanning, plus the file name of the virus-description database.
 */
package com.misarel.av.util;

/**
 * URL manager
 */
public class Commons {
	public static final String URL_VIRUS_DATA = "http://mob.vendor.example:8086/av/main.svd";
	public static final String URL_APK_VERSION = "http://mob.vendor.example:8086/av/version.txt";
	public static final String URL_VIRUS_VERSION = "http://mob.vendor.example:8086/av/virus_version.txt";
	public static final String URL_CLOUD_SCAN = "http://cloud.vendor.example:8086/cloudsafe";
	public static final String VirusDesDbName = "virusInfo.s3db";

}
