// Stand-in for the simulator's class loader: builds types from class-file bytes found on the host class path.
package ist.s3.load;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import ist.s3.S3;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.SymbolsTable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class Loader {

	/** Every type of every loader, by id (id 0 is no type). */
	public static final ArrayList<Type> TYPES = new ArrayList<>(java.util.Collections.singletonList(null));

	public final S3 vm;
	public final SymbolsTable symbols;
	private final Loader parent;
	private final HashMap<Integer, Type> types = new HashMap<>();
	private final HashMap<Integer, Integer> internedStrings = new HashMap<>();

	public Loader(S3 vm, Loader parent) {
		this.vm = vm;
		this.parent = parent;
		this.symbols = SymbolsTable.INSTANCE;
	}

	public void addType(Type type) {
		synchronized (TYPES) {
			type.id = TYPES.size();
			TYPES.add(type);
		}
		types.put(type.name, type);
	}

	public Loader getRootLoader() {
		return parent == null ? this : parent.getRootLoader();
	}

	/** The type named name (a symbol), loading it from the class path when load is set. */
	public Type lookForTypeNamed(int name, int flags, boolean load) {
		Type t = parent == null ? null : parent.lookForTypeNamed(name, flags, false);
		if (t == null) {
			t = types.get(name);
		}
		if (t == null && load) {
			byte[] bytes = read(symbols.name(name) + ".class");
			if (bytes != null) {
				t = defineClass(bytes);
			}
		}
		return t;
	}

	public Type lookForAnyTypeNamed(int name, boolean load) {
		return lookForTypeNamed(name, 0, load);
	}

	/** The array type of a base type (negative newarray code) or of a type name (symbol). */
	public Type lookForArrayClass(int element) {
		String desc;
		if (element < 0) {
			desc = String.valueOf("    ZCFDBSIJ".charAt(-element));
		} else {
			String n = symbols.name(element);
			desc = n.startsWith("[") ? n : "L" + n + ";";
		}
		int name = symbols.intern("[" + desc);
		Type t = lookForTypeNamed(name, 0, false);
		if (t == null) {
			t = new ArrayClass(name, element < 0, (Class) lookForTypeNamed(langObjectName(), 0, false), getRootLoader());
		}
		return t;
	}

	public Type defineClass(byte[] bytes) {
		Classfile cf = new Classfile(bytes);
		int name = cf.thisClassName(symbols);
		int superName = cf.superClassName(symbols);
		Class superclass = superName == 0 ? null : (Class) lookForTypeNamed(superName, 0, true);
		Type t = (cf.accessFlag & 0x200) != 0 ? new Interface(cf, name, superclass, this) : new Class(cf, name, superclass, this);
		t.loadInterfaces();
		return t;
	}

	/** A byte array with the named resource (name as a byte array), or 0. */
	public int openResource(int name) {
		byte[] bytes = read(new String(Memories.byteMemory, name, Memories.intMemory[(name - 4) >> 2], java.nio.charset.StandardCharsets.UTF_8));
		if (bytes == null) {
			return 0;
		}
		int ptr = IceteaRuntimeSupport.allocateArray(bytes.length, 1);
		System.arraycopy(bytes, 0, Memories.byteMemory, ptr, bytes.length);
		return ptr;
	}

	private static byte[] read(String resource) {
		try (InputStream in = ClassLoader.getSystemResourceAsStream(resource.startsWith("/") ? resource.substring(1) : resource)) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}

	public int hierarchyRootName() {
		return langObjectName();
	}

	public int langStringName() {
		return symbols.intern("java/lang/String");
	}

	public int langObjectName() {
		return symbols.intern("java/lang/Object");
	}

	public int langClassName() {
		return symbols.intern("java/lang/Class");
	}

	public int langThreadName() {
		return symbols.intern("java/lang/Thread");
	}

	public long runtimeMethodAddr(MethodInfo m) {
		return m.addr;
	}

	/** The interned java.lang.String object of length UTF-8 bytes at offset in a byte array. */
	public int internedString___3BII(int bytes, int offset, int length) {
		int symbol = symbols.getByteArrayIndex___3BII(bytes, offset, offset + length);
		Integer s = internedStrings.get(symbol);
		if (s == null) {
			s = NativeInterface.newString__List_s3_load_Loader_2_3C(this, symbols.chars(symbol));
			internedStrings.put(symbol, s);
		}
		return s;
	}
}
