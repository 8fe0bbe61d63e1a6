// Stand-in for the simulator's class-file view: the bytes sit in simulated memory, with int arrays of the offsets of each constant, field, method and attribute.
package ist.s3.load;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import ist.s3.symbols.SymbolsTable;

/**
 * Copies class-file bytes into simulated memory and indexes them: cpEntryToRawdata gives each
 * constant-pool index its byte offset, with a long or double taking two indices, and fields,
 * methods and attributes become int arrays of offsets, found by skipping over attribute lengths;
 * u1 to s8 read big-endian, and getUtf8PointedBy resolves pool references to symbols.
 */
public class Classfile {

	public static final int AccSuper = 0x20;

	public int accessFlag;
	public int attributes;
	public int cpEntryToRawdata;
	public int fields;
	public int methods;
	public int rawdata;
	private final int thisClass;
	private final int superClass;
	private final int interfaces;

	public Classfile(byte[] bytes) {
		rawdata = IceteaRuntimeSupport.allocateArray(bytes.length, 1);
		System.arraycopy(bytes, 0, Memories.byteMemory, rawdata, bytes.length);
		int count = u2(8);
		cpEntryToRawdata = IceteaRuntimeSupport.allocateArray(count, 4);
		int p = 10;
		for (int i = 1; i < count; i++) {
			Memories.intMemory[(cpEntryToRawdata + i * 4) >> 2] = p;
			int tag = u1(p);
			switch (tag) {
				case 1 :
					p += 3 + u2(p + 1);
					break;
				case 5 :
				case 6 :
					p += 9;
					i++;
					break;
				case 7 :
				case 8 :
				case 16 :
				case 19 :
				case 20 :
					p += 3;
					break;
				case 15 :
					p += 4;
					break;
				default :
					p += 5;
			}
		}
		accessFlag = u2(p);
		thisClass = u2(p + 2);
		superClass = u2(p + 4);
		interfaces = p + 6;
		p = interfaces + 2 + 2 * u2(interfaces);
		fields = IceteaRuntimeSupport.allocateArray(u2(p), 4);
		p = members(fields, p + 2);
		methods = IceteaRuntimeSupport.allocateArray(u2(p), 4);
		p = members(methods, p + 2);
		attributes = IceteaRuntimeSupport.allocateArray(u2(p), 4);
		attributeList(attributes, p + 2);
	}

	private int members(int table, int p) {
		for (int i = 0; i < Memories.intMemory[(table - 4) >> 2]; i++) {
			Memories.intMemory[(table + i * 4) >> 2] = p;
			int n = u2(p + 6);
			p = attributeList(IceteaRuntimeSupport.allocateArray(n, 4), p + 8);
		}
		return p;
	}

	private int attributeList(int table, int p) {
		for (int i = 0; i < Memories.intMemory[(table - 4) >> 2]; i++) {
			Memories.intMemory[(table + i * 4) >> 2] = p;
			p += 6 + u4_int(p + 2);
		}
		return p;
	}

	public int u1(int index) {
		return Memories.byteMemory[rawdata + index] & 0xFF;
	}

	public int u2(int index) {
		return (u1(index) << 8) | u1(index + 1);
	}

	public int u4_int(int index) {
		return (u2(index) << 16) | u2(index + 2);
	}

	public int s4(int index) {
		return u4_int(index);
	}

	public long s8(int index) {
		return ((long) s4(index) << 32) | (s4(index + 4) & 0xFFFFFFFFL);
	}

	/** The symbol of the UTF-8 constant whose pool index is at index + offset (0 when it is no UTF-8 constant). */
	public int getUtf8PointedBy(int index, int offset, SymbolsTable symbols) {
		int cp = u2(index + offset);
		if (cp <= 0 || cp >= Memories.intMemory[(cpEntryToRawdata - 4) >> 2]) {
			return 0;
		}
		int raw = Memories.intMemory[(cpEntryToRawdata + cp * 4) >> 2];
		if (u1(raw) != 1) {
			return 0;
		}
		return symbols.getByteArrayIndex___3BII(rawdata, raw + 3, raw + 3 + u2(raw + 1));
	}

	private int className(int cp, SymbolsTable symbols) {
		return cp == 0 ? 0 : getUtf8PointedBy(Memories.intMemory[(cpEntryToRawdata + cp * 4) >> 2], 1, symbols);
	}

	public int thisClassName(SymbolsTable symbols) {
		return className(thisClass, symbols);
	}

	public int superClassName(SymbolsTable symbols) {
		return className(superClass, symbols);
	}

	public int interfaces_count() {
		return u2(interfaces);
	}

	public void interfaceNames(int names, SymbolsTable symbols) {
		for (int i = interfaces_count(); --i >= 0;) {
			Memories.intMemory[(names + i * 4) >> 2] = className(u2(interfaces + 2 + i * 2), symbols);
		}
	}

	public void dispose() {
		IceteaRuntimeSupport.free(rawdata);
		IceteaRuntimeSupport.free(cpEntryToRawdata);
	}
}
