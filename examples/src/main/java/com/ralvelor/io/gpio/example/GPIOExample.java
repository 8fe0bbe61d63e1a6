package com.ralvelor.io.gpio.example;

import com.ralvelor.io.gpio.GPIO;

/**
 * Runs GPIO on the simulator mock of its natives: pins 2..4 and 7 are available (or the ranges given
 * as first argument), pin 5 is not.
 */
public class GPIOExample {

	public static void main(String[] args) {
		System.setProperty("com.ralvelor.mock.properties.gpio.availablePins", args.length > 0 ? args[0] : "2,4;7,7");

		GPIO out = new GPIO(3, GPIO.GPIO_DIGITAL_OUTPUT, GPIO.GPIO_NO_PULL);
		GPIO in = new GPIO(7, GPIO.GPIO_DIGITAL_INPUT, GPIO.GPIO_PULL_UP);

		System.out.println("pin 7 (pull-up) reads " + in.readPin());
		out.writePin(1);
		System.out.println("pin 3 after write 1 reads " + out.readPin());
		out.togglePin();
		System.out.println("pin 3 after toggle reads " + out.readPin());

		try {
			new GPIO(5, GPIO.GPIO_DIGITAL_OUTPUT, GPIO.GPIO_NO_PULL);
		} catch (IllegalArgumentException e) {
			System.out.println("pin 5: " + e.getMessage());
		}
	}
}
