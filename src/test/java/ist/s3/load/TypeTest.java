/*
 * Loads the nested sample classes through a fresh S3 kernel loader and checks the result of
 * linking: instance field offsets after the superclass, the instance size, a static constant's
 * stored value, vtable slots filled by an override, and interfaces inherited from a superclass.
 */
package ist.s3.load;

import static org.junit.jupiter.api.Assertions.assertEquals;

import iceTea.lang.Memories;
import ist.s3.S3;
import ist.s3.kf.Kernel;
import ist.s3.proc.Interpretor;
import ist.s3.symbols.SymbolsTable;

import org.junit.jupiter.api.Test;

class TypeTest {

	static class Base {
		int count;

		int read() {
			return count;
		}
	}

	static class Sample extends Base {
		static final int LIMIT = 7;
		long total;
		byte unit;
		Object next;

		@Override
		int read() {
			return unit;
		}
	}

	static class Task implements Runnable {
		@Override
		public void run() {
		}
	}

	static class Step extends Task {
	}

	@Test
	void linkLaysOutFieldsAfterTheSuperclassAndOverridesItsVtableSlots() {
		Loader loader = new S3(false, 64 * 1024, 0).kernelLoader;
		new Interpretor(loader, Kernel.getInstance());
		SymbolsTable s = SymbolsTable.INSTANCE;
		Type sample = loader.lookForAnyTypeNamed(s.intern("ist/s3/load/TypeTest$Sample"), true);
		// Field offsets, the vtable and the static value are read only after linking.
		sample.verificationPreparationAndLink(true);

		assertEquals(Type.Linked, sample.initializationState);
		// count sits at 72 and the long at 76, not padded to 8. unit follows at 84 (76 + 8), the
		// reference is aligned up from 85 to 88, and the instance size is 88 + 8 = 96.
		assertEquals(72, sample.superclass.lookForField(s.intern("count")).addr);
		assertEquals(76, sample.lookForField(s.intern("total")).addr);
		assertEquals(84, sample.lookForField(s.intern("unit")).addr);
		assertEquals(88, sample.lookForField(s.intern("next")).addr);
		assertEquals(96, sample.getInstanceSize());
		assertEquals(7, Memories.getInt((int) sample.lookForField(s.intern("LIMIT")).addr));

		int read = s.intern("read");
		MethodInfo baseRead = sample.superclass.lookForMethodLocally(read, s.intern("()I"));
		MethodInfo sampleRead = sample.lookForMethodLocally(read, s.intern("()I"));
		// Vtable slots are 8 bytes wide. Both the slot inherited from Base and Sample's own slot
		// hold Sample.read's address, so the override replaces the superclass entry.
		assertEquals(sampleRead.addr, Memories.getLong(sample.vtable + baseRead.vtableOffset * 8));
		assertEquals(sampleRead.addr, Memories.getLong(sample.vtable + sampleRead.vtableOffset * 8));
	}

	@Test
	void aClassWithoutInterfacesOfItsOwnHasItsSuperclasses() {
		Loader loader = new S3(false, 64 * 1024, 0).kernelLoader;
		new Interpretor(loader, Kernel.getInstance());
		SymbolsTable s = SymbolsTable.INSTANCE;
		// Step declares no interfaces itself, yet it reports the Runnable that its superclass Task
		// implements.
		Interface[] interfaces = loader.lookForAnyTypeNamed(s.intern("ist/s3/load/TypeTest$Step"), true).getSuperInterfaces();
		assertEquals(1, interfaces.length);
		assertEquals(s.intern("java/lang/Runnable"), interfaces[0].name);
	}
}
