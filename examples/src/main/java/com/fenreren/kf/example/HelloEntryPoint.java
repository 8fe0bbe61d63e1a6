package com.fenreren.kf.example;

import ej.kf.FeatureEntryPoint;

/**
 * The entry point the example features name in their header: the kernel runs it when a feature is started or
 * stopped.
 */
public class HelloEntryPoint implements FeatureEntryPoint {

	@Override
	public void start() {
		System.out.println("  [feature] hello: started");
	}

	@Override
	public void stop() {
		System.out.println("  [feature] hello: stopped");
	}
}
