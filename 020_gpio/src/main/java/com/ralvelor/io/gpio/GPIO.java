/*
 * Wraps one pin behind validated construction. The pin, direction and pull setting are
 * range-checked, then the pin is set up through the native init call. Each later read, write or
 * toggle passes the pin number to a native call, and its status goes through checkStatus, which
 * turns -1 and -2 into exceptions.
 */
package com.ralvelor.io.gpio;

import com.ralvelor.io.gpio.natives.GPIONatives;

public class GPIO {

	private final int direction;
	private final int pin;
	private final int pullConfig;

	public static final int GPIO_DIGITAL_INPUT = 0;
	public static final int GPIO_DIGITAL_OUTPUT = 1;

	public static final int GPIO_NO_PULL = 0;
	public static final int GPIO_PULL_UP = 1;
	public static final int GPIO_PULL_DOWN = 2;
	
	/**
	 * These are the native status codes for errors. checkStatus throws on them and lets any other
	 * value through unchanged.
	 */
	private static final int kPortError = -1;
	private static final int kPinError = -2;

	/**
	 * Class constructor
	 * @param pin : pin number as configured in gpio.properties file; -1 means the pin is not valid
	 * @param direction : should be GPIO.GPIO_DIGITAL_INPUT or GPIO.GPIO_DIGITAL_OUTPUT
	 * @param pullConfig : should be GPIO.GPIO_NO_PULL, GPIO.GPIO_PULL_UP or GPIO.GPIO_PULL_DOWN
	 */
	public GPIO(int pin, int direction, int pullConfig) {
		
		if(pin == -1)
			throw new IllegalArgumentException("This pin number is not valid ! Please check your pin has been configured correctly inside gpio.properties file");

		// The range check works because the two direction constants are 0 and 1, so a value such
		// as 2 is rejected.
		if(!(direction >= GPIO_DIGITAL_INPUT && direction <= GPIO_DIGITAL_OUTPUT))
			throw new IllegalArgumentException("Direction should be GPIO_DIGITAL_INPUT or GPIO_DIGITAL_OUTPUT");
		if(!(pullConfig >= GPIO_NO_PULL && pullConfig <= GPIO_PULL_DOWN))
			throw new IllegalArgumentException("pullConfig should be GPIO_NO_PULL, GPIO_PULL_UP or GPIO_PULL_DOWN");

		this.pin = pin;
		this.direction = direction;
		this.pullConfig = pullConfig;

		int status = GPIONatives
				.nativeInitGPIOPin(this.pin, this.direction, this.pullConfig);
		
		// A failed native init throws here, so no object is returned for a pin that could not be
		// set up.
		checkStatus(status);

	}

	private static void checkStatus(int status) {
		
		if (status == kPortError)
			throw new IllegalArgumentException("GPIO Port Error");
		if (status == kPinError)
			throw new IllegalArgumentException("GPIO Pin Error");
		
	}

	public int getPin() {
		return pin;
	}

	public int getDirection() {
		return direction;
	}

	public int getPullConfig() {
		return pullConfig;
	}

	public int readPin() {
		int status = GPIONatives.nativeReadGPIOPin(this.pin);
		checkStatus(status);
		// The native status doubles as the result, so the read level is returned only when it is
		// neither -1 nor -2.
		return status; 
	}
	
	public int writePin(int level) {
		
		if(!(level >= 0 && level <= 1))
			throw new IllegalArgumentException("Level value should be 0 or 1");

		int status = GPIONatives.nativeWriteGPIOPin(this.pin, level);
		checkStatus(status);
		return status; 
	}
	
	public int togglePin() {
		int status = GPIONatives.nativeToggleGPIOPin(this.pin);
		checkStatus(status);
		return status; 
	}

}
