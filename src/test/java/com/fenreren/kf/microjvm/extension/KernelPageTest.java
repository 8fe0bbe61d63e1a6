/*
 * Checks the page that KernelExtension provides: its parent page, its four options in order with
 * their initial values, and when the metadata path option is enabled and accepted.
 */
package com.fenreren.kf.microjvm.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenreren.bravetor.workbench.PageOptions;
import com.fenreren.bravetor.workbench.extension.Page;
import com.fenreren.bravetor.workbench.std.launch.ext.Option;

class KernelPageTest {

	private static final String ENABLED = KernelPage.PROPERTY_ENABLE_FEATURE_PORTABILITY_CONTROL;
	private static final String PATH = KernelPage.PROPERTY_FEATURE_PORTABILITY_CONTROL_PATH;

	@Test
	void extensionGivesTheKernelPageUnderTheCoreEnginePage() {
		Page page = new KernelExtension().getPages()[0];
		assertEquals("Kernel", page.getName());
		assertEquals("com.fenreren.microjvm.extension.CoreEnginePage", page.getParent());
		Map<String, Option> options = PageOptions.of(page);
		assertEquals(List.of(KernelPage.PROPERTY_MAXIMUM_FEATURE_THREADS, KernelPage.PROPERTY_MAXIMUM_DYNAMIC_FEATURES,
				ENABLED, PATH), List.copyOf(options.keySet()));
		assertEquals("5", options.get(KernelPage.PROPERTY_MAXIMUM_FEATURE_THREADS).getInitialValue());
		assertEquals("16", options.get(KernelPage.PROPERTY_MAXIMUM_DYNAMIC_FEATURES).getInitialValue());
		// The page is visible when evaluated with "default" set to "true".
		assertEquals(Boolean.TRUE, page.getVisibility().evaluate(Map.of("default", "true")));
	}

	@Test
	void metadataPathIsEditableOnlyWithPortabilityControlAndMustExist(@TempDir Path dir) throws Exception {
		Option path = PageOptions.of(new KernelPage()).get(PATH);
		// With the enable property absent or "false", the path option is disabled.
		assertFalse(path.isEnabled(Map.of()));
		assertFalse(path.isEnabled(Map.of(ENABLED, "false")));
		assertTrue(path.isEnabled(Map.of(ENABLED, "true")));
		File kdat = Files.createFile(dir.resolve("kernel.kdat")).toFile();
		// validate returns null when the file exists and returns an error message when it does
		// not.
		assertNull(path.validate(kdat.getPath()));
		assertEquals("The kernel metadata file does not exist.", path.validate(new File(dir.toFile(), "x.kdat").getPath()));
	}
}
