/*
 * The constructor walks from the target's runtime class up to Object and keeps the first declared
 * field of that name, so a subclass field hides a superclass one. An absent field throws
 * ReflectionException. Static fields work too, since Field.get and set ignore the target for them;
 * the tests reach NotificationManager's static sService this way.
 */
package org.synebex;

import java.lang.reflect.Field;

/**
 * Reads and writes a declared field of an object, found up its class chain.
 */
public class FieldAccessor<T> {
	private Object target = null;
	private Field field = null;

	public FieldAccessor(Object target, String name) {
		this.target = target;
		for (Class<?> c = target.getClass(); c != null && field == null; c = c.getSuperclass()) {
			try {
				field = c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		if (field == null) {
			throw new ReflectionException(new NoSuchFieldException(name));
		}
		field.setAccessible(true);
	}

	@SuppressWarnings("unchecked")
	public T get() {
		try {
			return (T) field.get(target);
		} catch (IllegalAccessException e) {
			throw new ReflectionException(e);
		}
	}

	public void set(T value) {
		try {
			field.set(target, value);
		} catch (IllegalAccessException e) {
			throw new ReflectionException(e);
		}
	}
}
