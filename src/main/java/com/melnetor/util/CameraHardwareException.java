/*
 * A checked exception that wraps the Throwable that caused it.
 */
package com.melnetor.util;

public class CameraHardwareException extends Exception {

	public CameraHardwareException(Throwable cause) {
		super(cause);
	}
}
