package ej.microui;

import com.fenreren.microbsp.microui.geg.SystemButtons;
import com.fenreren.microbsp.microui.geg.SystemCommand;
import com.fenreren.microbsp.microui.geg.TouchScreenPointer;

import ej.microui.display.Display;
import ej.microui.display.DisplayFactory;
import ej.microui.display.GraphicsContext;
import ej.microui.event.generator.GenericEventGenerator;

/**
 * Impl of SystemMicroUI : initializes display and event generators.
 */
public class SystemMicroUIImpl extends SystemMicroUI {

	/**
	 * The display must exist before any generator is set up, because each generator's event
	 * handler comes from it.
	 */
	@Override
	public void init() {

		// create a display object and set its priority
		Display display = DisplayFactory.newDisplay();
		display.setPriority(5); 
		// init the event generators.
		// Add them to the system pool of event generators
		// and set their event handler to the display event handler
		this.genericEventGenerator = newGenericEventGenerator("ej.wadapps.platform.EventGenerator");
		this.genericEventGenerator.addToSystemPool();
		// Every generator gets the same display event handler, so generic, command, button and
		// touch events all reach one handler.
		this.genericEventGenerator.setEventHandler(display.getEventHandler());

		this.commands = new SystemCommand();
		this.commands.addToSystemPool();
		this.commands.setEventHandler(display.getEventHandler());
		
		this.buttons = new SystemButtons(0);
		this.buttons.addToSystemPool();
		this.buttons.setEventHandler(display.getEventHandler());

		// init the touch screen pointer of the display
		this.touchPointer = new TouchScreenPointer(display);
		this.touchPointer.addToSystemPool();
		this.touchPointer.setEventHandler(display.getEventHandler());
	}

	@Override
	public void systemStart() {

		// reset the graphics context of the display

		Display display = Display.getDisplay();
		GraphicsContext painter = display.getGraphicsContext();
		painter.resetContext();
	}

	/**
	 * These fields are assigned only in init, so they stay null until init has run.
	 */
	private GenericEventGenerator genericEventGenerator;
	private SystemCommand commands;
	private SystemButtons buttons;
	private TouchScreenPointer touchPointer;
}
