/*
 * Computes MD5 digests as lowercase hex strings, either from a stream or from a file opened for
 * the purpose; read failures are printed and turned into null.
 */
package com.misarel.av.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {

	/**
	 * The hex MD5 of the stream's bytes; the stream is closed. null when it can't be read.
	 */
	public static String getMD5(InputStream ips) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Reads 1024 bytes at a time and feeds only the len bytes of each read, so a short
			// last read adds no stale bytes.
			byte[] b = new byte[1024];
			int len = -1;
			while ((len = ips.read(b)) != -1) {
				md.update(b, 0, len);
			}
			StringBuffer sb = new StringBuffer();
			for (byte d : md.digest()) {
				// %02x pads each digest byte to two hex digits, negative bytes included, so the
				// 16-byte digest always gives 32 characters.
				sb.append(String.format("%02x", d));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closing in finally releases the stream on success and on failure alike.
			try {
				ips.close();
			} catch (IOException e) {
			}
		}
	}

	public static String getFileMD5(File file) {
		try {
			// A missing file makes the constructor throw, which gives null; otherwise getMD5
			// closes the stream it is handed.
			return getMD5(new FileInputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
