// Stand-in for the simulator's array types: "[" and the element descriptor, no fields or methods of their own.
package ist.s3.load;

public class ArrayClass extends Class {

	private final boolean ofBaseType;

	public ArrayClass(int name, boolean ofBaseType, Class superclass, Loader loader) {
		super(null, name, superclass, loader);
		this.ofBaseType = ofBaseType;
		fields = new FieldInfo[0];
		methods = new MethodInfo[0];
	}

	@Override
	public boolean isArray() {
		return true;
	}

	@Override
	public boolean isArrayOfBaseType() {
		return ofBaseType;
	}

	@Override
	public byte getJdwpTypeTag() {
		return 3;
	}
}
