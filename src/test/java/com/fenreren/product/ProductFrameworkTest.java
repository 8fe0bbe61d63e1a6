/*
 * Tests AbstractProduct and AbstractProductTask through a Product whose execute counts its runs
 * and reports an unsupported-feature SystemLimitError for "threads" whenever verboseLevel is 0.
 * That makes it possible to drive the Ant task to fail or pass depending on the expected errors it
 * is given. The last test checks the text that ErrorCollector.describeLocation produces.
 */
package com.fenreren.product;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenreren.product.error.ErrorCollector;
import com.fenreren.product.error.ErrorDescription;
import com.fenreren.product.error.ErrorTaskContainer;
import com.fenreren.product.error.SystemLimitError;

class ProductFrameworkTest {

	static class Product extends AbstractProduct {
		int runs;

		@Override
		protected ProductOptions createOptions() {
			return new ProductOptions() {
			};
		}

		@Override
		public void execute() {
			runs++;
			// The Ant tests pass no options, so they leave verboseLevel at 0 and get this error.
			if (options.verboseLevel == 0)
				throw new SystemLimitError().unsupported("threads");
		}
	}

	static class Task extends AbstractProductTask {
		@Override
		protected AbstractProduct createProduct() {
			return new Product();
		}
	}

	@Test
	void commandLineRunParsesOptionsAndExecutes() {
		Product p = new Product();
		// "-verbose" raises verboseLevel to 1, so execute runs once without an error.
		p.run(new String[] { "-verbose" });
		assertEquals(1, p.runs);
		assertEquals(1, p.getOptions().verboseLevel);
	}

	@Test
	void antTaskFailsOnReportedErrorsUnlessTheyAreExpected() {
		// With no expected errors declared, the reported error makes the task fail with
		// "Terminated with errors".
		BuildException e = assertThrows(BuildException.class, () -> new Task().execute());
		assertEquals("Terminated with errors", e.getMessage());

		Task expected = new Task();
		// The error's kind and message pattern match what was reported. The \0 in the pattern
		// stands for the argument "threads" in the reported text.
		expected.addConfiguredErrorTaskContainer(container(1, "Unsupported feature (\\0)."));
		assertDoesNotThrow(expected::execute);

		Task other = new Task();
		other.addConfiguredErrorTaskContainer(container(0, "Internal limits"));
		// A mismatch lists both sides in the message: what was expected but not reported, and what
		// was reported but not expected.
		e = assertThrows(BuildException.class, other::execute);
		assertTrue(e.getMessage().contains("expected but not reported: undefined, 0, Internal limits"), e.getMessage());
		assertTrue(e.getMessage().contains("reported but not expected: ERROR [M1] - Unsupported feature (threads)."));
	}

	@Test
	void antTaskReadsExpectedErrorsFileInTheDocumentedFormat(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("expected.errors");
		// The file holds a comment line, then one "category, kind, message" line per expected
		// error.
		Files.write(file, Arrays.asList("# category, kind, message", "undefined, 1, Unsupported feature (\\0)."));
		Task task = new Task();
		task.setExpectedErrorsFilename(file.toString());
		assertDoesNotThrow(task::execute);
	}

	private static ErrorTaskContainer container(int kind, String message) {
		ErrorDescription d = new ErrorDescription();
		d.setCategory("undefined");
		d.setKind(kind);
		d.setMatchMessage(message);
		ErrorTaskContainer c = new ErrorTaskContainer();
		c.addConfiguredErrorDescription(d);
		return c;
	}

	@Test
	void locationShowsTheSourceLineWithMarkers() {
		ErrorCollector c = new ErrorCollector();
		char[] src = "ab\ncd efg\n".toCharArray();
		assertEquals("(line 2 of F.java)\ncd efg\n  ^^", c.describeLocation(5, 6, src, "F.java"));
		// With no source text, or with negative offsets, only the file name is given.
		assertEquals("(in F.java)", c.describeLocation(5, 6, null, "F.java"));
		assertEquals("(in F.java)", c.describeLocation(-1, -1, src, "F.java"));
	}
}
