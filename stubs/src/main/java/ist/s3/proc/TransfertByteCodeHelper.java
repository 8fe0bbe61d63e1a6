// Stand-in for the simulator's bytecode transfer: copies a method's code out of the class file into its own byte array.
package ist.s3.proc;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import ist.s3.load.MethodInfo;

public class TransfertByteCodeHelper {

	public TransfertByteCodeHelper(Interpretor interpretor) {
	}

	public void transferBytecodesFrom(MethodInfo m) {
		if (m.codeStart < 0) {
			return;
		}
		int length = m.codeStop - m.codeStart + 1;
		int code = IceteaRuntimeSupport.allocateArray(length, 1);
		System.arraycopy(Memories.byteMemory, m.rawdata + m.codeStart, Memories.byteMemory, code, length);
		Memories.intMemory[(int) m.addr >> 2] = code;
		Memories.intMemory[((int) m.addr + 4) >> 2] = length;
	}

	public void dispose() {
	}
}
