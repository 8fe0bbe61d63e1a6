/*
 * Packages a kernel executable. It reads the ELF file named by the options and copies the bytes
 * between two UID symbols out of one data section. It then reads the file's build properties
 * through a debug reader found by ServiceLoader. Finally it writes an unchanged copy of the input
 * as <outputName>.out and a <outputName>.properties file holding the build properties plus the UID
 * in hex. execute drives every step and stops at the first stage that records an error through the
 * inherited error handler; extractSymbolRange reports its failures by throwing
 * KernelPackagerError, which execute catches and records.
 */
package com.fenreren.kf.tool.kernelpackager;

import com.bravetor.symbol.ByteSymbolTable;
import com.fenreren.e.elf.ElfException;
import com.fenreren.e.elf.ElfReader;
import com.fenreren.e.elfmodel.IntValue;
import com.fenreren.e.elfmodel.ValueHelper;
import com.fenreren.e.tree.ElfModule;
import com.fenreren.e.tree.Record;
import com.fenreren.format.Chunk;
import com.fenreren.format.Node;
import com.fenreren.format.Quantity;
import com.fenreren.format.Section;
import com.fenreren.format.Token;
import com.fenreren.product.AbstractProduct;
import com.fenreren.product.ProductOptions;
import com.fenreren.util.FileUtils;
import com.fenreren.kf.tool.kernelpackager.A.KernelPackagerError;
import com.fenreren.soar.reader.IDebugSoarFileReader;
import com.fenreren.soar.reader.IDebugSoarFileReaderSet;
import com.fenreren.soar.reader.ImageReadException;
import com.fenreren.soar.world.ISoarWorld;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.ServiceLoader;

public class KernelPackager extends AbstractProduct {
   
   protected ProductOptions createOptions() {
      return new KernelPackagerOptions();
   }

   public void execute() {
      KernelPackagerOptions options = this.getOptions();
      // All three options are checked before the hasErrors test, so every missing option is
      // reported in one run, not only the first.
      String executableFile = this.requireOption(options.executableFile, "executableFile");
      String outDir = this.requireOption(options.outputDir, "outputDir");
      String outputName = this.requireOption(options.outputName, "outputName");
      if (!this.getErrorHandler().hasErrors()) {
         byte[] execBuffer = this.loadFile(executableFile);
         if (execBuffer != null) {
            ByteSymbolTable symbolTable = new ByteSymbolTable();
            ElfReader reader = new ElfReader(symbolTable);
            ElfModule img = this.loadImage(reader, executableFile, execBuffer);
            // When loading fails, loadImage records the error and img is null, so this check keeps
            // a null image away from the code below.
            if (!this.getErrorHandler().hasErrors()) {
               byte[] displayId = null;

               try {
                  // The names are added to the same table that was given to the ElfReader, which
                  // is what lets extractSymbolRange compare name arrays by identity.
                  byte[] uidSymbolStart = symbolTable.addSymbol(options.getUidSymbolStart().getBytes());
                  byte[] uidSymbolEnd = symbolTable.addSymbol(options.getUidSymbolEnd().getBytes());
                  displayId = this.extractSymbolRange(img, uidSymbolStart, uidSymbolEnd);
               } catch (KernelPackagerError error) {
                  this.getErrorHandler().addUnlocated(error);
                  return;
               }

               IDebugSoarFileReader soarFileReader = getDebugSoarFileReader();
               if (soarFileReader == null) {
                  this.getErrorHandler().addUnlocated(new KernelPackagerError().cannotConnectSoarModelReader());
               } else {
                  // In the ELF header data encoding, value 2 means big-endian, so the debug
                  // reader's byte order follows the executable.
                  soarFileReader.setBigEndianness(img.getDataEncoding() == 2);

                  ISoarWorld world;
                  try {
                     // The debug reader reads the file again by its path instead of reusing
                     // execBuffer.
                     world = soarFileReader.read(executableFile);
                  } catch (ImageReadException exception) {
                     this.getErrorHandler().addUnlocated(new KernelPackagerError().cannotLoadSoarWorld(exception.getMessage()));
                     return;
                  }

                  Properties kernelProps = world.getBuildProperties();
                  // Output files are written only when both kernel.name and kernel.version are
                  // present and non-empty.
                  if (this.checkKernelMetadata(kernelProps)) {
                     // For example, outDir "build" and outputName "k1" give absolute paths ending
                     // in build/k1.out and build/k1.properties.
                     String outFileName = new File(outDir, outputName + ".out").getAbsolutePath();
                     // A failed write of the .out copy is recorded, but the properties file is
                     // still written afterwards.
                     this.writeFile(outFileName, execBuffer);
                     String propertiesFileName = new File(outDir, outputName + ".properties").getAbsolutePath();
                     Properties properties = new Properties();
                     Iterator keyIterator = kernelProps.keySet().iterator();

                     while(keyIterator.hasNext()) {
                        Object key = keyIterator.next();
                        properties.put(key, kernelProps.get(key));
                     }

                     // This is put after the copy, so the UID replaces any build property with the
                     // same key; for example, bytes 0x0A 0xFF are stored as "0aff".
                     properties.put(options.uidKey, this.toHex(displayId));
                     ByteArrayOutputStream propertiesWriter = new ByteArrayOutputStream();

                     try {
                        // Properties.store writes escaped key=value lines in ISO 8859-1, preceded
                        // by a timestamp comment line.
                        properties.store(propertiesWriter, null);
                     } catch (IOException ignored) {
                        // an in-memory stream does not fail
                     }

                     this.writeFile(propertiesFileName, propertiesWriter.toByteArray());
                  }
               }
            }
         }
      }
   }

