/*
 * Extends the base optimizer map writer so that, after the inherited sections, it writes a kernel
 * element holding the resolver's code as a hex uid and the resolver's minor version as the feature
 * code chunk size. The getter overrides cast the inherited optimizer, type table and layouts to
 * the kernel types that the constructor receives.
 */
package com.bravetor.soar.optimizer.map;

import com.bravetor.soar.optimizer.KernelOptimizer;
import com.bravetor.soar.optimizer.layout.KernelLinker;
import com.bravetor.soar.optimizer.layout.ResolverAdapter;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class KernelMapWriter extends OptimizerMapWriter {
  private static final String kernelTag = "kernel";
  private static final String uidTag = "uid";
  private static final String featureCodeChunkSizeTag = "featureCodeChunkSize";

  public KernelMapWriter(KernelOptimizer optimizer, ResolverAdapter typeTable, KernelLinker layouts) {
    super(optimizer, typeTable, layouts);
  }

  @Override
  protected void writeSections(OutputStreamWriter fw) throws IOException {
    // The inherited sections are written first, so the kernel element always follows them.
    super.writeSections(fw);
    writeHeader(fw);
  }

  private void writeHeader(OutputStreamWriter fw) throws IOException {
    startElement(fw, KernelMapWriter.kernelTag);

    writeAttribute(fw, KernelMapWriter.uidTag, toHex(getTypeTable().getResolver().getCode()));
    // The chunk size attribute takes the resolver's minor version, written as an integer.
    writeIntAttribute(fw, KernelMapWriter.featureCodeChunkSizeTag, getTypeTable().getResolver().getMinorVersion());

    endElement(fw, KernelMapWriter.kernelTag);
  }

  @Override
  protected KernelOptimizer getOptimizer() {
    return(KernelOptimizer) super.getOptimizer();
  }

  @Override
  protected ResolverAdapter getTypeTable() {
    return(ResolverAdapter) super.getTypeTable();
  }

  @Override
  protected KernelLinker getLayouts() {
    return(KernelLinker) super.getLayouts();
  }
}
