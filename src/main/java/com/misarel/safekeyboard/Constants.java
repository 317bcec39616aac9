package com.misarel.safekeyboard;

public class Constants {
	/**
	 * The package whose resources hold the keyboard's layouts.
	 */
	public static final String MOTHER_PKGNAME = "com.misarel.av";
}