   private ElfModule loadImage(ElfReader reader, String executableFile, byte[] execBuffer) {
      try {
         return reader.loadImage(executableFile, execBuffer);
      } catch (ElfException loadError) {
         // The ELF error is recorded against the file name and null is returned, so callers must
         // check hasErrors before using the result.
         this.getErrorHandler().add(executableFile, loadError);
         return null;
      }
   }

   protected byte[] loadFile(String fileName) {
      // A null buffer is treated as a failed read and recorded as a kind 1 error located at the
      // file name; the null is still returned for the caller to check.
      byte[] buffer = FileUtils.readFileBytes(fileName);
      if (buffer == null) {
         this.getErrorHandler().add(fileName, new KernelPackagerError().couldNotLoadFile(fileName));
      }

      return buffer;
   }

   private boolean checkKernelMetadata(Properties kernelProps) {
      String kname = kernelProps.getProperty("kernel.name");
      String kversion = kernelProps.getProperty("kernel.version");
      if (kname != null && !kname.equals("") && kversion != null && !kversion.equals("")) {
         return true;
      } else {
         this.getErrorHandler().add(new KernelPackagerError().cannotFoundKernelMetadata());
         return false;
      }
   }

   private void writeFile(String outFileName, byte[] buffer) {
      File f = new File(outFileName);
      File parentDir = f.getParentFile();
      // This creates any missing output directories, which must exist for the write below to
      // succeed.
      parentDir.mkdirs();
      boolean status = FileUtils.writeFileBytes(buffer, 0, buffer.length, outFileName);
      if (!status) {
         this.getErrorHandler().addUnlocated(new KernelPackagerError().couldNotWriteFile(outFileName));
      } else if (status && this.shouldPrint(1, false)) {
         System.out.println("Successfully generated " + outFileName);
      }

   }

   private String toHex(byte[] bytes) {
      StringBuilder builder = new StringBuilder();

      for (byte b : bytes) {
         // Masking with 255 maps negative bytes into 0..255, so (byte)-1 becomes 255 and prints
         // "ff". Values below 16 get a leading zero, so every byte becomes two lowercase hex
         // digits, and an empty array gives "".
         int byteToInt = b & 255;
         if (byteToInt < 16) {
            builder.append('0');
         }

         builder.append(Integer.toHexString(byteToInt));
      }

      return builder.toString();
   }

