/*
 * Runs an AbstractProduct as an Ant task: the product is built and prepared when the task is
 * constructed, and Ant setters forward to its options. execute runs the product and funnels every
 * throwable into the product's error collector. Errors are then either printed, failing the build
 * if there are any, or handed to an ErrorTaskContainer, which may be built from an expected-errors
 * file.
 */
package com.fenreren.product;

import LANVETO.lang.annotation.Nullable;

import com.fenreren.product.error.ErrorCollector;
import com.fenreren.product.error.ErrorDescription;
import com.fenreren.product.error.ErrorTaskContainer;
import com.fenreren.product.error.ReportableError;
import com.fenreren.product.error.SystemLimitError;
import com.fenreren.util.CharArrays;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/** Base class for Ant tasks running an AbstractProduct. */
public abstract class AbstractProductTask extends Task {

  protected AbstractProduct product;
  @Nullable
  private ErrorTaskContainer errorContainer;

  public AbstractProductTask() {
    // prepare is called here because the task calls the product's execute directly and never goes
    // through run, which is where a command-line launch prepares.
    this.product = this.createProduct();
    this.product.prepare();
  }

  public ProductOptions getOptions() {
    return this.product.getOptions();
  }

  /**
   * Clamps to 0..9, the range the -verbose flags reach; for example 12 becomes 9 and -3 becomes 0.
   */
  public void setVerboseLevel(int level) {
    if (level < 0) {
      level = 0;
    } else if (level > 9) {
      level = 9;
    }
    this.getOptions().setVerboseLevel(level);
  }

  public void setSanityCheck(boolean value) {
    this.getOptions().setSanityCheck(value);
  }

  public void execute() {
    ErrorCollector errors = this.product.getErrorHandler();
    try {
      this.product.execute();
    } catch (ReportableError error) {
      errors.addUnlocated(error);
    } catch (OutOfMemoryError error) {
      if (this.getOptions().sanityCheck) {
        error.printStackTrace();
      }
      errors.addUnlocated(new SystemLimitError().outOfMemory());
    } catch (StackOverflowError e) {
      if (this.getOptions().sanityCheck) {
        e.printStackTrace();
      }
      errors.addUnlocated(new SystemLimitError().stackOverflow());
    } catch (Throwable t) {
      if (this.getOptions().sanityCheck) {
        t.printStackTrace();
      }
      errors.addUnlocated(new SystemLimitError().withLimit(-1));
    }
    // Runs after every catch, so collected errors are output whether execute finished or failed.
    this.outputError();
  }

  /** Outputs the collected errors. */
  public void outputError() {
    ErrorCollector handler = this.product.getErrorHandler();
    ErrorTaskContainer container = this.errorContainer;
    if (container == null) {
      // The error flag is read before printing; with no container, any error fails the build
      // through BuildException.
      boolean error = handler.hasErrors();
      handler.printAll();
      if (error) {
        throw new BuildException("Terminated with errors");
      }
    } else {
      // A configured container takes the collected errors instead of the print-and-fail path.
      container.outputError(handler);
    }
  }

  /**
   * Creates an appropriate instance of the product.
   *
   * @return an instance of the product.
   */
  protected abstract AbstractProduct createProduct();

  public void addConfiguredErrorTaskContainer(ErrorTaskContainer container) {
    this.errorContainer = container;
  }

  /**
   * Reads a file containing the list of error to expect.
   * The format of the expected messages file is:
   * <br> [category] , [kind] , [message]
   * <br> ie:
   * <br> #this is a comment, this * is * not * parsed
   * <br> android, 5007, method with void return type cannot have a finally block
   * <br> jvm, 5118, verification error: unverified lock on return
   * <br> undefined, 5118, verification error: unverified lock on return
   *
   * @param str a file path.
   */
  public void setExpectedErrorsFilename(String str)  {
    str = str.trim();
    // A blank name installs no container and keeps the default reporting.
    if (str.isEmpty()) {
      return;
    }
    ErrorTaskContainer container = new ErrorTaskContainer();
    container.setOmitWarnings(true);
    try (FileInputStream in = new FileInputStream(str)) {
      BufferedReader reader = new BufferedReader(
          new InputStreamReader(in, "UTF-8"));
      String line;
      // Counts every physical line, including blank and comment lines, so error messages point at
      // the right line in the file.
      int lineNumber = 0;
      while ((line = reader.readLine()) != null) {
        lineNumber++;
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
          continue;
        } else {
          container.addConfiguredErrorDescription(this.parseErrorLine(str, lineNumber, line));
        }
      }
    } catch (IOException e) {
      throw new BuildException(
          "Could not read expected errors filename " + str);
    }
    this.addConfiguredErrorTaskContainer(container);
  }

  private ErrorDescription parseErrorLine(String filename, int lineNumber, String line) {
    char[][] fields = CharArrays.split(line.toCharArray(), ',');
    // Exactly three fields are required: category, kind and message.
    int expected = 3;
    int count = fields.length;
    if (count != expected) {
      throw this.lineError(filename, lineNumber,
          "expected " + expected + " fields but found " + count);
    }
    ErrorDescription result = new ErrorDescription();
    result.setCategory(new String(fields[0]));
    // Only the kind is trimmed before parsing, so " 5118" in the sample becomes 5118.
    String kindString = new String(fields[1]).trim();
    int kind;
    try {
      kind = Integer.valueOf(kindString);
    } catch (NumberFormatException e) {
      throw this.lineError(filename, lineNumber, "kind is not an integer (" + kindString + ")");
    }
    result.setKind(kind);
    result.setMatchMessage(new String(fields[2]));
    return result;
  }

  private BuildException lineError(
      String filename, int lineNumber, String message) {
    // Throws instead of returning; the declared return type lets callers write throw
    // lineError(...), so the compiler sees those paths end.
    throw new BuildException("Could not read expected errors "
        + "filename " + filename + " at line "
        + lineNumber + ": " + message);
  }

  public AbstractProduct getProduct() {
    return this.product;
  }
}
