// Stand-in for the embedded VM's dynamic feature loader natives, com.fenreren.kf.DynamicLoaderNatives (reached through stubs/src/main/c/dynamicloader.c).
package vmnatives;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

import LANVETO.core.MemoryBuffer;
import LANVETO.types.ByteValue;
import LANVETO.types.WordValue;

import com.bravetor.soar.optimizer.codec.ByteWriter;

import ej.kf.Feature;
import ej.kf.Kernel;
import ej.kf.Principal;

import ist.microjvm.disasm.VarIntCodec;

/**
 * A Java model of the memory the VM's loader natives work on, in the VM's byte order (little-endian):
 * <ul>
 * <li>the kernel working buffer (RAM at {@link #WORKING_BUFFER}), where blocks are allocated and freed; a block's
 * descriptor is its address;</li>
 * <li>the custom Feature areas: {@link #SLOTS} slots, each one a ROM area (from {@link #ROM}) and a RAM area (from
 * {@link #FEATURE_RAM}). A Feature installed in a slot starts with the custom header (see
 * {@link #getCustomInstalledFeatureStructSize(int)}) and stays in ROM until it is uninstalled, so that it is linked
 * again at the next boot ({@link #reboot()}).</li>
 * </ul>
 * Relocations are applied for real on the working buffer. A Feature's header (at its <code>_java_features_start</code>,
 * the descriptor of the linked Feature) holds five addresses of null-terminated strings: its name, version, UID (hex
 * digits), provider and entry point class; linking writes them to the kernel's {@link Feature#writeHeader}. Two linked
 * Features with the same UID are the same Feature. The kernel's UID is {@link Kernel#getUID()}.
 */
public final class FeatureLoaderNatives {

	public static final long WORKING_BUFFER = 0x2000_0000L;
	public static final int WORKING_BUFFER_SIZE = 0x4000;
	public static final long ROM = 0x0800_0000L;
	public static final int SLOT_ROM_SIZE = 0x1000;
	public static final long FEATURE_RAM = 0x2010_0000L;
	public static final int SLOT_RAM_SIZE = 0x400;
	public static final int SLOTS = 4;
	/** Features linked at once, at most. */
	public static final int MAX_LINKED_FEATURES = 8;

	/** Custom header: magic, kernel UID, features header start, ROM size, RAM size, RAM address, section count. */
	private static final int HEADER_FIXED_SIZE = 28;
	/** Custom header, per ROM section: start offset, size, CRC. */
	private static final int HEADER_SECTION_SIZE = 12;
	private static final int HEADER_MAGIC = 0x4846_4B43;

	// CHECK_KERNEL_* and LINK_FEATURE_* codes of DynamicLoaderNatives, and InvalidFormatException codes.
	private static final int CHECK_KERNEL_OK = 0;
	private static final int CHECK_KERNEL_CORRUPTED_CONTENT = 2;
	private static final int CHECK_KERNEL_INCOMPATIBLE_KERNEL_WRONG_UID = 3;
	private static final int LINK_FEATURE_TOO_MANY_INSTALLED = -2;
	private static final int LINK_FEATURE_ALREADY_INSTALLED = -3;
	private static final int UNDEFINED_SYMBOL = 51;
	private static final int RELOCATION_ERROR1 = 52;
	private static final int RELOCATION_ERROR2 = 53;
	private static final int INTERNAL_ERROR = -1;

	private static final byte[] workingBuffer = new byte[WORKING_BUFFER_SIZE];
	private static final byte[] rom = new byte[SLOTS * SLOT_ROM_SIZE];
	private static final byte[] featureRam = new byte[SLOTS * SLOT_RAM_SIZE];

	/** Working buffer blocks: address to size. */
	private static final TreeMap<Long, Integer> blocks = new TreeMap<>();
	private static final boolean[] slotUsed = new boolean[SLOTS];
	private static final List<Linked> linked = new ArrayList<>();
	private static long alreadyInstalled;
	private static CRC32 crc = new CRC32();

