/*
 * Loads a relocatable ELF feature object from a stream, links it against the running kernel and
 * registers it as a Feature, and later unlinks it. load checks the ABI version and the kernel
 * signature bytes carried in the object, resolves the type header address, lets the subclass apply
 * each relocation section, transfers the sections and hands the features header to the native
 * side. The foLoader field is set only for the duration of load, so symbol lookups and subclass
 * relocation code must run inside that call. Allocators of features loaded without a custom handle
 * are kept in a map until unload releases them.
 */
package com.fenreren.kf;

import com.fenreren.elflw.allocator.SectionAllocator;
import com.fenreren.elflw.input.AbstractElfLoader;
import com.fenreren.elflw.nodes.AllocationSection;
import com.fenreren.elflw.nodes.ElfRelocatableUnit;
import com.fenreren.elflw.nodes.ElfUnit;
import com.fenreren.elflw.nodes.ProgAllocationSection;
import com.fenreren.elflw.nodes.ProgSection;
import com.fenreren.elflw.nodes.RelocationSection;
import com.fenreren.elflw.nodes.Section;
import com.fenreren.elflw.nodes.SymbolTableEntry;
import com.fenreren.elflw.nodes.SymbolTableSection;

import ej.annotation.Nullable;
import ej.bon.Constants;
import ej.kf.AlreadyLoadedFeatureException;
import ej.kf.Feature;
import ej.kf.IncompatibleFeatureException;
import ej.kf.InvalidFormatException;
import ej.kf.Kernel;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Common implementation of an IFeatureLoader (refer to the Kernel Feature API) for a dynamic feature.
 */
public abstract class CommonDynamicFeatureLoader implements IFeatureLoader {

	/**
	 * Error codes passed to InvalidFormatException; for example a symbol lookup that finds no
	 * match throws UNKNOWN_SYMBOL together with the symbol name.
	 */
	public static final int UNKNOWN_SYMBOL = 50;
	public static final int UNDEFINED_SYMBOL = 51;
	public static final int RELOCATION_ERROR1 = 52;
	public static final int RELOCATION_ERROR2 = 53;
	public static final int UNEXPECTED_LOADFEATURE_ERROR = 54;
	public static final int INVALID_ALIGNMENT = 55;
	public static final int UNEXPECTED_COPY_ERROR = 56;
	public static final int OOME_KERNEL_WORKING_BUFFER = 57;
	public static final int TOO_MANY_DYNAMIC_FEATURES = 58;
	public static final int CORRUPTED_CUSTOM_INSTALLED_FEATURE = 59;
	public static final int INVALID_CUSTOM_INSTALLED_FEATURE_ALIGNMENT = 60;
	public static final int OVERLAP_ROM_AREA = 61;
	public static final int OVERLAP_RAM_AREA = 62;
	public static final int RAM_ADDRESS_CHANGED_CUSTOM_INSTALLED_FEATURE = 63;

	/**
	 * Keys of build-time constants read through Constants.getString, getBoolean and getInt; each
	 * key is this prefix plus a suffix.
	 */
	private static final String CONSTANT_PREFIX = "com.bravetor.runtime.kf.link.";
	protected static final String DEBUG_CONSTANT = CONSTANT_PREFIX + "debug.enabled";
	protected static final String RELOC_CHUNK_CONSTANT = CONSTANT_PREFIX + "chunk.relocations.count";
	public static final String TMP_TRANSFER_BUFFER_SIZE_CONSTANT = CONSTANT_PREFIX + "transferbuffer.size";

	/**
	 * Its value is prepended to each of the three symbol names below.
	 */
	private static final String ARCH_SYMBOL_PREFIX_CONSTANT = CONSTANT_PREFIX + "symbol.prefix";

	/**
	 * Symbol names are held as bytes because they are compared byte by byte with the names in the
	 * object's symbol table.
	 */
	private static final byte[] TYPES_HEADER_SYMBOL;
	private static final byte[] FEATURES_START_SYMBOL;
	private static final byte[] KERNEL_SIGNATURE_SYMBOL;


