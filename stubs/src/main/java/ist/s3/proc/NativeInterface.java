// Stand-in for the simulator's native interface: Java objects in simulated memory; arrays hold their length at +72 and elements from +76.
package ist.s3.proc;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import ist.s3.S3;
import ist.s3.allocator.Allocator;
import ist.s3.allocator.ObjectSP;
import ist.s3.load.Loader;
import ist.s3.load.Type;
import ist.s3.threads.S3Scheduler;

import java.util.ArrayList;

public class NativeInterface {

	public static final int ELEMENTS = 76;
	private static final ArrayList<Integer> pins = new ArrayList<>();

	public static Type findClass(Loader loader, int name) {
		return loader.lookForAnyTypeNamed(name, true);
	}

	public static Type getTypeFromId(int id) {
		return id > 0 && id < Loader.TYPES.size() ? Loader.TYPES.get(id) : null;
	}

	/** A new object of the named class; 0 with a pending NoClassDefFoundError when the class can't be found. */
	public static int newObject(int className, Loader loader) {
		Type t = loader.lookForAnyTypeNamed(className, true);
		if (t == null) {
			S3Scheduler.currentThread().throwNew(loader, new iceTea.lang.String("java/lang/NoClassDefFoundError"), 0);
			return 0;
		}
		return S3Scheduler.currentThread().allocateObject(t.getInstanceSize(), t.id);
	}

	private static int newJavaArray(int classId, int length, int elementSize) {
		int array = S3Scheduler.currentThread().allocateObject(ELEMENTS + length * elementSize, classId);
		Memories.intMemory[(array + 72) >> 2] = length;
		return array;
	}

	public static int pin(int object) {
		pins.add(object);
		return pins.size() - 1;
	}

	public static int pinnedObject(int handle) {
		return pins.get(handle);
	}

	public static void releasePin(int handle) {
		pins.set(handle, 0);
	}

	/** A Java char[] with the chars of a native char array. */
	public static int newCharArray__List_s3_load_Loader_2_3C(Loader loader, int chars) {
		int length = Memories.intMemory[(chars - 4) >> 2];
		int array = newJavaArray(loader.lookForArrayClass(-5).id, length, 2);
		iceTea.lang.Array.copy16Bits(chars, 0, array + ELEMENTS, 0, length);
		return array;
	}

	/** A java.lang.String (its char[] at +72) with the chars of a native char array. */
	public static int newString__List_s3_load_Loader_2_3C(Loader loader, int chars) {
		Type string = loader.lookForAnyTypeNamed(loader.langStringName(), false);
		int value = newCharArray__List_s3_load_Loader_2_3C(loader, chars);
		int s = S3Scheduler.currentThread().allocateObject(0, string == null ? 0 : string.id);
		Memories.intMemory[(s + 72) >> 2] = value;
		return s;
	}

	/** A Java byte[] with the bytes of a native byte array. */
	public static int newByteArray(Loader loader, int bytes) {
		int length = Memories.intMemory[(bytes - 4) >> 2];
		int array = newJavaArray(loader.lookForArrayClass(-8).id, length, 1);
		System.arraycopy(Memories.byteMemory, bytes, Memories.byteMemory, array + ELEMENTS, length);
		return array;
	}

	/** A Java array of length references to elements of the given type. */
	public static int newArray(Loader loader, int elementClassId, int length, int unused) {
		return newJavaArray(loader.lookForArrayClass(getTypeFromId(elementClassId).name).id, length, 4);
	}

	public static void putIntValueIntoArrayAtIndex(int array, int index, int elementClassId, int value) {
		Memories.intMemory[(array + ELEMENTS + index * 4) >> 2] = value;
	}

	public static int getIntValueFromArrayAtIndex__List_s3_allocator_ArraySP_2II(int array, int index, int elementCode) {
		return Memories.intMemory[(array + ELEMENTS + index * 4) >> 2];
	}

	/** A native char array with the first length chars of a Java char[]. */
	public static int getCharArray(int array, int length) {
		int chars = IceteaRuntimeSupport.allocateArray(length, 2);
		iceTea.lang.Array.copy16Bits(array + ELEMENTS, 0, chars, 0, length);
		return chars;
	}

	/** A native byte array with length bytes from offset of a Java byte[]. */
	public static int javaStringToByteArray(int array, int offset, int length, int elementCode) {
		int bytes = IceteaRuntimeSupport.allocateArray(length, 1);
		System.arraycopy(Memories.byteMemory, array + ELEMENTS + offset, Memories.byteMemory, bytes, length);
		return bytes;
	}

	/** A native byte array with the chars of a java.lang.String (low bytes). */
	public static int javaStringToByteArray__List_s3_allocator_StringSP_2(int string) {
		int value = Memories.intMemory[(string + 72) >> 2];
		int length = value == 0 ? 0 : Memories.intMemory[(value + 72) >> 2];
		int bytes = IceteaRuntimeSupport.allocateArray(length, 1);
		for (int i = 0; i < length; i++) {
			Memories.byteMemory[bytes + i] = (byte) Memories.getChar(value + ELEMENTS + i * 2);
		}
		return bytes;
	}

	/** A copy of the object, owned by the same module. */
	public static int clone(int object) {
		int size = Allocator.sizeOf(object);
		int copy = S3.INSTANCE.allocator.allocate(size, 0);
		System.arraycopy(Memories.intMemory, object >> 2, Memories.intMemory, copy >> 2, (size + 3) >> 2);
		System.arraycopy(Memories.byteMemory, object, Memories.byteMemory, copy, size);
		ObjectSP.setOwner(copy, ObjectSP.getOwner(object));
		return copy;
	}
}
