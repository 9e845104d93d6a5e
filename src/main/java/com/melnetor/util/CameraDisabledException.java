/*
 * A checked exception that carries no message or cause.
 */
package com.melnetor.util;

public class CameraDisabledException extends Exception {
}