	static {
		// Built once at class load; getBytes uses the platform default charset, so the result must
		// match the byte encoding of the object's symbol names for lookups to succeed.
		String symbolPrefix = Constants.getString(ARCH_SYMBOL_PREFIX_CONSTANT);
		TYPES_HEADER_SYMBOL = (symbolPrefix + "_java_header_types_start").getBytes();
		FEATURES_START_SYMBOL = (symbolPrefix + "_java_features_start").getBytes();
		KERNEL_SIGNATURE_SYMBOL = (symbolPrefix + "_java_kernel_signature_start").getBytes();
	}

	/**
	 * Loader of the object being loaded; set at the start of load, cleared in its finally block,
	 * and read through getFoLoader by symbol lookups and subclass relocation code.
	 */
	@Nullable
	protected FoLoader foLoader;

	/**
	 * Resolved address of the types header symbol; set in load before resolveRelocations so
	 * subclasses can pass it to the native relocation routines.
	 */
	protected int typeHeaderAddress;

	/**
	 * Allocators of features loaded without a custom handle; unload removes and reclaims the
	 * entry, so section memory lives as long as the feature.
	 */
	private final HashMap<Feature, SectionAllocator> featureAllocationData = new HashMap<>();

	/**
	 * Called by resolveRelocations once for each relocation section whose target is a
	 * ProgAllocationSection; may throw InvalidFormatException on a relocation it cannot apply.
	 */
	protected abstract void applyRelocations(RelocationSection rs, ProgAllocationSection relocatedSection)
			throws InvalidFormatException;

	/**
	 * load compares the unit's ABI version with this value and throws
	 * IncompatibleFeatureException(3) on a mismatch.
	 */
	protected abstract int getSupportedABIVersion();

	@Override
	public boolean canLoad(byte[] signature) {
		return AbstractElfLoader.canLoad(signature);
	}

	@Override
	public boolean canUnload() {
		return true;
	}

	@Override
	public Feature load(byte[] signature, InputStream is)
			throws IOException, InvalidFormatException, IncompatibleFeatureException, AlreadyLoadedFeatureException {

		// Holds the memory of all sections; reclaimed on failure, right after success when a
		// custom handle exists, or at unload otherwise.
		NativeSectionAllocator sectionAllocator = new NativeSectionAllocator();

		// Published in the field so getSymbolEntry and subclass code can reach the current unit
		// during the steps below.
		FoLoader foLoader = this.foLoader = new FoLoader(sectionAllocator);
		Feature feature = null;
		int customFeatureHandle;
		try {
			// First step - load the Feature Object(s) in memory.
			foLoader.loadFO(signature, is);
			ElfRelocatableUnit unit = foLoader.getCurrentUnit();
			int abiVersion = unit.abiVersion;
			if (abiVersion != getSupportedABIVersion()) {
				throw new IncompatibleFeatureException(3);
			}

			// Second step - check if the kernel has been modified
			SymbolTableEntry expectedKernelSignatureEntry = getSymbolEntry(KERNEL_SIGNATURE_SYMBOL);
			// The signature bytes copied out of the object's own section are checked natively
			// against the running kernel, passing unit.lsbAndNotMsb along.
			if (!KernelNatives.checkKernel(extractTargetBytes(expectedKernelSignatureEntry), unit.lsbAndNotMsb)) {
				// Kernel has been replaced or modified
				throw new IncompatibleFeatureException(1);
			}

			// Third step - get some symbols / start addresses
			typeHeaderAddress = getSymbolAddress(TYPES_HEADER_SYMBOL);

			Section[] sections = unit.getSections();

			// Apply relocations for all the Feature Objects.
			resolveRelocations(sections);

			// Only when the debug constant is set, prints each resolved global symbol after
			// relocation.
			if (Constants.getBoolean(DEBUG_CONSTANT)) {
				dumpResolvedSymbols(unit);
			}

			// Fourth step - Allocate memory and transfer the Feature Objects.
			int featuresHeaderStart = getSymbolAddress(FEATURES_START_SYMBOL);
			// The features header address resolved just above is used both for the transfer and
			// for addLinkedFeature below.
			foLoader.transferToRelocatedSections(featuresHeaderStart);

			// Fifth step - DynamicLoaderNatives.addLinkedFeature() updates the kernel infos
			// to enable the new Feature Object and returns a (platform specific) Feature
			// descriptor.
			feature = addLinkedFeature(featuresHeaderStart, foLoader.getCustomFeatureHandle(), true);
			assert feature != null;

		} finally {
			// Read even on failure, because a custom handle may already be held by the loader and
			// must then be released.
			customFeatureHandle = foLoader.getCustomFeatureHandle();
			// A null feature means an exception escaped or addLinkedFeature returned null; either
			// way the section memory is reclaimed.
			if (feature == null) {
				sectionAllocator.reclaim();
				// Loading failed: the custom Feature handle is not used and must be made
				// available for other Features.
				if (customFeatureHandle != 0) {
					DynamicLoaderNatives.freeFeature(customFeatureHandle);
				}
			}
			// Cleared in every case, so getFoLoader asserts if called outside a load.
			this.foLoader = null;
		}
		assert feature != null;
		// With no custom handle the allocator is kept in featureAllocationData until unload; with
		// one, the allocator is reclaimed immediately.
		if (customFeatureHandle == 0) {
			featureAllocationData.put(feature, sectionAllocator);
		} else {
			// Free the native resources of this feature implementation.
			sectionAllocator.reclaim();
		}
		return feature;
	}

