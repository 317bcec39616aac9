package com.misarel.av.engine.log;

import java.lang.reflect.Array;

public class ArrayUtils {

	/**
	 * @return the index of the first element equal to o, or -1
	 */
	public static int indexOfArray(Object[] array, Object o) {
		for (int i = 0; i < array.length; i++) {
			if (o == null ? array[i] == null : o.equals(array[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return a new array of the given component type, so it can be cast to T[]
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] newArrayByClass(Class<T> clz, int length) {
		return (T[]) Array.newInstance(clz, length);
	}
}
