/*
 * Finds a method by its exact signature up a class chain, returning null where reflection would
 * throw.
 */
package org.synebex;

import java.lang.reflect.Method;

public class ReflectionHelper {
	/**
	 * The method of exactly this name and these parameter types, declared by the target's class or
	 * one of its superclasses, or null when there is none.
	 */
	public static Method findMethod(Object target, String name, Class<?>[] parameterTypes) {
		// The nearest declaration wins. getDeclaredMethod also finds private methods, which need
		// setAccessible before invoke.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(name, parameterTypes);
			} catch (NoSuchMethodException e) {
				// look further up
			}
		}
		return null;
	}
}