	/**
	 * Sections of other kinds, and relocation sections whose target is not a
	 * ProgAllocationSection, are skipped.
	 */
	protected void resolveRelocations(Section[] sections) throws InvalidFormatException {
		for (Section section : sections) {
			if (section instanceof RelocationSection) {
				RelocationSection rs = (RelocationSection) section;
				Section targetSection = getRelocatedSection(rs);
				if (targetSection instanceof ProgAllocationSection) {
					applyRelocations(rs, (ProgAllocationSection) targetSection);
				}
			}
		}
	}

	/**
	 * Returns null when the native side answers IGNORE, either from the kernel check or from
	 * linking. The kernel check runs only for a non-zero custom handle; the link result is then
	 * either a code in the error range or the feature section descriptor. For example a result of
	 * -3 (LINK_FEATURE_ALREADY_INSTALLED) looks up the existing feature and throws
	 * AlreadyLoadedFeatureException with it, while any value outside -5..-1 becomes the descriptor
	 * of the new Feature.
	 */
	@Nullable
	private Feature addLinkedFeature(int featuresHeaderStart, int customFeatureHandle, boolean noCallback)
			throws AlreadyLoadedFeatureException, InvalidFormatException, IncompatibleFeatureException {
		if (customFeatureHandle != 0) {
			int checkKernelResult = DynamicLoaderNatives.checkKernel(customFeatureHandle);
			switch (checkKernelResult) {
			case DynamicLoaderNatives.CHECK_KERNEL_OK:
				break;
			case DynamicLoaderNatives.CHECK_KERNEL_IGNORE:
				return null;
			case DynamicLoaderNatives.CHECK_KERNEL_CORRUPTED_CONTENT:
				throw new InvalidFormatException(CORRUPTED_CUSTOM_INSTALLED_FEATURE);
			case DynamicLoaderNatives.CHECK_KERNEL_INCOMPATIBLE_KERNEL_WRONG_UID:
				throw new IncompatibleFeatureException(1);
			case DynamicLoaderNatives.CHECK_KERNEL_INCOMPATIBLE_KERNEL_WRONG_ADDRESSES:
				throw new IncompatibleFeatureException(2);
			case DynamicLoaderNatives.CHECK_KERNEL_RAM_ADDRESS_CHANGED:
				throw new InvalidFormatException(RAM_ADDRESS_CHANGED_CUSTOM_INSTALLED_FEATURE);
			default:
				throw new AssertionError();
			}
		}

		// Add the Feature reference and update the kernel data structures.
		long result = DynamicLoaderNatives.addLinkedFeature(featuresHeaderStart, customFeatureHandle, noCallback);
		if (result >= DynamicLoaderNatives.LINK_FEATURE_ERROR_CODE_MIN
				&& result <= DynamicLoaderNatives.LINK_FEATURE_ERROR_CODE_MAX) {
			// The cast is lossless because the range check above limits result to -5..-1.
			switch ((int) result) {
			case DynamicLoaderNatives.LINK_FEATURE_IGNORE:
				return null;
			case DynamicLoaderNatives.LINK_FEATURE_TOO_MANY_INSTALLED:
				throw new InvalidFormatException(TOO_MANY_DYNAMIC_FEATURES);
			case DynamicLoaderNatives.LINK_FEATURE_ALREADY_INSTALLED:
				// Read right after the failing link, the descriptor identifies the feature already
				// present.
				long previousFeatureSectionDescriptor = DynamicLoaderNatives.getAlreadyInstalledFeatureDescriptor();
				Feature f = Kernel.getFeatureByDescriptor(previousFeatureSectionDescriptor);
				assert f != null;
				throw new AlreadyLoadedFeatureException(f);
			case DynamicLoaderNatives.LINK_FEATURE_ROM_OVERLAP:
				throw new InvalidFormatException(OVERLAP_ROM_AREA);
			case DynamicLoaderNatives.LINK_FEATURE_RAM_OVERLAP:
				throw new InvalidFormatException(OVERLAP_RAM_AREA);
			default:
				throw new AssertionError();
			}
		}
		long featureSectionDescriptor = result;
		return new Feature(this, featureSectionDescriptor, customFeatureHandle);
	}

