/*
 * Checks the local deployment page from RootExtension: its option order and initial values, and
 * how the port and timeout options validate. It also checks the visibility expression, which shows
 * the page only when local.deployment is "true".
 */
package com.bravetor.tool.kernel.localdeploy.socket.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fenreren.bravetor.workbench.PageOptions;
import com.fenreren.bravetor.workbench.extension.Page;
import com.fenreren.bravetor.workbench.std.launch.ext.Option;
import com.fenreren.bravetor.workbench.std.launch.ext.expr.Expression;

class RootPageTest {

	@Test
	void extensionGivesTheLocalDeploymentPage() {
		Page page = new RootExtension().getPages()[0];
		assertEquals("Local deployment", page.getName());
		Map<String, Option> options = PageOptions.of(page);
		assertEquals(List.of("board.server.host", "board.server.port", "board.timeout", "use.storage"),
				List.copyOf(options.keySet()));
		assertEquals("localhost", options.get("board.server.host").getInitialValue());
		assertEquals("true", options.get("use.storage").getInitialValue());
		Option port = options.get("board.server.port");
		// The initial port value must pass its own validation, which returns null on success.
		assertNull(port.validate(port.getInitialValue()));
		// "40a0" fails because of the letter, and the message quotes the input.
		assertEquals("Port: \"40a0\" is not an unsigned integer", port.validate("40a0"));
		// An empty timeout is rejected with some message.
		assertNotNull(options.get("board.timeout").validate(""));
	}

	@Test
	void visibleOnlyWhenTheScriptAsksForLocalDeployment() {
		Expression visibility = new RootPage().getVisibility();
		assertEquals(Boolean.TRUE, visibility.evaluate(Map.of("local.deployment", "true")));
		assertEquals(Boolean.FALSE, visibility.evaluate(Map.of("local.deployment", "false")));
		// A missing key counts as false, not as an error.
		assertEquals(Boolean.FALSE, visibility.evaluate(Map.of()));
	}
}
