package examples.microui;

import ej.microui.SystemMicroUI;
import ej.microui.display.Display;
import ej.microui.event.EventGenerator;

/**
 * Does MicroUI's part at start-up: creates the platform's SystemMicroUI implementation named by the argument, calls
 * init() and systemStart(), then prints the display's priority and the event generators in the system pool.
 */
public class MicroUIStart {

	public static void main(String[] args) throws ReflectiveOperationException {
		SystemMicroUI systemMicroUI = Class.forName(args[0]).asSubclass(SystemMicroUI.class).getConstructor()
				.newInstance();
		systemMicroUI.init();
		systemMicroUI.systemStart();

		Display display = Display.getDisplay();
		System.out.println("display priority: " + display.getPriority());
		EventGenerator[] pool = EventGenerator.getSystemPool();
		for (int i = 0; i < pool.length; i++) {
			EventGenerator generator = pool[i];
			System.out.println("pool[" + i + "]: " + generator.getClass().getName() + ", handler: "
					+ (generator.getEventHandler() == display.getEventHandler() ? "the display's event handler"
							: String.valueOf(generator.getEventHandler())));
		}
	}
}