	/**
	 * Relinks each custom installed feature recorded natively, indices 0 to count-1, with a
	 * features header of 0 and callbacks enabled; features answered with IGNORE are skipped, and
	 * any other error stops the loop by throwing.
	 */
	@Override
	public void loadInstalledFeatures()
			throws InvalidFormatException, IncompatibleFeatureException, AlreadyLoadedFeatureException {
		int nbCustomInstalledFeatures = DynamicLoaderNatives.getCustomInstalledFeaturesCount();
		for (int i = 0; i < nbCustomInstalledFeatures; i++) {
			int customFeatureHandle = DynamicLoaderNatives.getCustomInstalledFeatureHandle(i);
			assert customFeatureHandle != 0;
			Feature f = addLinkedFeature(0, customFeatureHandle, false);
			if (f != null) {
				Kernel.addInstalledFeature(f);
			}
		}
	}

	/**
	 * Walks the symbol table from the last entry down to index 1, skipping the ELF null symbol at
	 * 0, and stops at the first local symbol since ELF places locals before globals; entries
	 * without a target section are not printed.
	 */
	private void dumpResolvedSymbols(ElfRelocatableUnit unit) throws InvalidFormatException {
		SymbolTableSection section = getSymbolTableSection(unit);
		int nbEntries = section.nbEntries();
		for (int i = nbEntries; --i > 0;) {
			SymbolTableEntry entry = AbstractElfLoader.loadSymbolTableEntry(unit, section, i);
			assert entry != null;
			if (entry.isLocal()) {
				break;
			}
			Section targetSection = entry.targetSection;
			if (targetSection != null) {
				int address = getSymbolAddress(entry);
				System.out.println(new String(entry.name) + " = " + address + " / " + toHexString(address));
			}
		}
	}

	private SymbolTableSection getSymbolTableSection(ElfUnit unit) {
		SymbolTableSection symbolTableSection = unit.symbolTableSection;
		assert symbolTableSection != null;
		return symbolTableSection;
	}

