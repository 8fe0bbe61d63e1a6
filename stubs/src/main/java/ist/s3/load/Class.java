// Stand-in for the simulator's class type (a Type that is no interface); size is its instance size once initialized.
package ist.s3.load;

public class Class extends Type {

	public int size;

	public Class(Classfile cf, int name, Class superclass, Loader loader) {
		super(cf, name, superclass, loader);
	}

	@Override
	public boolean checkcast(Type type) {
		for (Type t = this; t != null; t = t.superclass) {
			if (t == type) {
				return true;
			}
		}
		return type.isInterface() && implements_((Interface) type);
	}

	@Override
	public int name() {
		return name;
	}

	@Override
	public byte getJdwpTypeTag() {
		return 1;
	}

	@Override
	public boolean isClass() {
		return true;
	}
}
