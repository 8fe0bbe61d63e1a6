/*
 * Runs the example Ant build file against a local JenkinsServer and checks the build log that
 * reaches System.out. The server holds two jobs, one with a space in its name. Each test picks a
 * job through the job.name property, and a job the server lacks must print an error and start no
 * build.
 */
package com.bravetor.tool.jenkinscli.ant;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jenkins.standin.JenkinsServer;

class StartJobTaskTest {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;
	private final String userName = System.getProperty("user.name");
	private JenkinsServer server;

	@BeforeEach
	void start() throws IOException {
		server = new JenkinsServer(0, 100);
		server.addJob("deploy");
		server.addJob("nightly build");
		System.setOut(new PrintStream(out, true));
	}

	@AfterEach
	void stop() throws IOException {
		System.setOut(stdout);
		// Restores user.name to the value read when the instance was built.
		System.setProperty("user.name", userName);
		server.close();
	}

	/** Runs examples/jenkins/build.xml against the stand-in. */
	private String startJob(String jobName) {
		// init loads Ant's default tasks and types before the build file is parsed.
		Project project = new Project();
		project.init();
		// User properties take precedence over properties the build file sets itself, so these two
		// choose the server and the job.
		project.setUserProperty("jenkins.url", server.getUrl());
		project.setUserProperty("job.name", jobName);
		// The path is relative to the working directory, so the tests assume they run from the
		// project root.
		ProjectHelper.configureProject(project, new File("examples/jenkins/build.xml"));
		project.executeTarget(project.getDefaultTarget());
		// Holds all output since the test began, so two calls in one test would accumulate.
		return out.toString();
	}

	@Test
	void startsJobFromBuildFile() {
		String log = startJob("deploy");
		assertTrue(log.contains("Parameter board = board-1"), log);
		assertTrue(log.contains("Parameter application = app.txt (18 bytes)"), log);
		assertTrue(log.contains("Finished: SUCCESS"), log);
	}

	@Test
	void startsJobWhoseNameHoldsASpace() {
		String log = startJob("nightly build");
		assertTrue(log.contains("Started by user"), log);
		assertTrue(log.contains("Finished: SUCCESS"), log);
	}

	@Test
	void missingJobStartsNothing() {
		String log = startJob("missing");
		assertTrue(log.contains("[ERROR] The job 'missing'does not exist"), log);
		assertFalse(log.contains("Started by user"), log);
	}
}