	/**
	 * Copies size bytes starting at the symbol's value, taken as an offset into its section's
	 * data; the cast throws if that section is not a ProgAllocationSection.
	 */
	private byte[] extractTargetBytes(SymbolTableEntry s) {
		byte[] targetBytes = new byte[s.size];
		Section targetSection = s.targetSection;
		assert targetSection != null;
		((ProgAllocationSection) targetSection).data.copyTo(s.value, targetBytes, 0, s.size);
		return targetBytes;
	}

	/**
	 * Left-pads to eight hex digits: 0x1a gives "1a", six zeros are added, result "0x0000001a";
	 * negative values already have eight digits and get no padding.
	 */
	private String toHexString(int address) {
		StringBuffer sb = new StringBuffer();
		sb.append("0x");
		String str = Integer.toHexString(address);
		int length = str.length();
		for (int i = 8 - length; --i >= 0;) {
			sb.append('0');
		}
		sb.append(str);
		return sb.toString();
	}

	protected ProgSection getRelocatedSection(RelocationSection rs) {
		ProgSection targetSection = rs.targetSection;
		assert targetSection != null;
		return targetSection;
	}

	/**
	 * Scans from the last entry down to index 1, so index 0 is never matched and among duplicate
	 * names the highest index wins; throws UNKNOWN_SYMBOL when nothing matches.
	 */
	private SymbolTableEntry getSymbolEntry(byte[] symbolName) throws InvalidFormatException {
		ElfUnit unit = getFoLoader().getCurrentUnit();
		SymbolTableSection section = getSymbolTableSection(unit);
		int nbEntries = section.nbEntries();
		for (int i = nbEntries; --i > 0;) {
			SymbolTableEntry entry = AbstractElfLoader.loadSymbolTableEntry(unit, section, i);
			assert entry != null;
			if (equals(entry.name, symbolName)) {
				return entry;
			}
		}
		throw new InvalidFormatException(UNKNOWN_SYMBOL, new String(symbolName));
	}

	protected FoLoader getFoLoader() {
		FoLoader foLoader = this.foLoader;
		assert foLoader != null;
		return foLoader;
	}

	private int getSymbolAddress(byte[] symbolName) throws InvalidFormatException {
		return getSymbolAddress(getSymbolEntry(symbolName));
	}

	/**
	 * Absolute symbols return their value as is; others add the value to the section's relocated
	 * address, e.g. a section at 0x20000000 with value 0x40 gives 0x20000040, narrowed to int.
	 */
	private int getSymbolAddress(SymbolTableEntry symbolEntry) throws InvalidFormatException {
		if (symbolEntry.isUndefined()) {
			throw new InvalidFormatException(UNDEFINED_SYMBOL, new String(symbolEntry.name));
		}
		if (symbolEntry.isAbsolute()) {
			return symbolEntry.value;
		} else {
			Section targetSection = symbolEntry.targetSection;
			assert targetSection != null;
			return (int) ((AllocationSection) targetSection).getRelocatedAddress() + symbolEntry.value;
		}
	}

	/**
	 * Lengths are compared first so the loop never indexes past either array; bytes are then
	 * compared from the end.
	 */
	public static boolean equals(byte[] array1, byte[] array2) {
		if (array1.length != array2.length) {
			return false;
		}
		for (int i = array1.length; --i >= 0;) {
			if (array1[i] != array2[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A failed native unlink raises AssertionError; only features loaded without a custom handle
	 * have an allocator entry, so a missing entry is expected.
	 */
	@Override
	public boolean unload(Feature f) {
		boolean result = DynamicLoaderNatives.unlink(f);
		if (!result) {
			throw new AssertionError();
		}
		SectionAllocator sectionAllocator = featureAllocationData.remove(f);
		if (sectionAllocator != null) {
			sectionAllocator.reclaim();
		}
		return true;
	}
}
