package com.bravetor.soar.optimizer.map;

import com.fenreren.e.tree.Command;
import com.bravetor.soar.optimizer.KernelMetadataOptimizer;
import com.bravetor.soar.optimizer.allocation.OverrideAwareLoader;
import com.bravetor.soar.optimizer.layout.KernelClassResolver;
import com.bravetor.soar.optimizer.layout.ProgramInfo;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * This class generates a map file with the kernel uid, the compatible
 * kernels uids and the symbol table.
 */
public class SymbolMapWriter extends OptimizerMapWriter {
  private static final String kernelTag = "kernel";
  private static final String uidTag = "uid";
  private static final String compatibleTag = "compatible";
  private static final String tableTag = "table";
  private static final String symbolTag = "symbol";
  private static final String chunkSizeTag = "featureCodeChunkSize";
  private static final String nameTag = "name";

  /**
   * Constructs the map writer
   * @param optimizer
   */
  public SymbolMapWriter(KernelMetadataOptimizer optimizer, ProgramInfo fullResolver, OverrideAwareLoader allocator) {
    super(optimizer, fullResolver, allocator);
  }

  @Override
  protected void writeSections(OutputStreamWriter fw) throws IOException {
    // The parent's sections come first; the kernel element follows.
    super.writeSections(fw);

    // Writes the kernel element.
    writeSymbols(fw);
  }

  /**
   * @param fw the stream.
   * @throws IOException
   */
  private void writeSymbols(OutputStreamWriter fw) throws IOException {
    startElement(fw, SymbolMapWriter.kernelTag);

    ProgramInfo programInfo = getTypeTable();

    writeAttribute(fw, SymbolMapWriter.uidTag, toHex(programInfo.getData()));
    // The chunk size attribute is filled from getKind.
    writeIntAttribute(fw, SymbolMapWriter.chunkSizeTag, programInfo.getKind());

    // Writes compatible kernels UID.
    for (KernelClassResolver r : getOptimizer().getKernelMetadataList()) {
      writeCompatible(fw, r.getCode());

      byte[][] codes = r.getPages();

      for (byte[] code : codes) {
        writeCompatible(fw, code);
      }
    }

    // Writes symbols names
    Command[] sections = getOptimizer().getSections();

    // A null result omits the table; an empty array still writes an empty table element.
    if (sections != null) {
      startElement(fw, SymbolMapWriter.tableTag);

      for (Command section : sections) {
        startElement(fw, SymbolMapWriter.symbolTag);
        writeAttribute(fw, SymbolMapWriter.nameTag, section.getName());
        endElement(fw, SymbolMapWriter.symbolTag);
      }

      endElement(fw, SymbolMapWriter.tableTag);
    }
    endElement(fw, SymbolMapWriter.kernelTag);
  }

  /**
   * Writes a compatible element.
   * @param fw the stream.
   * @param bytes the uid of a compatible kernel.
   * @throws IOException when an I/O error occurs.
   */
  private void writeCompatible(OutputStreamWriter fw, byte[] bytes) throws IOException {
    startElement(fw, SymbolMapWriter.compatibleTag);
    writeAttribute(fw, SymbolMapWriter.uidTag, toHex(bytes));
    endElement(fw, SymbolMapWriter.compatibleTag);
  }

  @Override
  protected KernelMetadataOptimizer getOptimizer() {
    return(KernelMetadataOptimizer) super.getOptimizer();
  }

  @Override
  protected ProgramInfo getTypeTable() {
    return(ProgramInfo) super.getTypeTable();
  }

  @Override
  protected OverrideAwareLoader getLayouts() {
    return(OverrideAwareLoader) super.getLayouts();
  }
}
