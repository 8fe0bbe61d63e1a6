// Stand-in for the simulator's KF module (kernel or feature): name and version as char arrays, uid as a byte array, its Java object.
package ist.s3.kf;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import ist.s3.S3;

public abstract class Module {

	public int uid;
	private final int name;
	private final int version;
	protected int javaModule;

	protected Module(String name, String version) {
		this.name = chars(name);
		this.version = chars(version);
		byte[] id = java.util.UUID.nameUUIDFromBytes((name + '/' + version).getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		this.uid = IceteaRuntimeSupport.allocateArray(id.length, 1);
		System.arraycopy(id, 0, Memories.byteMemory, uid, id.length);
		S3.INSTANCE.modules.add(this);
	}

	static int chars(String s) {
		int ptr = IceteaRuntimeSupport.allocateArray(s.length(), 2);
		for (int i = 0; i < s.length(); i++) {
			Memories.setChar(ptr + i * 2, s.charAt(i));
		}
		return ptr;
	}

	public int getName() {
		return name;
	}

	public int getVersion() {
		return version;
	}

	public int getJavaModule() {
		return javaModule;
	}

	public long getAllocatedMemory() {
		return S3.INSTANCE.allocator.allocatedBy(this);
	}

	/** The name as host text. */
	public String nameString() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < Memories.intMemory[(name - 4) >> 2]; i++) {
			b.append(Memories.getChar(name + i * 2));
		}
		return b.toString();
	}
}
