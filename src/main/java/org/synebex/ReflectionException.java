/*
 * Unchecked, so callers of FieldAccessor need no checked reflection exceptions.
 */
package org.synebex;

/**
 * A failure while reaching a field or method by reflection.
 */
public class ReflectionException extends RuntimeException {
	public ReflectionException(Throwable cause) {
		super(cause);
	}
}
