package ist.microjvm.layout;

import LANVETO.runtime.memory.Symbol;
import LANVETO.runtime.memory.SymbolTable;
import LANVETO.runtime.memory.link.Linker;

import ist.microjvm.MemoryLayout;
import ist.microjvm.reference.Handle;

// Keeps the Java statics in a local byte array; the statics symbols are offsets into it.
public class StaticMemory extends Platform
				implements MemoryLayout {
	/**
	 * Looked up once when the class initializes; Platform instead reads each byte-size range as
	 * one symbol through getStart and getEnd.
	 */
	private static final Symbol bt1Start = Linker
			.findSymbol("_java_statics_BT1_start");
	private static final Symbol bt1End = Linker.findSymbol("_java_statics_BT1_end");

	private static final Symbol bt2Start = Linker
			.findSymbol("_java_statics_BT2_start");
	private static final Symbol bt2End = Linker.findSymbol("_java_statics_BT2_end");

	private static final Symbol bt4Start = Linker
			.findSymbol("_java_statics_BT4_start");
	private static final Symbol bt4End = Linker.findSymbol("_java_statics_BT4_end");

	private static final Symbol bt8Start = Linker
			.findSymbol("_java_statics_BT8_start");
	private static final Symbol bt8End = Linker.findSymbol("_java_statics_BT8_end");

	private static final Symbol refStart = Linker
			.findSymbol("_java_statics_Ref_start");
	private static final Symbol refEnd = Linker.findSymbol("_java_statics_Ref_end");

	public byte[] statics;

	/**
	 * The array is allocated before Layouts.install so it exists by the time the layout is
	 * installed.
	 */
	public StaticMemory() {
		statics = new byte[SymbolTable.getAddress(MemoryLayout.nb)
				- SymbolTable.getAddress(MemoryLayout.nf)];
		Layouts.install(this);
	}

	@Override
	public void releaseResources() {
		// Clearing the field makes a second call do nothing; after release the address getters
		// pass null to Linker.wrap.
		if (statics != null) {
			Linker.release(statics);
			statics = null;
		}
	}

	public int gg() {
		return 0;
	}

	@Override
	public int getStaticsBT1Start() {
		// The base address is taken from Linker.wrap on every call rather than kept, so the result
		// follows the array's address at that moment.
		return Linker.wrap(this.statics).getAddress()
				+ SymbolTable.getAddress(bt1Start);
	}

	@Override
	public int getStaticsBT1End() {
		return Linker.wrap(this.statics).getAddress()
				+ SymbolTable.getAddress(bt1End);
	}

	public int fg() {
		return 0;
	}

	@Override
	public int getStaticsBT2Start() {
		return Linker.wrap(this.statics).getAddress()
				+ SymbolTable.getAddress(bt2Start);
	}

	@Override
	public int getStaticsBT2End() {
		return Linker.wrap(this.statics).getAddress()
				+ SymbolTable.getAddress(bt2End);
	}

	public int eg() {
		return 0;
	}

	@Override
	public int getStaticsBT4Start() {
		return Linker.wrap(this.statics).getAddress()
				+ SymbolTable.getAddress(bt4Start);
	}

	@Override
	public int getStaticsBT4End() {
		return Linker.wrap(this.statics).getAddress()
				+ SymbolTable.getAddress(bt4End);
	}

	public int dg() {
		return 0;
	}

	@Override
	public int getStaticsBT8Start() {
		return Linker.wrap(this.statics).getAddress()
				+ SymbolTable.getAddress(bt8Start);
	}

	@Override
	public int getStaticsBT8End() {
		return Linker.wrap(this.statics).getAddress()
				+ SymbolTable.getAddress(bt8End);
	}

	@Override
	public int getStaticsRefStart() {
		return Linker.wrap(this.statics).getAddress()
				+ SymbolTable.getAddress(refStart);
	}

	@Override
	public int getStaticsRefEnd() {
		return Linker.wrap(this.statics).getAddress()
				+ SymbolTable.getAddress(refEnd);
	}

	public int xf() {
		return 0;
	}

	@Override
	public int dd() {
		return Linker.wrap(this.statics).getAddress()
				+ SymbolTable.getAddress(zf);
	}

	@Override
	public int de() {
		return Linker.wrap(this.statics).getAddress()
				+ SymbolTable.getAddress(ce);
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
	public Handle ie() {
		return new Handle(Linker.wrap(this.statics)
				.getAddress()
				+ SymbolTable.getAddress(MemoryLayout.qe));
	}

	public int cg() {
		return 0;
	}

	@Override
	public Handle ec() {
		return new Handle(Linker.wrap(this.statics)
				.getAddress()
				+ SymbolTable.getAddress(cc));

	}

	/**
	 * Returns the plain symbol address with no array base added, unlike the statics getters.
	 */
	public int hg() {
		return SymbolTable.getAddress(MemoryLayout.hg);
	}

	@Override
	public int ab() {
		return SymbolTable.getAddress(ug);
	}

	public int bg() {
		return SymbolTable.getAddress(MemoryLayout.vd);
	}

	@Override
	public int x() {
		return 0;
	}

	@Override
	public int bd() {
		return 0;
	}

	@Override
	public int toFieldIndex(int i) {
		// Offsets count from the start of the array: with the array at 8192, i = 12 gives 8204.
		return Linker.wrap(this.statics).getAddress() + i;
	}

	@Override
	public Handle qf() {
		return new Handle(Linker.wrap(this.statics)
				.getAddress()
				+ SymbolTable.getAddress(MemoryLayout.fh));
	}
}
