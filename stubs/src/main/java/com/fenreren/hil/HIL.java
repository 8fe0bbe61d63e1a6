// Stands in for the simulator's HIL engine, which hands an application's native calls to the mock's static methods.
package com.fenreren.hil;

import java.util.Objects;

/**
 * Here the application and the mock run in one JVM and share their arrays, so refreshing or flushing a range has
 * nothing to copy; the range is checked as a copy would check it.
 */
public class HIL implements NativeInterface {

	private static final HIL INSTANCE = new HIL();

	public static HIL getInstance() {
		return INSTANCE;
	}

	@Override
	public void refreshContent(int[] array, int offset, int length) {
		Objects.checkFromIndexSize(offset, length, array.length);
	}

	@Override
	public void refreshContent(byte[] array, int offset, int length) {
		Objects.checkFromIndexSize(offset, length, array.length);
	}

	@Override
	public void refreshContent(float[] array, int offset, int length) {
		Objects.checkFromIndexSize(offset, length, array.length);
	}

	@Override
	public void flushContent(int[] array, int offset, int length) {
		Objects.checkFromIndexSize(offset, length, array.length);
	}

	@Override
	public void flushContent(byte[] array, int offset, int length) {
		Objects.checkFromIndexSize(offset, length, array.length);
	}

	@Override
	public void flushContent(float[] array, int offset, int length) {
		Objects.checkFromIndexSize(offset, length, array.length);
	}
}
