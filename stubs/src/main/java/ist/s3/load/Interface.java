// Stand-in for the simulator's interface type.
package ist.s3.load;

public class Interface extends Type {

	public Interface(Classfile cf, int name, Class superclass, Loader loader) {
		super(cf, name, superclass, loader);
	}

	@Override
	public boolean checkcast(Type type) {
		if (type == this || type.isLangObject()) {
			return true;
		}
		return type.isInterface() && implements_((Interface) type);
	}

	/** 0 for an interface with no superinterface, else one more than its deepest superinterface. */
	public int getDepth() {
		int depth = 0;
		if (interfaces != null) {
			for (Interface i : interfaces) {
				depth = Math.max(depth, i.getDepth() + 1);
			}
		}
		return depth;
	}

	@Override
	public int name() {
		return name;
	}

	@Override
	public byte getJdwpTypeTag() {
		return 2;
	}

	@Override
	public boolean isInterface() {
		return true;
	}
}