	/** A Feature linked to the kernel, with the working buffer blocks it holds. */
	private static final class Linked {
		final long descriptor;
		final int handle;
		final byte[] uid;
		final List<Long> blocks = new ArrayList<>();

		Linked(long descriptor, int handle, byte[] uid) {
			this.descriptor = descriptor;
			this.handle = handle;
			this.uid = uid;
		}
	}

	static {
		Arrays.fill(rom, (byte) 0xff);
	}

	private FeatureLoaderNatives() {
	}

	// ---- working buffer ----

	/** First fit in the working buffer; returns the block address, its descriptor, or 0. */
	public static synchronized long allocate(int size, int alignment) {
		long align = Math.max(1, alignment);
		if (size < 0 || Long.bitCount(align) != 1) {
			return 0;
		}
		long candidate = WORKING_BUFFER;
		for (Map.Entry<Long, Integer> b : blocks.entrySet()) {
			candidate = (candidate + align - 1) & -align;
			if (candidate + size <= b.getKey()) {
				break;
			}
			candidate = Math.max(candidate, b.getKey() + b.getValue());
		}
		candidate = (candidate + align - 1) & -align;
		if (candidate + size > WORKING_BUFFER + WORKING_BUFFER_SIZE) {
			return 0;
		}
		blocks.put(candidate, Math.max(size, 1));
		Arrays.fill(workingBuffer, (int) (candidate - WORKING_BUFFER),
				(int) (candidate - WORKING_BUFFER) + size, (byte) 0);
		return candidate;
	}

	public static synchronized long getSectionStartAddress(long memoryBlockDescriptor) {
		return blocks.containsKey(memoryBlockDescriptor) ? memoryBlockDescriptor : 0;
	}

	public static synchronized void free(long address) {
		blocks.remove(address);
	}

	public static synchronized boolean copyFrom(long descriptor, byte[] buffer, int bufferOffset, int offset,
			int length) {
		Integer size = blocks.get(descriptor);
		if (size == null || offset < 0 || length < 0 || offset + length > size) {
			return false;
		}
		System.arraycopy(buffer, bufferOffset, workingBuffer, (int) (descriptor - WORKING_BUFFER) + offset, length);
		return true;
	}

	/** Reads a working buffer block, or from a mapped address (a custom Feature area) given as descriptor. */
	public static synchronized boolean copyTo(long descriptor, int offset, byte[] buffer, int bufferOffset,
			int length) {
		Integer size = blocks.get(descriptor);
		if (offset < 0 || length < 0 || (size != null && offset + length > size)) {
			return false;
		}
		return read(descriptor + offset, buffer, bufferOffset, length);
	}

	// ---- ROM copies and their CRC ----

	public static synchronized void copyToROMCRCStart() {
		crc = new CRC32();
	}

	public static synchronized int copyToROMCRCEnd() {
		return (int) crc.getValue();
	}

	public static synchronized boolean copyKernelWorkingBufferToROM(long romAddress, long workingBufferAddress,
			int length) {
		byte[] bytes = new byte[Math.max(length, 0)];
		if (length < 0 || !inRegion(workingBufferAddress, length, WORKING_BUFFER, WORKING_BUFFER_SIZE)
				|| !read(workingBufferAddress, bytes, 0, length)) {
			return false;
		}
		return copyByteArrayToROM(romAddress, bytes, 0, length);
	}

	public static synchronized boolean copyByteArrayToROM(long romAddress, byte[] buffer, int bufferOffset,
			int length) {
		if (length < 0 || !inRegion(romAddress, length, ROM, rom.length)) {
			return false;
		}
		System.arraycopy(buffer, bufferOffset, rom, (int) (romAddress - ROM), length);
		crc.update(buffer, bufferOffset, length);
		return true;
	}

	/** Copies to ROM are written at once. */
	public static synchronized boolean flushCopyToROM() {
		return true;
	}

	// ---- relocations ----

