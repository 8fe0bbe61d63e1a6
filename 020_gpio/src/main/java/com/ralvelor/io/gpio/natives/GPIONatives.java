/*
 * Declares the native entry points, each taking a pin number and returning an int status.
 */
package com.ralvelor.io.gpio.natives;

public class GPIONatives {
	
	public static native int nativeInitGPIOPin(int pin, int direction, int pullConfig);
	public static native int nativeReadGPIOPin(int pin);
	public static native int nativeWriteGPIOPin(int pin, int level);
	public static native int nativeToggleGPIOPin(int pin);
}
