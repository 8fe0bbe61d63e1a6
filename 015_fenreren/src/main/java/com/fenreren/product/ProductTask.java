/*
 * Runs a product as an Ant task. It creates the product during construction, forwards option
 * setters to it, runs it, and turns its recorded errors into output. When errors remain and no
 * ErrorTaskContainer is configured, it ends the build with a BuildException.
 */
package com.fenreren.product;

import com.fenreren.product.error.ErrorTaskContainer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public abstract class ProductTask extends Task {
   /**
    * createProduct runs from this field initializer, before any subclass constructor body or
    * subclass field initializer, so implementations must not depend on subclass state.
    */
   protected b product = this.createProduct();
   private ErrorTaskContainer errorContainer;

   public ProductTask() {
      this.product.b();
   }

   public a getOptions() {
      return this.product.getOptions();
   }

   public void setVerboseLevel(int value) {
      // Out-of-range levels are clamped; for example, 12 becomes 9 and -3 becomes 0.
      if (value < 0) {
         value = 0;
      } else if (value > 9) {
         value = 9;
      }

      this.getOptions().setVerboseLevel(value);
   }

   public void setSanityCheck(boolean flag) {
      this.getOptions().setSanityCheck(flag);
   }

   public void execute() {
      com.fenreren.product.error.a ehandler = this.product.getErrorHandler();

      try {
         this.product.run();
      } catch (com.fenreren.product.error.e productError) {
         ehandler.addNoFile(productError);
      } catch (Throwable throwable) {
         if (this.getOptions().sanityCheck) {
            throwable.printStackTrace();
         }

         ehandler.addNoFile((new com.fenreren.product.error.d()).internalLimit(-1));
      }

      this.outputError();
   }

   public void outputError() {
      com.fenreren.product.error.a ehandler = this.product.getErrorHandler();
      if (this.errorContainer == null) {
         boolean isFailing = ehandler.hasError();
         ehandler.outputError();
         if (isFailing) {
            throw new BuildException("Terminated with errors");
         }
      } else {
         // When a container is configured, it handles the output and no BuildException is thrown
         // here, even when errors were recorded.
         this.errorContainer.outputError(ehandler);
      }

   }

   protected abstract b createProduct();

   public void addConfiguredErrorTaskContainer(ErrorTaskContainer container) {
      this.errorContainer = container;
   }

   public b getProduct() {
      return this.product;
   }
}
