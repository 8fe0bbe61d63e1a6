package com.fenreren.elflw.nodes;

import com.fenreren.elflw.ElfConstants;
import com.fenreren.elflw.ElfGenerator;

import ej.annotation.Nullable;

/**
 * A single symbol of the current unit, see {@link SymbolTableSection}.
 * 
 * 
 */
public class SymbolTableEntry extends ElfLinkerNode implements ElfConstants {

	/**
	 * Type and binding of info (from ELF.h):
	 * 
	 * ELF defines the following macros for accessing the symbol table st_info index. STB_LOCAL 0;
	 * STB_GLOBAL 1; STB_WEAK 2; STB_LOPROC 13; STB_HIPROC 15;
	 * 
	 * ELF32_ST_BIND(info) ((info) >> 4) ELF32_ST_TYPE(info) ((info) & 0xf) ELF32_ST_INFO(bind, type) (((bind) << 4) +
	 * ((type) & 0xf))
	 */

	private static final int INFO_BINDING_OFFSET = 4;
	/**
	 * Binding sits in bits 4 to 7 of info and type in bits 0 to 3. For example, info 0x12 gives
	 * binding 1 (global) and type 2 (function).
	 */
	private static final int INFO_BINDING_MASK = 0xf;
	/**
	 * Constant that means no/other symbol section.
	 */
	public static final int NoMeanSectionIndex = -1;
	private static final int INFO_TYPE_OFFSET = 0;
	private static final int INFO_TYPE_MASK = 0xf;
	/**
	 * <b>st_name</b> This member holds an index into the object file’s symbol string table, which holds the character
	 * representations of the symbol names. If the value is non-zero, it represents a string table index that gives the
	 * symbol name. Otherwise, the symbol table entry has no name.
	 */
	public byte[] name;

	/**
	 * <b>st_value</b> This member gives the value of the associated symbol.
	 */
	public int value;

	/**
	 * <b>st_size</b> Many symbols have associated sizes. For example, a data object’ssize is the number of bytes
	 * contained in the object. This member holds 0 if the symbol has no size or an unknown size.
	 */
	public int size;

	/**
	 * <b>st_info</b> This member specifies the symbol’s type and binding attributes.
	 *
	 */
	public int info;

	/**
	 * <b>st_other</b> This member defines the symbol visibility.
	 */
	public int other;

	/**
	 * Section index.
	 */
	public int sectionIndex;

	/**
	 * Target section.
	 */
	public @Nullable Section targetSection;

	/**
	 * Symbol table entry. This constructor has to be used only if the section is unknown.
	 * 
	 * @param name
	 *            symbol name
	 * @param value
	 *            symbol value
	 * @param size
	 *            symbol size
	 * @param info
	 *            packed binding / type
	 * @param other
	 *            packed visibility + zero
	 * @param sectionIndex
	 *            section index or NoMeanSectionIndex if unknown
	 */
	public SymbolTableEntry(byte[] name, int value, int size, int info, int other, int sectionIndex) {
		// Leaves targetSection null, so the symbol is resolved by sectionIndex alone.
		this(name, value, size, info, other, sectionIndex, null);
	}

	/**
	 * Symbol table entry.
	 * 
	 * @param name
	 *            symbol name
	 * @param value
	 *            symbol value
	 * @param size
	 *            symbol size
	 * @param info
	 *            packed binding / type
	 * @param other
	 *            packed visibility + zero
	 * @param targetSection
	 *            target section
	 */
	public SymbolTableEntry(byte[] name, int value, int size, int info, int other, Section targetSection) {
		// sectionIndex is set to NoMeanSectionIndex, so isUndefined() and isAbsolute() are both
		// false for such entries.
		this(name, value, size, info, other, NoMeanSectionIndex, targetSection);
	}

	private SymbolTableEntry(byte[] name, int value, int size, int info, int other, int sectionIndex, @Nullable Section targetSection) {
		this.name = name;
		this.value = value;
		this.size = size;
		this.info = info;
		this.other = other;
		this.sectionIndex = sectionIndex;
		this.targetSection = targetSection;
	}

	/**
	 * Get the symbol type. Type is any of STT_*: symbol type is unspecified, associated with a data object or function,
	 * etc.
	 * 
	 * @return the type.
	 * @see ElfConstants#STT_NOTYPE
	 */
	public int getType() {
		return (info >>> INFO_TYPE_OFFSET) & INFO_TYPE_MASK;
	}

	/**
	 * Get the symbol binding. Binding is any of STB_*: symbol is local, global, or weak.
	 * 
	 * @return the binding.
	 */
	public int getBinding() {
		return (info >>> INFO_BINDING_OFFSET) & INFO_BINDING_MASK;
	}

