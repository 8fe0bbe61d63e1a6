package ist.microjvm.layout;

import LANVETO.base.core.factory.ValueFactory;
import LANVETO.core.Pointer;
import LANVETO.core.Symbol;
import LANVETO.core.SymbolTable;
import LANVETO.types.ByteValue;
import LANVETO.types.LongValue;
import LANVETO.types.ShortValue;
import LANVETO.types.WordValue;

import ist.microjvm.LinkerSymbols;
import ist.microjvm.MemoryLayout;
import ist.microjvm.binding.BindingBase;
import ist.microjvm.binding.ClassLinker;
import ist.microjvm.heap.FieldArray;

// Keeps the Java statics in a local byte array; the statics symbols are offsets into it.
public class StaticMemory extends ClassLinker
				implements LinkerSymbols {
	/**
	 * Looked up once when the class initializes; ClassLinker instead reads each byte-size range as
	 * one symbol through lookupField and lookupElement.
	 */
	private static final Symbol bt1Start = ValueFactory
			.newLabel("_java_statics_BT1_start");
	private static final Symbol bt1End = ValueFactory.newLabel("_java_statics_BT1_end");

	private static final Symbol bt2Start = ValueFactory
			.newLabel("_java_statics_BT2_start");
	private static final Symbol bt2End = ValueFactory.newLabel("_java_statics_BT2_end");

	private static final Symbol bt4Start = ValueFactory
			.newLabel("_java_statics_BT4_start");
	private static final Symbol bt4End = ValueFactory.newLabel("_java_statics_BT4_end");

	private static final Symbol bt8Start = ValueFactory
			.newLabel("_java_statics_BT8_start");
	private static final Symbol bt8End = ValueFactory.newLabel("_java_statics_BT8_end");

	private static final Symbol refStart = ValueFactory
			.newLabel("_java_statics_Ref_start");
	private static final Symbol refEnd = ValueFactory.newLabel("_java_statics_Ref_end");

	public byte[] statics;

	/**
	 * The array is allocated before this layout is installed as BindingBase.instance, so it exists
	 * by the time the layout is installed.
	 */
	public StaticMemory() {
		statics = new byte[SymbolTable.lookupPointer(MemoryLayout.nb).getAddress()
				- SymbolTable.lookupPointer(MemoryLayout.nf).getAddress()];
		BindingBase.instance = this;
	}

	@Override
	public void run() {
		// Clearing the field makes a second call do nothing; after release the address getters
		// pass null to ValueFactory.newCode.
		if (statics != null) {
			ValueFactory.discard(statics);
			statics = null;
		}
	}

	public int gg() {
		return 0;
	}

	@Override
	public ByteValue getBssBt1Begin() {
		// The buffer is taken from ValueFactory.newCode on every call rather than kept, so the
		// result follows the array the field holds at that moment.
		return new ByteValue(ValueFactory.newCode(this.statics),
				SymbolTable.lookupPointer(bt1Start).getAddress());
	}

	@Override
	public ByteValue getBssBt1End() {
		return new ByteValue(ValueFactory.newCode(this.statics),
				SymbolTable.lookupPointer(bt1End).getAddress());
	}

	public int fg() {
		return 0;
	}

	@Override
	public ShortValue getBssBt2Begin() {
		return new ShortValue(ValueFactory.newCode(this.statics),
				SymbolTable.lookupPointer(bt2Start).getAddress());
	}

	@Override
	public ShortValue getBssBt2End() {
		return new ShortValue(ValueFactory.newCode(this.statics),
				SymbolTable.lookupPointer(bt2End).getAddress());
	}

	public int eg() {
		return 0;
	}

	@Override
	public WordValue getBssBt4Begin() {
		return new WordValue(ValueFactory.newCode(this.statics),
				SymbolTable.lookupPointer(bt4Start).getAddress());
	}

	@Override
	public WordValue getBssBt4End() {
		return new WordValue(ValueFactory.newCode(this.statics),
				SymbolTable.lookupPointer(bt4End).getAddress());
	}

	public int dg() {
		return 0;
	}

	@Override
	public LongValue getBssBt8Begin() {
		return new LongValue(ValueFactory.newCode(this.statics),
				SymbolTable.lookupPointer(bt8Start).getAddress());
	}

	@Override
	public LongValue getBssBt8End() {
		return new LongValue(ValueFactory.newCode(this.statics),
				SymbolTable.lookupPointer(bt8End).getAddress());
	}

	@Override
	public FieldArray getStaticsRefStart() {
		return new FieldArray(ValueFactory.newCode(this.statics),
				SymbolTable.lookupPointer(refStart).getAddress());
	}

	@Override
	public FieldArray getStaticsRefEnd() {
		return new FieldArray(ValueFactory.newCode(this.statics),
				SymbolTable.lookupPointer(refEnd).getAddress());
	}

	public int xf() {
		return 0;
	}

	@Override
	public WordValue getThreadPeakCountField() {
		return new WordValue(ValueFactory.newCode(this.statics),
				SymbolTable.lookupPointer(threadPeakCountField).getAddress());
	}

	@Override
	public WordValue getThreadTotalStartedCountField() {
		return new WordValue(ValueFactory.newCode(this.statics),
				SymbolTable.lookupPointer(threadTotalStartedCountField).getAddress());
	}

	public int ag() {
		return 0;
	}

	public int yf() {
		return 0;
	}

	public int zf() {
		return 0;
	}

	@Override
	public FieldArray getKernelInstanceField() {
		return new FieldArray(ValueFactory.newCode(this.statics),
				SymbolTable.lookupPointer(LinkerSymbols.kernelInstanceField).getAddress());
	}

	public int cg() {
		return 0;
	}

	@Override
	public FieldArray getScheduleControllerSingletonField() {
		return new FieldArray(ValueFactory.newCode(this.statics),
				SymbolTable.lookupPointer(scheduleControllerSingletonField).getAddress());

	}

	/**
	 * Returns the plain symbol address with no array base added, unlike the statics getters.
	 */
	public int hg() {
		return SymbolTable.lookupPointer(MemoryLayout.hg).getAddress();
	}

	@Override
	public Frame getOutOfMemoryErrorClass() {
		return toKey(SymbolTable.lookupPointer(outOfMemoryErrorClass));
	}

	public int bg() {
		return SymbolTable.lookupPointer(MemoryLayout.vd).getAddress();
	}

	@Override
	public Pointer getOomeFramesStart() {
		return null;
	}

	@Override
	public Pointer getOomeFramesEnd() {
		return null;
	}

	@Override
	public int identityInt(int i) {
		// Offsets count from the start of the array, whose buffer starts at 0: i = 12 gives byte 12
		// of the array.
		return new Pointer(ValueFactory.newCode(this.statics), i).getAddress();
	}

	@Override
	public FieldArray getNativeResourceListField() {
		return new FieldArray(ValueFactory.newCode(this.statics),
				SymbolTable.lookupPointer(LinkerSymbols.nativeResourceListField).getAddress());
	}
}
