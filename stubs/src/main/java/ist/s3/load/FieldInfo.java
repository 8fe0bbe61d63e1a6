// Stand-in for the simulator's field record: names as symbols, address (offset in the object, or static address) and value range.
package ist.s3.load;

import iceTea.lang.support.IceteaRuntimeSupport;

public class FieldInfo {

	public long addr;
	public int category;
	public boolean isReference;
	public int rawIndex;
	public int name;
	public int descriptor;
	public Type type;
	/** 24 bytes: range set flag, minimum, maximum (longs). */
	public int range_;
	public boolean isConstant;
	private final int accessFlag;

	public FieldInfo(int accessFlag, int name, int descriptor, Type type) {
		this.accessFlag = accessFlag;
		this.name = name;
		this.descriptor = descriptor;
		this.type = type;
		this.range_ = IceteaRuntimeSupport.allocateArray(24, 1);
	}

	public boolean isStatic() {
		return (accessFlag & 0x8) != 0;
	}

	public void dispose() {
		IceteaRuntimeSupport.free(range_);
	}

	/** The descriptor's type code ('I', 'J', 'L', '[', ...). */
	public int descriptorId() {
		return type.loader.symbols.name(descriptor).charAt(0);
	}

	public void setCategoryAndReferenceness(int firstByte) {
		category = (firstByte == 'J' || firstByte == 'D') ? 2 : 1;
		isReference = firstByte == 'L' || firstByte == '[';
	}

	public void addrRelative(long offset) {
		addr = offset;
	}

	public void setConstant() {
		isConstant = true;
	}

	public boolean sameNameAndDescriptor(int name, int descriptor) {
		return this.name == name && this.descriptor == descriptor;
	}
}