	/**
	 * Get the symbol visibility. A symbol’s visibility determines how that symbol may be used once it has become part of
	 * an executable or shared object.
	 * 
	 * @return the visibility. Visibility is any of STV_*: accessed only within its defining component(s), normal, etc.
	 */
	public int getVisibility() {
		// Visibility is the low two bits of st_other; the other bits are left alone.
		return other & 0x3;
	}

	/**
	 * @param visibility
	 *            the symbol visibility. See {@link #getVisibility()}
	 */
	public void setVisibility(int visibility) {
		// Clears only the two visibility bits, so the other bits of other are kept.
		other = (other & 0xffff_fffc) | visibility;
	}

	/**
	 * @param size
	 *            the symbol size.
	 */
	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * @param type
	 *            the symbol type. See {@link #getType()}
	 */
	public void setType(int type) {
		// Clears the 4 type bits and keeps the binding bits before setting the new type.
		info = (info & ~(INFO_TYPE_MASK << INFO_TYPE_OFFSET)) | type << INFO_TYPE_OFFSET;
	}

	private void setBinding(int binding) {
		// Clears the 4 binding bits and keeps the type bits.
		info = (info & ~(INFO_BINDING_MASK << INFO_BINDING_OFFSET)) | binding << INFO_BINDING_OFFSET;
	}

	/**
	 * Set the symbol to local binding.
	 * 
	 * @see #INFO_BINDING_OFFSET
	 */
	public void setLocal() {
		setBinding(STB_LOCAL);
	}

	/**
	 * Set the symbol to weak binding.
	 * 
	 * @see #INFO_BINDING_OFFSET
	 */
	public void setWeak() {
		setBinding(STB_WEAK);
	}

	/**
	 * Set the symbol to global binding.
	 * 
	 * @see #INFO_BINDING_OFFSET
	 */
	public void setGlobal() {
		setBinding(STB_GLOBAL);
	}

	/**
	 * Set the symbol is a section.
	 * 
	 * @see #INFO_TYPE_OFFSET
	 */
	public void setTypeSection() {
		setType(STT_SECTION);
	}

	/**
	 * Set the symbol is a function.
	 * 
	 * @see #INFO_TYPE_OFFSET
	 */
	public void setTypeFunc() {
		setType(STT_FUNC);
	}

	/**
	 * Set the symbol is an object.
	 * 
	 * @see #INFO_TYPE_OFFSET
	 */
	public void setTypeObject() {
		setType(STT_OBJECT);
	}

	/**
	 * Set the symbol section index as a 'common block'.
	 */
	public void setSectionCommon() {
		// Only the section index changes; targetSection is left as it is.
		sectionIndex = SHN_COMMON;
	}

	/**
	 * @return true, if the symbol binding is local.
	 */
	public boolean isLocal() {
		return getBinding() == STB_LOCAL;
	}

	/**
	 * @return true, if the symbol binding is weak.
	 */
	public boolean isWeak() {
		return getBinding() == STB_WEAK;
	}

	/**
	 * @return true, if the symbol binding is global.
	 */
	public boolean isGlobal() {
		return getBinding() == STB_GLOBAL;
	}

	/**
	 * @return true, if the symbol is a section.
	 */
	public boolean isTypeSection() {
		return getType() == STT_SECTION;
	}

	/**
	 * @return true, if the symbol is a function.
	 */
	public boolean isTypeFunc() {
		return getType() == STT_FUNC;
	}

	/**
	 * @return true, if the symbol is a file.
	 */
	public boolean isTypeFile() {
		return getType() == STT_FILE;
	}

	/**
	 * @return true, if the symbol is a object.
	 */
	public boolean isTypeObject() {
		return getType() == STT_OBJECT;
	}

	/**
	 * @return true, if the symbol is absolute.
	 */
	public boolean isAbsolute() {
		// Both conditions must hold: no target section and index SHN_ABS.
		return targetSection == null && sectionIndex == SHN_ABS;
	}

	@Override
	public void generateUsing(ElfGenerator gen) {
		gen.generateSymbolTableEntry(this);
	}

	/**
	 * @param other
	 *            to compare to
	 * @return true if the two entries share the same name array
	 */
	public boolean equals(SymbolTableEntry other) {
		// Compares by identity of the name array, so names with equal bytes held in different
		// arrays do not match.
		if (this.name == other.name) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Symbol is undefined i.e. associated to no section nor relocated.
	 * 
	 * @return true, if symbol is undefined
	 */
	public boolean isUndefined() {
		// Checks sectionIndex only; targetSection is not looked at.
		return sectionIndex == ElfConstants.SHN_UNDEF;
	}
}
