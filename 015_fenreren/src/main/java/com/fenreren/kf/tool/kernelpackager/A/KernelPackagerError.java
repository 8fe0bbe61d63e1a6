package com.fenreren.kf.tool.kernelpackager.A;

import com.fenreren.product.error.e;

public class KernelPackagerError extends e implements b {
   public boolean isWarning;
   public int start;
   public int stop;

   /**
    * Positions default to -1 and isWarning to false, so a new error is fatal.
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

   public int startPosition() {
      return this.start;
   }

   public int stopPosition() {
      return this.stop;
   }

   /**
    * Every kind value set below selects an entry from this shared array.
    */
   public String[] getMessages() {
      return a.messages;
   }

   /**
    * Always the inverse of isWarning; only deprecatedFeature can turn an error into a warning.
    */
   public boolean isFatal() {
      return !this.isWarning;
   }

   public boolean isWarning() {
      return this.isWarning;
   }

   /**
    * Each factory sets kind and parts on this instance and returns it, so it can be thrown or
    * recorded in one expression. Reusing one instance overwrites the earlier kind.
    */
   public KernelPackagerError couldNotLoadFile(String fileName) {
      this.kind = 1;
      this.parts = new String[]{fileName};
      return this;
   }

   public KernelPackagerError couldNotWriteFile(String fileName) {
      this.kind = 2;
      this.parts = new String[]{fileName};
      return this;
   }

   public e deprecatedFeature(String optionName, boolean isWarning) {
      this.isWarning = isWarning;
      this.kind = 3;
      this.parts = new String[]{optionName};
      return this;
   }

   public e exclusiveOptions(String option, String otherOption) {
      this.kind = 4;
      this.parts = new String[]{option, otherOption};
      return this;
   }

   protected String a() {
      return "KERNEL PACKAGER";
   }

   public e missingOption(String optionName) {
      this.kind = 5;
      this.parts = new String[]{optionName};
      return this;
   }

   public KernelPackagerError symbolNotFound(char[] whichOne) {
      this.kind = 6;
      this.parts = new String[]{new String(whichOne)};
      return this;
   }

   public KernelPackagerError unexpectedSymbol(char[] symName, int reason) {
      this.kind = 7;
      this.parts = new String[]{new String(symName), String.valueOf(reason)};
      return this;
   }

   /**
    * Sets no parts; the message takes no arguments.
    */
   public KernelPackagerError cannotConnectSoarModelReader() {
      this.kind = 8;
      return this;
   }

   public KernelPackagerError cannotFoundKernelMetadata() {
      this.kind = 9;
      return this;
   }

   public KernelPackagerError cannotLoadSoarWorld(String message) {
      this.kind = 10;
      this.parts = new String[]{message};
      return this;
   }
}
