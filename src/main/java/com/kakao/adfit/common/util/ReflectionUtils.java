/*
 * Reflection helpers that look up a public method by name and parameter types, returning null when
 * it is absent, and invoke it.
 */
package com.kakao.adfit.common.util;

import java.lang.reflect.Method;

public final class ReflectionUtils {

	private ReflectionUtils() {
	}

	/**
	 * @return the public method, or null when the class has none of that name and parameters
	 */
	public static Method getMethod(Class<?> type, String name, Class<?>... parameterTypes) {
		try {
			// getMethod also finds inherited public methods.
			return type.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	public static Object invoke(Object target, Method method, Object... args) throws Exception {
		// An exception thrown by the method itself arrives wrapped in an
		// InvocationTargetException.
		return method.invoke(target, args);
	}
}
