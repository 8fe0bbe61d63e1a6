/*
 * Checks the Jenkins page that the deploy-tool extension contributes: its name, its option
 * properties in page order, and how the feature options depend on the deploy check box.
 */
package com.bravetor.tool.jenkinsDeployTool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fenreren.bravetor.workbench.PageOptions;
import com.fenreren.bravetor.workbench.extension.Page;
import com.fenreren.bravetor.workbench.std.launch.ext.Option;

class JenkinsDeployToolPageTest {

	/**
	 * These four options are enabled or disabled by feature.deploy.enable; the check box itself is
	 * not among them.
	 */
	private static final List<String> FEATURE_OPTIONS = List.of("feature.deploy.script.name",
			"feature.deploy.script.properties.file", "feature.file", "feature.file2");

	@Test
	void extensionGivesTheJenkinsPage() {
		Page page = new JenkinsDeployToolExtension().getPages()[0];
		assertEquals("Jenkins", page.getName());
		assertNotNull(page.getDescription().getText());
		// List.copyOf of the LinkedHashMap key set keeps the order in which PageOptions met the
		// options, so this also checks the order on the page.
		assertEquals(List.of("jenkins.url", "jenkins.user.name", "jenkins.user.token", "jenkins.job.name",
				"application.file.url", "application.file", "application.url", "feature.deploy.enable",
				"feature.deploy.script.name", "feature.deploy.script.properties.file", "feature.file",
				"feature.file2"), List.copyOf(PageOptions.of(page).keySet()));
		// The page carries no visibility expression.
		assertNull(page.getVisibility());
	}

	@Test
	void featureOptionsFollowTheDeployCheckBoxAndOnlyTheFirstFeatureIsRequired() {
		Map<String, Option> options = PageOptions.of(new JenkinsDeployToolPage());
		for (String property : FEATURE_OPTIONS) {
			// An empty map is a form where the check box was never set, so each option starts
			// disabled.
			assertFalse(options.get(property).isEnabled(Map.of()), property);
			assertTrue(options.get(property).isEnabled(Map.of("feature.deploy.enable", "true")), property);
		}
		// Given empty input, only feature.file returns a message; the second feature file and the
		// properties file accept it and return null.
		assertEquals("First feature: no file given", options.get("feature.file").validate(""));
		assertNull(options.get("feature.file2").validate(""));
		assertNull(options.get("feature.deploy.script.properties.file").validate(""));
	}
}
