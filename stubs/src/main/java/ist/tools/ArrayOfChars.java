// Stand-in for the simulator's char-array helpers.
package ist.tools;

import iceTea.lang.Memories;

public class ArrayOfChars {

	public static int lastIndexOf(int chars, char c) {
		for (int i = Memories.intMemory[(chars - 4) >> 2]; --i >= 0;) {
			if (Memories.getChar(chars + i * 2) == c) {
				return i;
			}
		}
		return -1;
	}
}