   private byte[] extractSymbolRange(ElfModule img, byte[] startSymbol, byte[] endSymbol) {
      // Symbols are gathered from every Section in the module; when a name occurs more than once,
      // the last matching token seen wins.
      ArrayList sections = new ArrayList();
      ValueHelper.collectOfType(img, Section.class, sections);
      Token startSym = null;
      Token endSym = null;
      Iterator sectionIterator = sections.iterator();

      while(sectionIterator.hasNext()) {
         for (Token sym : ((Section)sectionIterator.next()).getSymbols()) {
            // names come from the same symbol table and are compared by identity
            if (sym.getNameBytes() == startSymbol) {
               startSym = sym;
            } else if (sym.getNameBytes() == endSymbol) {
               endSym = sym;
            }
         }
      }

      if (startSym == null) {
         throw new KernelPackagerError().symbolNotFound(startSymbol);
      } else if (endSym == null) {
         throw new KernelPackagerError().symbolNotFound(endSymbol);
      } else {
         // The start symbol's section decides which data block is used; the end symbol must
         // resolve to the very same Node object.
         Node startSection = this.findSection(img, startSym);
         // Reason codes: 1 means no section holds the symbol's offset, 2 means the section is not a Chunk,
         // and 3 means the end symbol lies in a different section.
         if (startSection == null) {
            throw new KernelPackagerError().unexpectedSymbol(startSymbol, 1);
         } else if (!(startSection instanceof Chunk)) {
            throw new KernelPackagerError().unexpectedSymbol(startSymbol, 2);
         } else if (startSection != this.findSection(img, endSym)) {
            throw new KernelPackagerError().unexpectedSymbol(endSymbol, 3);
         } else {
            Chunk dataSection = (Chunk)startSection;
            // Symbol values are 32-bit IntValues; a 64-bit file gives the section a LongValue address.
            Quantity startAddress = startSym.getValue().subtract(new IntValue(dataSection.getAddress().longValue()));
            // The start offset must fall inside [0, size) of the section and the end offset, whose
            // byte is excluded, inside [0, size].
            if (!startAddress.lessThanInt(0) && !startAddress.isGreaterOrEqual(new IntValue(dataSection.getSize()))) {
               Quantity stopAddress = endSym.getValue().subtract(new IntValue(dataSection.getAddress().longValue()));
               if (!stopAddress.lessThanInt(0) && !stopAddress.isGreaterThan(new IntValue(dataSection.getSize()))) {
                  // Continuing the example with section size 0x100 and an end symbol at 0x1020:
                  // the stop offset is 0x20 and the length is 16, so content bytes 0x10 through
                  // 0x1F are copied. An end symbol at 0x1100 is accepted, but a start symbol at
                  // 0x1100 is not.
                  int length = stopAddress.subtract(startAddress).intValue();
                  // An end symbol that lies below the start symbol gives a negative length, which
                  // is reported as reason 1 against the end name.
                  if (length < 0) {
                     throw new KernelPackagerError().unexpectedSymbol(endSymbol, 1);
                  }
                  byte[] result = new byte[length];
                  System.arraycopy(dataSection.getContent(), startAddress.intValue(), result, 0, length);
                  return result;
               } else {
                  throw new KernelPackagerError().unexpectedSymbol(endSymbol, 1);
               }
            } else {
               throw new KernelPackagerError().unexpectedSymbol(startSymbol, 1);
            }
         }
      }
   }

   /**
    * Returns the symbol's own section when it has one. Otherwise returns the first Chunk
    * whose half-open range [address, address + size) holds the symbol value, or null.
    */
   private Node findSection(ElfModule img, Token sym) {
      Node section = sym.getSection();
      if (section != null) {
         return section;
      } else {
         // fall back to the data section whose address range holds the symbol value
         for (Record s : img.sections) {
            if (s instanceof Chunk) {
               Chunk elfSection = (Chunk)s;
               Quantity start = new IntValue(elfSection.getAddress().longValue());
               int size = elfSection.getSize();
               Quantity symValue = sym.getValue();
               // The range is half-open: for example, a section at 0x2000 of size 0x40 holds
               // symbol values 0x2000 through 0x203F but not 0x2040.
               if (start.isLessOrEqual(symValue) && start.addInt(size).isGreaterThan(symValue)) {
                  return elfSection;
               }
            }
         }

         return null;
      }
   }

   private String requireOption(String optionValue, String optionName) {
      // Only null counts as missing, so an empty string passes. The value is returned even when it
      // is missing, so execute can check every option before it stops.
      if (optionValue == null) {
         this.getErrorHandler().addUnlocated(new KernelPackagerError().missingOption(optionName));
      }

      return optionValue;
   }

   public KernelPackagerOptions getOptions() {
      return (KernelPackagerOptions)super.getOptions();
   }

   public static IDebugSoarFileReader getDebugSoarFileReader() {
      // Providers are looked up through the class loader of IDebugSoarFileReaderSet. The first set
      // that supplies an "elf" reader wins, and null means none did, which execute reports as
      // cannotConnectSoarModelReader.
      Iterator iterator = ServiceLoader.load(IDebugSoarFileReaderSet.class, IDebugSoarFileReaderSet.class.getClassLoader()).iterator();

      while(iterator.hasNext()) {
         IDebugSoarFileReaderSet readerSet = (IDebugSoarFileReaderSet)iterator.next();
         IDebugSoarFileReader reader = readerSet.getReader("elf");
         if (reader != null) {
            return reader;
         }
      }

      return null;
   }
}
