// Stands in for the simulator HIL's native interface: moves array contents between the application and a mock.
package com.fenreren.hil;

public interface NativeInterface {

	void refreshContent(int[] array, int offset, int length);

	void refreshContent(byte[] array, int offset, int length);

	void refreshContent(float[] array, int offset, int length);

	void flushContent(int[] array, int offset, int length);

	void flushContent(byte[] array, int offset, int length);

	void flushContent(float[] array, int offset, int length);
}
