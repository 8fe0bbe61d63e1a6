/*
 * Checks that initializing and starting SystemMicroUIImpl yields a display and appends four event
 * generators to the system pool in a fixed order, each bound to the display's event handler.
 */
package ej.microui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.fenreren.microbsp.microui.geg.SystemButtons;
import com.fenreren.microbsp.microui.geg.SystemCommand;
import com.fenreren.microbsp.microui.geg.TouchScreenPointer;

import ej.microui.display.Display;
import ej.microui.event.EventGenerator;

class SystemMicroUIImplTest {

	@Test
	void initCreatesDisplayAndPoolsGeneratorsOnItsHandler() {
		// The system pool is global and may already hold generators, so its length is taken before
		// init and only the entries past it are checked.
		int before = EventGenerator.getSystemPool().length;
		SystemMicroUIImpl systemMicroUI = new SystemMicroUIImpl();
		systemMicroUI.init();
		systemMicroUI.systemStart();
		Display display = Display.getDisplay();
		assertEquals(5, display.getPriority());
		EventGenerator[] pool = EventGenerator.getSystemPool();
		// Entries from the saved length to the end are the ones init and systemStart appended, in
		// the order they were pooled.
		EventGenerator[] added = Arrays.copyOfRange(pool, before, pool.length);
		assertEquals(4, added.length);
		assertEquals("ej.wadapps.platform.EventGenerator", added[0].getClass().getName());
		assertEquals(SystemCommand.class, added[1].getClass());
		assertEquals(SystemButtons.class, added[2].getClass());
		assertEquals(TouchScreenPointer.class, added[3].getClass());
		for (EventGenerator generator : added) {
			// The handler must be the same instance as the display's, not just an equal one.
			assertSame(display.getEventHandler(), generator.getEventHandler());
		}
	}
}
