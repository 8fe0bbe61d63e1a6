package com.fenreren.e.elfmodel;

import com.bravetor.symbol.ByteSymbolConverter;

/**
 * The byte array content of the various section structures.
 */
public class ElfSectionData {
	/** The ELF header bytes. */
	private final byte[] headerBytes;
	/** The content of the string section. */
	private final byte[] stringBytes;
	/** The content of the dynamic section. */
	private final byte[] dynamicBytes;
	/** The content of the symbol section. */
	private final byte[] symbolBytes;
	/** The content of the text section. */
	private final byte[] textBytes;
	/** The content of the comment section. */
	private final byte[] commentBytes;
	/** The trimmed copy of the empty section content. */
	private final byte[] trimmedBytes;
	/** The content of the empty section. */
	private final byte[] emptyBytes;
	/** The content of the note sections. */
	private final byte[] noteBytes;
	/** The content of the Data section. */
	private final byte[] dataBytes;
	/** The content of the NOBITS section. */
	private final byte[] bssBytes;
	/** The content of the Relocation section. */
	private final byte[] relocBytes;
	/** The content of the Global Offset Table section. */
	private final byte[] gotBytes;
	/** The content of the PLT section. */
	private final byte[] pltBytes;
	/** The content of the Read-Only Data section. */
	private final byte[] rodataBytes;
	/** The content of the ELF Hash section. */
	private final byte[] hashBytes;
	/** The content of the Init section. */
	private final byte[] initBytes;
	/** The content of the Finalizer section. */
	private final byte[] finiBytes;

	/** All the external section's content. */
	private final ElfExtraSections extra;
	/** All the static section's content. */
	@LANVETO.lang.annotation.Marker
	private static byte[] staticBytes;
	
	/**
	 * Constructs a new {@link ElfSectionData}.
	 * @param converter The {@link ByteSymbolConverter} that provides the byte arrays.
	 */
	public ElfSectionData(ByteSymbolConverter converter) {
		headerBytes = converter.addSymbol(new byte[]{});
		stringBytes = converter.addSymbol(new byte[]{});
		dynamicBytes = converter.addSymbol(new byte[]{});
		symbolBytes = converter.addSymbol(new byte[]{});
		textBytes = newEmptyBytes(converter);
		commentBytes = converter.addSymbol(new byte[]{});
		byte[] emptyElf = new byte[]{};
		emptyBytes = converter.addSymbol(emptyElf);
		trimmedBytes = converter.addSymbol(emptyElf, 0, Math.max(0, emptyElf.length-1));
		noteBytes = converter.addSymbol(new byte[]{});
		dataBytes = converter.addSymbol(new byte[]{});
		bssBytes = converter.addSymbol(new byte[]{});
		relocBytes = converter.addSymbol(new byte[]{});
		gotBytes = converter.addSymbol(new byte[]{});
		pltBytes = converter.addSymbol(new byte[]{});
		rodataBytes = converter.addSymbol(new byte[]{});
		hashBytes = converter.addSymbol(new byte[]{});
		initBytes = converter.addSymbol(new byte[]{});
		finiBytes = converter.addSymbol(new byte[]{});
		extra = new ElfExtraSections(converter);
		staticBytes = converter.addSymbol(new byte[]{});
	}

	public static byte[] newEmptyBytes(ByteSymbolConverter converter) {
		return converter.addSymbol(new byte[]{});
	}

	public byte[] getTextBytes() {
		return textBytes;
	}

	/**
	 * Gets the static sections content.
	 * @return the static section's content.
	 */
	public static byte[] getStaticBytes() {
		return staticBytes;
	}
	
	public byte[] getHeaderBytes() {
		return headerBytes;
	}

	public byte[] getFiniBytes() {
		return finiBytes;
	}

	public byte[] getInitBytes() {
		return initBytes;
	}

	public byte[] getHashBytes() {
		return hashBytes;
	}

	public byte[] getRodataBytes() {
		return rodataBytes;
	}

	public byte[] getPltBytes() {
		return pltBytes;
	}

	public byte[] getGotBytes() {
		return gotBytes;
	}

	public byte[] getRelocBytes() {
		return relocBytes;
	}

	public byte[] getBssBytes() {
		return bssBytes;
	}

	public byte[] getDataBytes() {
		return dataBytes;
	}

	public byte[] getNoteBytes() {
		return noteBytes;
	}

	public byte[] getTrimmedBytes() {
		return trimmedBytes;
	}

	public byte[] getEmptyBytes() {
		return emptyBytes;
	}

	public byte[] getCommentBytes() {
		return commentBytes;
	}

	public byte[] getSymbolBytes() {
		return symbolBytes;
	}

	public byte[] getDynamicBytes() {
		return dynamicBytes;
	}

	public byte[] getStringBytes() {
		return stringBytes;
	}

	public byte[] getExtraP() { return extra.extraP; }
	
	public byte[] getExtraC() { return extra.extraC; }

	public byte[] getExtraD() { return extra.extraD; }

	public byte[] getExtraM() { return extra.extraM; }

	public byte[] getExtraN() { return extra.extraN; }
	
	public byte[] getExtraG() { return extra.extraG; }

	public byte[] getExtraB() { return extra.extraB; }
	
	public byte[] getExtraF() { return extra.extraF; }

	public byte[] getExtraI() { return extra.extraI; }

	public byte[] getExtraR() { return extra.extraR; }

	public byte[] getExtraJ() { return extra.extraJ; }

	public byte[] getExtraO() { return extra.extraO; }

	public byte[] getExtraK() { return extra.extraK; }

	public byte[] getExtraE() { return extra.extraE; }

	public byte[] getExtraS() { return extra.extraS; }

	public byte[] getExtraL() { return extra.extraL; }

	public byte[] getExtraH() { return extra.extraH; }

	public byte[] getExtraQ() { return extra.extraQ; }

	/** 
	 * All external section's content. 
	 */
	private static class ElfExtraSections {
		private final byte[] extraP;
		private final byte[] extraC;
		private final byte[] extraD;
		private final byte[] extraM;
		private final byte[] extraN;
		private final byte[] extraG;
		private final byte[] extraB;
		private final byte[] extraF;
		private final byte[] extraI;
		private final byte[] extraR;
		private final byte[] extraJ;
		private final byte[] extraO;
		private final byte[] extraK;
		private final byte[] extraE;
		private final byte[] extraS;
		private final byte[] extraL;
		private final byte[] extraH;
		private final byte[] extraQ;
		
		private ElfExtraSections(ByteSymbolConverter converter) {
			extraC = converter.addSymbol(new byte[] {});
			extraD = converter.addSymbol(new byte[] {});
			extraM = converter.addSymbol(new byte[] {});
			extraP = converter.addSymbol(new byte[] {});
			extraN = converter.addSymbol(new byte[] {});
			extraG = converter.addSymbol(new byte[] {});
			extraB = converter.addSymbol(new byte[] {});
			extraF = converter.addSymbol(new byte[] {});
			extraI = converter.addSymbol(new byte[] {});
			extraR = converter.addSymbol(new byte[] {});
			extraJ = converter.addSymbol(new byte[] {});
			extraO = converter.addSymbol(new byte[] {});
			extraK = converter.addSymbol(new byte[] {});
			extraE = converter.addSymbol(new byte[] {});
			extraS = converter.addSymbol(new byte[] {});
			extraL = converter.addSymbol(new byte[] {});
			extraH = converter.addSymbol(new byte[] {});
			extraQ = converter.addSymbol(new byte[] {});
		}
	}
}