	/**
	 * Applies the SHT_REL/SHT_RELA entries [startIndex, endIndex[ on the block: S is the symbol's section start plus
	 * its value (its value alone for SHN_ABS), A the addend (or the word in place for SHT_REL). Types: 0 none, 1 the
	 * word becomes S + A, 3 it becomes S + A - typeHeaderAddress (the symbol as an offset in the types header).
	 */
	public static synchronized int applyRelocations(long descriptor, byte[] relocationData, int startIndex,
			int endIndex, boolean withAddend, int entrySize, int typeHeaderAddress, byte[] symbolTable,
			long[] sectionStartAddresses) {
		Integer size = blocks.get(descriptor);
		if (size == null) {
			return INTERNAL_ERROR;
		}
		for (int i = startIndex; i < endIndex; i++) {
			int ptr = i * entrySize;
			int offset = u4(relocationData, ptr);
			int info = u4(relocationData, ptr + 4);
			int symbol = info >>> 8;
			long s = 0;
			if (symbol != 0) {
				if ((symbol + 1) * 16 > symbolTable.length) {
					return RELOCATION_ERROR2;
				}
				int value = u4(symbolTable, symbol * 16 + 4);
				int sectionIndex = (symbolTable[symbol * 16 + 14] & 0xff) | (symbolTable[symbol * 16 + 15] & 0xff) << 8;
				if (sectionIndex == 0) {
					return UNDEFINED_SYMBOL;
				} else if (sectionIndex == 0xfff1) {
					s = value;
				} else if (sectionIndex - 1 < sectionStartAddresses.length
						&& sectionStartAddresses[sectionIndex - 1] != 0) {
					s = sectionStartAddresses[sectionIndex - 1] + value;
				} else {
					return RELOCATION_ERROR2;
				}
			}
			int result = relocate(descriptor, size, offset, info & 0xff, s,
					withAddend ? u4(relocationData, ptr + 8) : null, typeHeaderAddress);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	/**
	 * Applies at most relocationsCount SOAR relocations from byte position startIndex, read as the optimizer writes
	 * them (KernelLinker.writeRelocation): a header byte (bits 6-7 the target: 0 a resolved address, 0x40 the code,
	 * 0x80 the resources, 0xC0 the statics; bit 3 an addend follows; bits 0-2 the type), the varint offset delta from
	 * the previous relocation (from 0 for the first), the varint target offset, then the 4-byte addend. S is the
	 * section start plus the target offset (the target offset alone for a resolved address), A the addend or 0. Types
	 * as in applyRelocations. The entries before startIndex are read again for their offsets. Returns 0 when done, or
	 * minus the position to resume from.
	 */
	public static synchronized int applyRelocations2(long descriptor, byte[] relocationData, int startIndex,
			int relocationsCount, long typeHeaderAddress, long sectionCodeStartAddress,
			long sectionResourceStartAddress, long sectionStaticsStartAddress) {
		Integer size = blocks.get(descriptor);
		if (size == null || relocationsCount <= 0 || startIndex < 0) {
			return INTERNAL_ERROR;
		}
		long[] bases = { 0, sectionCodeStartAddress, sectionResourceStartAddress, sectionStaticsStartAddress };
		ByteValue cursor = new ByteValue(new MemoryBuffer(new ByteWriter(relocationData, false)), 0);
		WordValue varInt = new WordValue(new MemoryBuffer(new ByteWriter(4, false)), 0);
		int offset = 0;
		for (int n = 0; n < relocationsCount && cursor.offset < relocationData.length;) {
			boolean before = cursor.offset < startIndex;
			int header = relocationData[cursor.offset++] & 0xff;
			VarIntCodec.readVarInt(cursor, varInt);
			offset += varInt.getInt(0);
			VarIntCodec.readVarInt(cursor, varInt);
			int target = varInt.getInt(0);
			int at = cursor.offset;
			cursor.offset += (header & 0x08) != 0 ? 4 : 0;
			if (cursor.offset > relocationData.length || (header >>> 6 != 0 && bases[header >>> 6] == 0)) {
				return RELOCATION_ERROR2;
			} else if (before) {
				continue;
			}
			int result = relocate(descriptor, size, offset, header & 0x07,
					bases[header >>> 6] + (target & 0xffff_ffffL), (header & 0x08) != 0 ? u4(relocationData, at) : 0,
					(int) typeHeaderAddress);
			if (result != 0) {
				return result;
			}
			n++;
		}
		return cursor.offset < relocationData.length ? -cursor.offset : 0;
	}

	private static int relocate(long descriptor, int size, int offset, int type, long s, Integer addend,
			int typeHeaderAddress) {
		if (type == 0) {
			return 0;
		}
		if (type != 1 && type != 3) {
			return RELOCATION_ERROR1;
		}
		if (offset < 0 || offset + 4 > size) {
			return RELOCATION_ERROR2;
		}
		int at = (int) (descriptor - WORKING_BUFFER) + offset;
		long a = addend != null ? addend : u4(workingBuffer, at);
		long value = s + a - (type == 3 ? typeHeaderAddress : 0);
		for (int i = 0; i < 4; i++) {
			workingBuffer[at + i] = (byte) (value >>> (8 * i));
		}
		return 0;
	}

	// ---- custom Feature areas ----

	/** Reserves a free slot whose areas hold the sizes; returns its handle (slot + 1), or 0. */
	public static synchronized int allocateFeature(int sizeROM, int sizeRAM) {
		if (sizeROM > SLOT_ROM_SIZE || sizeRAM > SLOT_RAM_SIZE) {
			return 0;
		}
		for (int slot = 0; slot < SLOTS; slot++) {
			if (!slotUsed[slot]) {
				slotUsed[slot] = true;
				erase(slot);
				Arrays.fill(featureRam, slot * SLOT_RAM_SIZE, (slot + 1) * SLOT_RAM_SIZE, (byte) 0);
				return slot + 1;
			}
		}
		return 0;
	}

	/** Frees the slot and erases its ROM, so the Feature is not linked at the next boot. */
	public static synchronized void freeFeature(int handle) {
		if (validHandle(handle)) {
			slotUsed[handle - 1] = false;
			erase(handle - 1);
		}
	}

	public static synchronized long getFeatureAddressROM(int handle) {
		return validHandle(handle) ? ROM + (long) (handle - 1) * SLOT_ROM_SIZE : 0;
	}

	public static synchronized long getFeatureAddressRAM(int handle) {
		return validHandle(handle) ? FEATURE_RAM + (long) (handle - 1) * SLOT_RAM_SIZE : 0;
	}

	public static synchronized int getCustomInstalledFeatureStructSize(int sectionsCount) {
		return HEADER_FIXED_SIZE + sectionsCount * HEADER_SECTION_SIZE;
	}

	/** Writes the header fields in the working buffer block; the magic is written by finalize. */
	public static synchronized void initializeCustomInstalledFeatureStruct(long structAddress, int handle,
			int featuresHeaderStart, int sizeROM, int sizeRAM, int sectionsCount) {
		int[] fields = { 0, kernelUid(), featuresHeaderStart, sizeROM, sizeRAM, (int) getFeatureAddressRAM(handle),
				sectionsCount };
		for (int i = 0; i < fields.length; i++) {
			writeU4(structAddress + 4 * i, fields[i]);
		}
	}

	public static synchronized void initializeCustomInstalledFeatureStructCRCSection(long structAddress,
			int crcSectionIndex, int sectionStart, int sectionSize, int crcChecksum) {
		long entry = structAddress + HEADER_FIXED_SIZE + (long) crcSectionIndex * HEADER_SECTION_SIZE;
		writeU4(entry, sectionStart);
		writeU4(entry + 4, sectionSize);
		writeU4(entry + 8, crcChecksum);
	}

	public static synchronized void finalizeCustomInstalledFeatureStruct(long structAddress) {
		writeU4(structAddress, HEADER_MAGIC);
	}

	/** Slots whose ROM holds a finalized header. */
	public static synchronized int getCustomInstalledFeaturesCount() {
		int count = 0;
		for (int slot = 0; slot < SLOTS; slot++) {
			count += installed(slot) ? 1 : 0;
		}
		return count;
	}

	public static synchronized int getCustomInstalledFeatureHandle(int featureIndex) {
		for (int slot = 0; slot < SLOTS; slot++) {
			if (installed(slot) && featureIndex-- == 0) {
				return slot + 1;
			}
		}
		return 0;
	}

	/** Checks the slot's header: finalized, same kernel UID, and each ROM section's CRC. */
	public static synchronized int checkKernel(int handle) {
		if (!validHandle(handle) || !installed(handle - 1)) {
			return CHECK_KERNEL_CORRUPTED_CONTENT;
		}
		long header = getFeatureAddressROM(handle);
		if (readU4(header + 4) != kernelUid()) {
			return CHECK_KERNEL_INCOMPATIBLE_KERNEL_WRONG_UID;
		}
		int sections = readU4(header + 24);
		if (sections < 0 || HEADER_FIXED_SIZE + sections * HEADER_SECTION_SIZE > SLOT_ROM_SIZE) {
			return CHECK_KERNEL_CORRUPTED_CONTENT;
		}
		for (int i = 0; i < sections; i++) {
			long entry = header + HEADER_FIXED_SIZE + i * HEADER_SECTION_SIZE;
			int start = readU4(entry);
			int size = readU4(entry + 4);
			byte[] bytes = new byte[Math.max(size, 0)];
			if (size < 0 || start < 0 || !read(header + start, bytes, 0, size)) {
				return CHECK_KERNEL_CORRUPTED_CONTENT;
			}
			CRC32 check = new CRC32();
			check.update(bytes);
			if ((int) check.getValue() != readU4(entry + 8)) {
				return CHECK_KERNEL_CORRUPTED_CONTENT;
			}
		}
		return CHECK_KERNEL_OK;
	}

	// ---- linked Features ----

	/**
	 * Links the Feature whose header starts at featuresHeaderStart (read from the custom header when 0); returns its
	 * descriptor (the header address) or a LINK_FEATURE_* code. The model makes no callback.
	 */
	public static synchronized long addLinkedFeature(int featuresHeaderStart, int handle, boolean noCallback) {
		long start = featuresHeaderStart & 0xffff_ffffL;
		int size = 0;
		if (validHandle(handle)) {
			long header = getFeatureAddressROM(handle);
			start = start != 0 ? start : readU4(header + 8) & 0xffff_ffffL;
			size = readU4(header + 12) + readU4(header + 16);
		}
		String[] fields = new String[5];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = readString(readU4(start + 4 * i) & 0xffff_ffffL);
		}
		byte[] uid = hex(fields[2]);
		for (Linked l : linked) {
			if (Arrays.equals(l.uid, uid)) {
				alreadyInstalled = l.descriptor;
				return LINK_FEATURE_ALREADY_INSTALLED;
			}
		}
		if (linked.size() >= MAX_LINKED_FEATURES) {
			return LINK_FEATURE_TOO_MANY_INSTALLED;
		}
		Linked feature = new Linked(start, handle, uid);
		// The working buffer blocks no linked Feature holds are the ones of this load.
		for (Map.Entry<Long, Integer> b : blocks.entrySet()) {
			if (owner(b.getKey()) == null) {
				feature.blocks.add(b.getKey());
				size += handle == 0 ? b.getValue() : 0;
			}
		}
		linked.add(feature);
		Feature.writeHeader(start, fields[0], fields[1], uid, new Principal(fields[3]), fields[4], size);
		return start;
	}

	public static synchronized long getAlreadyInstalledFeatureDescriptor() {
		return alreadyInstalled;
	}

	/** Unlinks the Feature; one in a custom area is freed there too. */
	public static synchronized boolean unlink(Feature feature) {
		long descriptor = descriptor(feature);
		for (Linked l : linked) {
			if (l.descriptor == descriptor) {
				linked.remove(l);
				freeFeature(l.handle);
				return true;
			}
		}
		return false;
	}

	// ---- model (for the starts and tests: what a debugger would show) ----

	/**
	 * A boot: the working buffer and the linked Features are lost, the custom Feature areas stay (a kernel with
	 * another UID makes them fail checkKernel).
	 */
	public static synchronized void reboot() {
		blocks.clear();
		linked.clear();
		for (int slot = 0; slot < SLOTS; slot++) {
			slotUsed[slot] = installed(slot);
		}
	}

	/** A boot after the custom Feature areas were erased. */
	public static synchronized void eraseAll() {
		Arrays.fill(slotUsed, false);
		Arrays.fill(rom, (byte) 0xff);
		reboot();
	}

	/** The descriptors of the linked Features, in link order. */
	public static synchronized long[] linkedFeatures() {
		long[] descriptors = new long[linked.size()];
		for (int i = 0; i < descriptors.length; i++) {
			descriptors[i] = linked.get(i).descriptor;
		}
		return descriptors;
	}

	/** Working buffer blocks in use. */
	public static synchronized int allocatedBlocks() {
		return blocks.size();
	}

	/** The 32-bit word at an address of the model (0 outside it). */
	public static synchronized int readU4(long address) {
		byte[] b = new byte[4];
		return read(address, b, 0, 4) ? u4(b, 0) : 0;
	}

	/** The null-terminated string at the address ("" if it cannot be read). */
	public static synchronized String readString(long address) {
		StringBuilder string = new StringBuilder();
		byte[] b = new byte[1];
		while (string.length() < 256 && read(address++, b, 0, 1) && b[0] != 0) {
			string.append((char) (b[0] & 0xff));
		}
		return string.toString();
	}

	/** The Feature's descriptor, read from its field as a native does. */
	private static long descriptor(Feature feature) {
		try {
			Field field = Feature.class.getDeclaredField("descriptor");
			field.setAccessible(true);
			return field.getLong(feature);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Linked owner(long block) {
		for (Linked l : linked) {
			if (l.blocks.contains(block)) {
				return l;
			}
		}
		return null;
	}

	/** CRC32 of the running kernel's UID. */
	private static int kernelUid() {
		CRC32 uid = new CRC32();
		uid.update(Kernel.getInstance().getUID());
		return (int) uid.getValue();
	}

	private static byte[] hex(String digits) {
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Character.digit(digits.charAt(2 * i), 16);
			bytes[i] = (byte) (bytes[i] << 4 | Character.digit(digits.charAt(2 * i + 1), 16));
		}
		return bytes;
	}

	private static boolean installed(int slot) {
		return readU4(ROM + (long) slot * SLOT_ROM_SIZE) == HEADER_MAGIC;
	}

	private static boolean validHandle(int handle) {
		return handle >= 1 && handle <= SLOTS;
	}

	private static void erase(int slot) {
		Arrays.fill(rom, slot * SLOT_ROM_SIZE, (slot + 1) * SLOT_ROM_SIZE, (byte) 0xff);
	}

	private static boolean inRegion(long address, int length, long base, int size) {
		return address >= base && address + length <= base + size;
	}

	private static boolean read(long address, byte[] buffer, int offset, int length) {
		byte[] memory;
		long base;
		if (inRegion(address, length, WORKING_BUFFER, WORKING_BUFFER_SIZE)) {
			memory = workingBuffer;
			base = WORKING_BUFFER;
		} else if (inRegion(address, length, ROM, rom.length)) {
			memory = rom;
			base = ROM;
		} else if (inRegion(address, length, FEATURE_RAM, featureRam.length)) {
			memory = featureRam;
			base = FEATURE_RAM;
		} else {
			return false;
		}
		System.arraycopy(memory, (int) (address - base), buffer, offset, length);
		return true;
	}

	private static void writeU4(long address, int value) {
		int at = (int) (address - WORKING_BUFFER);
		for (int i = 0; i < 4; i++) {
			workingBuffer[at + i] = (byte) (value >>> (8 * i));
		}
	}

	private static int u4(byte[] bytes, int ptr) {
		return (bytes[ptr] & 0xff) | (bytes[ptr + 1] & 0xff) << 8 | (bytes[ptr + 2] & 0xff) << 16
				| (bytes[ptr + 3] & 0xff) << 24;
	}
}
