/*
 * Builds kernel packager diagnostics by chaining: a caller creates an instance, then one factory
 * method sets the inherited kind code and argument strings and returns the same object. For
 * example, new KernelPackagerError().couldNotLoadFile(name) gives kind 1 with arguments {name}. An
 * instance is an error unless deprecatedFeature is called with isWarning true, and it can carry a
 * start/stop range.
 */
package com.fenreren.kf.tool.kernelpackager.A;

import com.fenreren.product.error.ReportableError;

public class KernelPackagerError extends ReportableError implements b {
   public boolean isWarning;
   public int start;
   public int stop;

   /**
    * With no range given, both start and stop are -1.
    */
   public KernelPackagerError() {
      this.isWarning = false;
      this.stop = -1;
      this.start = -1;
   }

   public KernelPackagerError(int start, int stop) {
      this.isWarning = false;
      this.start = start;
      this.stop = stop;
   }

   public int getStart() {
      return this.start;
   }

   public int getEnd() {
      return this.stop;
   }

   public String[] messageTemplates() {
      return a.messages;
   }

   public boolean isError() {
      return !this.isWarning;
   }

   public boolean isWarning() {
      return this.isWarning;
   }

   /**
    * Each factory method changes and returns this object, so calling a second factory method on
    * the same instance overwrites the earlier kind and arguments.
    */
   public KernelPackagerError couldNotLoadFile(String fileName) {
      this.kind = 1;
      this.arguments = new String[]{fileName};
      return this;
   }

   public KernelPackagerError couldNotWriteFile(String fileName) {
      this.kind = 2;
      this.arguments = new String[]{fileName};
      return this;
   }

   public ReportableError deprecatedFeature(String optionName, boolean isWarning) {
      this.isWarning = isWarning;
      this.kind = 3;
      this.arguments = new String[]{optionName};
      return this;
   }

   public ReportableError exclusiveOptions(String option, String otherOption) {
      this.kind = 4;
      this.arguments = new String[]{option, otherOption};
      return this;
   }

   protected String getCategory() {
      return "KERNEL PACKAGER";
   }

   public ReportableError missingOption(String optionName) {
      this.kind = 5;
      this.arguments = new String[]{optionName};
      return this;
   }

   public KernelPackagerError symbolNotFound(byte[] whichOne) {
      this.kind = 6;
      // new String(byte[]) decodes the symbol name bytes with the platform default charset.
      this.arguments = new String[]{new String(whichOne)};
      return this;
   }

   public KernelPackagerError unexpectedSymbol(byte[] symName, int reason) {
      this.kind = 7;
      this.arguments = new String[]{new String(symName), String.valueOf(reason)};
      return this;
   }

   public KernelPackagerError cannotConnectSoarModelReader() {
      // Kinds 8 and 9 take no arguments, so this method and cannotFoundKernelMetadata do not
      // assign the arguments field.
      this.kind = 8;
      return this;
   }

   public KernelPackagerError cannotFoundKernelMetadata() {
      this.kind = 9;
      return this;
   }

   public KernelPackagerError cannotLoadSoarWorld(String message) {
      this.kind = 10;
      this.arguments = new String[]{message};
      return this;
   }
}
