package com.fenreren.elflw.input;

import ej.annotation.Nullable;

/**
 * Loading exceptions.
 */
@SuppressWarnings("serial")
public class ElfLoaderError extends RuntimeException implements ErrorMessagesConstants {

	public int kind;

	@Nullable
	public char[][] parts;

	/**
	 * Starts empty; a builder method then sets kind and parts and returns this, as in throw new
	 * ElfLoaderError().inconsistentLibrary(3).
	 */
	public ElfLoaderError() {
	}

	/**
	 * Loaded library is not supported.
	 * 
	 * @param errorCode
	 */
	public ElfLoaderError inconsistentLibrary(int errorCode) {
		this.kind = ElfLoaderErrorInconsistentLibrary;
		this.parts = new char[][] { String.valueOf (errorCode).toCharArray()};
		return this;
	}

	/**
	 * Returns the {@link String} messages array.
	 *
	 * @return the {@link String} messages array.
	 */
	public String[] getMessages() {
		// The array is indexed by kind.
		return ErrorMessages.messages;
	}

	/**
	 * Loaded header type is invalid.
	 * 
	 * @param type
	 * @param expectedType
	 */
	public ElfLoaderError invalidHeaderType(int type, int expectedType) {
		this.kind = ElfLoaderErrorInvalidHeaderType;
		this.parts = new char[][] { 
			toHexString( type ).toCharArray( ), 
			toHexString( expectedType ).toCharArray( )
		};
		return this;
	}

	/**
	 * Invalid ELF header.
	 * 
	 * @param internalCode
	 */
	public ElfLoaderError invalidHeader(int internalCode) {
		this.kind = ElfLoaderErrorInvalidHeader;
		this.parts = new char[][] { Integer.toString(internalCode).toCharArray( ) };
		return this;
	}

	/**
	 * Unknown section type.
	 * 
	 * @param sectionIndex
	 * @param type
	 */
	public ElfLoaderError unknownSectionType(int sectionIndex, int type) {
		this.kind = ElfLoaderErrorUnknownSectionType;
		this.parts = new char[][] { Integer.toString(sectionIndex).toCharArray( ), toHexString(type).toCharArray( ) };
		return this;
	}

	/**
	 * Unknown type of relocation.
	 * 
	 * @param code
	 *            relocation code.
	 */
	public ElfLoaderError unknownRelocationCode(int code) {
		this.kind = ElfLoaderUnknownRelocationCode;
		this.parts = new char[][] { toHexString( code ).toCharArray( ) };
		return this;
	}

	/**
	 * Returns the output name.
	 *
	 * @return the output name.
	 */
	public String outputName() {
		return "ELF LOADER ERROR";
	}

	/**
	 * Unsupported architecture for this loader.
	 * 
	 * @param machine
	 * @param expectedMachine
	 */
	public ElfLoaderError unsupportedArchitecture(int machine, int expectedMachine) {
		this.kind = ElfLoaderErrorUnsupportedArchitecture;
		this.parts = new char[][] { toHexString( machine ).toCharArray( ), toHexString( expectedMachine ).toCharArray( ) };
		return this;
	}
	
	
	
	/**
	 * Reads elfSignature[0..3], so the array needs at least four bytes, e.g. 7f 45 4c 46 gives
	 * 0x7f0x450x4c0x46.
	 */
	public ElfLoaderError invalidELFSignature ( byte[] elfSignature ) {
		this.kind = ElfLoaderErrorUnsupportedArchitecture;
		this.parts = new char[][] { ( 
			toHexString( elfSignature[ 0 ] ) + 
			toHexString( elfSignature[ 1 ] ) + 
			toHexString( elfSignature[ 2 ] ) + 
			toHexString( elfSignature[ 3 ] ) ).toCharArray( ) };
		return this;
	}



	/**
	 * 
	 * Transforms the low byte of an int in its corresponding hexadecimal string.
	 * 
	 * eg: 12 -&gt; 0xc eg: 60 -&gt; 0x3c
	 * 
	 * @param i
	 *            integer that you want to transform in hexadecimal.
	 * 
	 * @return hexadecimal string.
	 */
	private String toHexString(int i) {
		// Masking prints negative bytes as two digits, e.g. -1 gives 0xff; higher bits are
		// dropped, so 0x128 gives 0x28.
		return "0x" + Integer.toHexString( i & 0xff );
	}
	

	/**
	 * `Formats' internal error like `format' function. Returns the formatted
	 * message.
	 */
	@Override
	@Nullable
	public String getMessage() {
		// For example, inconsistentLibrary(3) yields ELF ERROR[2](3); when parts is null, no
		// parentheses follow.
		StringBuffer sb = new StringBuffer("ELF ERROR[");
		sb.append(this.kind);
		sb.append("]");
		char[][] parts = this.parts;
		if (parts != null) {
			sb.append('(');
			for (int partIndex = -1, nbParts = parts.length; ++partIndex < nbParts;) {
				if (partIndex > 0) {
					sb.append(',');
				}
				char[] part = parts[partIndex];
				assert part != null; // check[ArrayDim]
				sb.append(part);
			}
			sb.append(')');
		}
		return sb.toString();
	}

}
