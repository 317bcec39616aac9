/*
 * Guard helpers that turn a failed precondition into an unchecked exception.
 */
package com.misarel.av.util;

public class Checks {

	public static void checkNull(Object o, String name) {
		if (o == null) {
			// The message is built from name, so checkNull(x, "path") throws "path can't be null".
			throw new NullPointerException(name + " can't be null");
		}
	}

	/**
	 * Throws when the flag is true.
	 */
	public static void check(boolean erro, String message) {
		if (erro) {
			throw new RuntimeException(message);
		}
	}
}
