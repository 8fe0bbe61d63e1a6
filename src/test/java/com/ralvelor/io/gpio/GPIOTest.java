/*
 * Tests GPIO against a mock whose available pins are set once by a system property before all
 * tests. The property allows pins 2 to 4 and pin 7, so pin 5 fails as a pin error.
 */
package com.ralvelor.io.gpio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ralvelor.io.gpio.natives.GPIONatives;

class GPIOTest {

	@BeforeAll
	static void availablePins() {
		System.setProperty("com.ralvelor.mock.properties.gpio.availablePins", "2,4;7,7");
	}

	@Test
	void writesReadsAndTogglesAPinOnTheMock() {
		GPIO in = new GPIO(7, GPIO.GPIO_DIGITAL_INPUT, GPIO.GPIO_PULL_UP);
		// An input with pull-up reads 1, and an output with pull-down starts at 0.
		assertEquals(1, in.readPin());
		GPIO out = new GPIO(2, GPIO.GPIO_DIGITAL_OUTPUT, GPIO.GPIO_PULL_DOWN);
		assertEquals(0, out.readPin());
		// writePin returns the level it wrote.
		assertEquals(1, out.writePin(1));
		assertEquals(1, out.readPin());
		out.togglePin();
		assertEquals(0, out.readPin());
	}

	@Test
	void statusMinusTwoAndMinusOneThrow() {
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> new GPIO(5, GPIO.GPIO_DIGITAL_OUTPUT, GPIO.GPIO_NO_PULL));
		assertEquals("GPIO Pin Error", e.getMessage());

		GPIO gpio = new GPIO(4, GPIO.GPIO_DIGITAL_INPUT, GPIO.GPIO_NO_PULL);
		// the mock keeps whatever level the native side reports for the pin
		GPIONatives.nativeWriteGPIOPin(4, -1);
		e = assertThrows(IllegalArgumentException.class, gpio::readPin);
		assertEquals("GPIO Port Error", e.getMessage());
	}

	@Test
	void argumentsOutsideTheirRangesAreRejected() {
		// A negative pin, mode 2 and pull 3 are each rejected.
		assertThrows(IllegalArgumentException.class, () -> new GPIO(-1, GPIO.GPIO_DIGITAL_INPUT, GPIO.GPIO_NO_PULL));
		assertThrows(IllegalArgumentException.class, () -> new GPIO(3, 2, GPIO.GPIO_NO_PULL));
		assertThrows(IllegalArgumentException.class, () -> new GPIO(3, GPIO.GPIO_DIGITAL_INPUT, 3));
		GPIO gpio = new GPIO(3, GPIO.GPIO_DIGITAL_OUTPUT, GPIO.GPIO_NO_PULL);
		// Level 2 is rejected, and the pin still reads 0 afterwards.
		assertThrows(IllegalArgumentException.class, () -> gpio.writePin(2));
		assertEquals(0, gpio.readPin());
	}
}
