/*
 * Loads an ELF image with a fresh symbol table, finds the section named by
 * ImageBuilder.debugSuffix, and parses its bytes as properties text into the world it returns.
 * Each failure becomes an ImageReadException: an unreadable file, an ElfException, a missing
 * section or malformed properties.
 */
package com.fenreren.soar.reader.elf;

import com.bravetor.soar.optimizer.codegen.ImageBuilder;
import com.bravetor.symbol.ByteSymbolTable;
import com.fenreren.e.elf.ElfException;
import com.fenreren.e.elf.ElfReader;
import com.fenreren.e.tree.ElfModule;
import com.fenreren.e.tree.Record;
import com.fenreren.format.Blob;
import com.fenreren.format.Chunk;
import com.fenreren.soar.reader.IDebugSoarFileReader;
import com.fenreren.soar.reader.ImageReadException;
import com.fenreren.soar.world.ISoarWorld;
import com.fenreren.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Reads the world of an ELF SOAR image: the build properties stored, as properties-file text, in its
 * debug SOAR section, which the optimizer's kernel build writes (ImageBuilder.createDataNode).
 */
public class ElfSoarFileReader implements IDebugSoarFileReader {

	/**
	 * The section name as text, decoded from the suffix bytes with the platform charset; it only
	 * appears in the missing-section message.
	 */
	public static final String BUILD_PROPERTIES_SECTION = new String(ImageBuilder.debugSuffix);

	/**
	 * Properties text reads the same in either byte order, so nothing depends on it yet.
	 */
	private boolean bigEndian;

	@Override
	public void setBigEndianness(boolean bigEndian) {
		this.bigEndian = bigEndian;
	}

	@Override
	public ISoarWorld read(String fileName) throws ImageReadException {
		byte[] data = FileUtils.readFileBytes(fileName);
		if (data == null) {
			throw new ImageReadException("cannot read " + fileName);
		}
		ByteSymbolTable symbols = new ByteSymbolTable();
		ElfModule image;
		try {
			image = new ElfReader(symbols).loadImage(fileName, data);
		} catch (ElfException e) {
			throw new ImageReadException(e.render());
		}
		// The name is made a symbol of the same table the ElfReader filled, so the lookup compares
		// against names as that reader entered them.
		Record section = image.findByName(symbols.addSymbol(ImageBuilder.debugSuffix));
		byte[] text;
		// Either node kind carries the raw section bytes; any other result, null included, means
		// the image has no such section.
		if (section instanceof Chunk) {
			text = ((Chunk) section).getContent();
		} else if (section instanceof Blob) {
			text = ((Blob) section).getContent();
		} else {
			throw new ImageReadException("no section " + BUILD_PROPERTIES_SECTION + " in " + fileName);
		}
		final Properties properties = new Properties();
		try {
			properties.load(new ByteArrayInputStream(text));
		} catch (IOException | IllegalArgumentException e) {
			throw new ImageReadException("bad build properties in " + fileName + ": " + e.getMessage());
		}
		// Every call of getBuildProperties returns this same Properties instance, not a copy.
		return new ISoarWorld() {
			@Override
			public Properties getBuildProperties() {
				return properties;
			}
		};
	}
}
