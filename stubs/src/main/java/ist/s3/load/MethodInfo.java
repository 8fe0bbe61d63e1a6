// Stand-in for the simulator's method record; addr is a block in simulated memory: code pointer, code length, max stack, max locals, AOP stub flag.
package ist.s3.load;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import ist.s3.proc.Interpretor;

public class MethodInfo {

	public int name;
	public int descriptor;
	public Type type;
	public int vtableOffset = -1;
	public long addr;
	public boolean needFastCast;
	public boolean isMicroJvmSpecific;
	public int simulatedStackSize;
	public int rawdata;
	public int codeStart = -1;
	public int codeStop = -1;
	public Class[] aopStubs;
	private final int accessFlag;
	public final int index;

	public MethodInfo(int accessFlag, int name, int descriptor, Type type, int index) {
		this.accessFlag = accessFlag;
		this.name = name;
		this.descriptor = descriptor;
		this.type = type;
		this.index = index;
	}

	public boolean isPublic() {
		return (accessFlag & 0x1) != 0;
	}

	public boolean isPrivate() {
		return (accessFlag & 0x2) != 0;
	}

	public boolean isStatic() {
		return (accessFlag & 0x8) != 0;
	}

	/** Package access: neither public, private nor protected. */
	public boolean isDefault() {
		return (accessFlag & 0x7) == 0;
	}

	public boolean isNative() {
		return (accessFlag & 0x100) != 0;
	}

	public boolean isAbstract() {
		return (accessFlag & 0x400) != 0;
	}

	/** Methods of a class run by the host (upper) side. */
	public boolean isJavaUpper() {
		return type.isUpper();
	}

	public boolean isConstructor() {
		return "<init>".equals(type.loader.symbols.name(name));
	}

	public void setCodeRangeAndGlobalAddress(int rawdata, int start, int stop, Interpretor interpretor, int maxStack, int maxLocals) {
		this.rawdata = rawdata;
		this.codeStart = start;
		this.codeStop = stop;
		int block = IceteaRuntimeSupport.allocateArray(5, 4);
		Memories.intMemory[(block + 8) >> 2] = maxStack;
		Memories.intMemory[(block + 12) >> 2] = maxLocals;
		addr = block;
	}

	public boolean sameNameAndDescriptor(int name, int descriptor) {
		return this.name == name && this.descriptor == descriptor;
	}

	public void linkAOPStubs(Class[] stubs, int last) {
		aopStubs = java.util.Arrays.copyOf(stubs, last + 1);
	}

	public void dispose() {
		IceteaRuntimeSupport.free((int) addr);
	}
}
