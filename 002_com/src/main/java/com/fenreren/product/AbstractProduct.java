package com.fenreren.product;

import LANVETO.lang.annotation.Nullable;

import com.fenreren.product.error.ErrorCollector;
import com.fenreren.product.error.ReportableError;
import com.fenreren.product.error.SystemLimitError;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Base class for products.
 */
public abstract class AbstractProduct {

  protected ProductOptions options;
  protected ProgressCounter progress;
  protected ErrorCollector errorHandler;

  private static final String PROPERTIES_FILE = "product.properties";
  private static final String PRINTABLE_NAME_KEY = "product.printable.name";
  private static final String VERSION_KEY = "product.version";

  // ------------------------------------------------------------------------

  public AbstractProduct() {
    // Called from the constructor before subclass fields are initialized, so overrides must not
    // rely on them.
    this.options = createOptions();
    this.progress = new ProgressCounter(1);
    this.errorHandler = createErrorHandler();
  }

  /**
   * Execute the process described by the given arguments,
   * and exits with an appropriate error code.
   * <p>
   * Throwables are only caught when neither "-sanityCheck" nor
   * "-istSpecialMode" is given.
   *
   * @param args program arguments.
   */
  public void run(String[] args) {
    // Either flag anywhere in args lets throwables from process propagate with their stack trace.
    boolean atBcel = false;
    int i = args.length;
    while (--i >= 0) {
      String opt = args[i];
      if (opt.equals("-sanityCheck") || opt.equals("-istSpecialMode")) {
        atBcel = true;
        break;
      }
    }
    boolean error = false;
    if (atBcel) {
      error = this.process(args);
    } else {
      try {
        error = this.process(args);
      } catch (Throwable t) {
        // Unexpected throwables exit with -1, apart from the exit code 1 used for reported errors.
        System.out.println(new SystemLimitError().withLimit(-1).render());
        System.exit(-1);
      }
    }
    // No exit call on success; the JVM ends normally.
    if (error) {
      System.exit(1);
    }
  }

  /** Prepares the processing.
   * This method is called explicitly from ant tasks.
   * Be careful when overriding it.
   */
  protected void prepare() {
    // empty, override in subclasses
  }

  /**
   * Creates an instance of local options.
   *
   * @return an instance of options.
   */
  protected abstract ProductOptions createOptions();

  /**
   * Creates an instance of the error handler.
   *
   * @return an instance of error handler.
   */
  protected ErrorCollector createErrorHandler() {
    return new ErrorCollector();
  }

  /** Executes the process.
   * In case of error, all the process must be aborted by throwing
   * relevant ReportableErrors.
   */
  public abstract void execute();

  /**
   * Does any cleanup after processing.
   */
  protected void finish() {
    // empty, override in subclasses
  }

  /**
   * Processes the given argument.
   *
   * @param args any argument not related to global options.
   * @return true if error occured.
   */
  private boolean process(String[] args) {
    // prepare runs before parsing; the Ant task calls it from its own constructor instead.
    this.prepare();
    ErrorCollector handler = this.errorHandler;
    try {
      // False means help was asked: usage is shown and the run counts as failed.
      if ((!this.options.parseArgs(args))) {
        this.printHeader();
        return true;
      }
    } catch (ReportableError e) {
      handler.addUnlocated(e);
    }
    // Errors collected while parsing stop the run before execute, with the usage shown.
    if (handler.printAll()) {
      this.printHeader();
      return true;
    }
    try {
      this.execute();
    } catch (ReportableError e) {
      handler.addUnlocated(e);
    }
    boolean error = handler.printAll();
    // finish runs only when execute returns or throws a ReportableError; any other throwable skips
    // it.
    this.finish();
    return error;
  }

  // ------------------------------------------------------------------------

  /** Prints the header and the usage to the console. */
  protected void printHeader() {
    System.out.print(this.getProductName());
    System.out.println(" - " + this.getCopyright());
    this.options.printUsage(System.out);
  }

  /**
   * Returns the printable name of the product to display.
   *
   * @return the name and version of this product.
   */
  public String getProductName() {
    // Read once per instance; the resource name is relative to the package of the runtime class,
    // not this one.
    String result = this.cachedName;
    if (result != null) {
      return result;
    }
    // Else
    InputStream stream
            = this.getClass().getResourceAsStream(PROPERTIES_FILE);
    String name = null;
    String version = null;
    if (stream != null) {
      final Properties properties = new Properties();
      try {
        // A load failure leaves the properties empty, giving the Unknown placeholders.
        properties.load(stream);
      } catch (IOException ignore) {
      } finally {
        try {
          stream.close();
        } catch (IOException ignore) {
        }
      }
      name = (String) properties.get(PRINTABLE_NAME_KEY);
      version = (String) properties.get(VERSION_KEY);
    }
    if (name == null) {
      name = "Unknown product";
    }
    if (version == null) {
      version = "Unknown version";
    }
    return this.cachedName = name + " - " + version;
  }

  @Nullable
  private String cachedName;

  /**
   * Returns the copyright information of this product for the year of the last
   * recent revision.
   *
   * @return the copyright information.
   */
  public String getCopyright() {
    final int start = this.getStartYear();
    final int end = this.getEndYear();
    // The range is shown only when start and end differ; equal years give a single year.
    return "(c) Example Software - " + start + (start != end ? ("-" + end) : "");
  }

  /**
   * Returns the initial year of this copyright
   *
   * @return the initial year.
   */
  public int getStartYear() {
    return 2004;
  }

  /**
   * Returns the final year of this copyright.
   *
   * @return the final year.
   */
  public int getEndYear() {
    return 2014;
  }

  // ------------------------------------------------------------------------

  /**
   * Indicates if a message should be printed out according to the verbosity level.
   *
   * @param level one of the required level: none < small < nominal < detailed
   * @param quiet if true, no message is printed out.
   * @return true if the given level don't exceed the verbosity level.
   */
  public boolean shouldPrint(int level, boolean quiet) {
    // Prints when level is at most verboseLevel; at the default level 0 only level-0 messages
    // print.
    ProductOptions parsed = this.options;
    if (quiet) {
      return false;
    }
    if (level > parsed.verboseLevel) {
      return false;
    }
    return true;
  }

  /**
   * Writes a message with appropriate verbosity level.
   *         <p>
   *         Handles printing out if the given level is less than the verbose level.
   *
   * @param level   one of the supported level.
   * @param message the message to print out.
   */
  public void info(int level, String message) {
    this.logInfo(level, message, false);
  }

  /**
   * Writes a message with appropriate verbosity level.
   * <br> Handles printing out if the given level is less than the verbose level.
   *
   * @param level   one of the supported level.
   * @param message the message to print out.
   * @param quiet   if true, no message is printed out.
   */
  public void logInfo(int level, String message, boolean quiet) {
    if (this.shouldPrint(level, quiet)) {
      System.out.println("INFO: " + message);
    }
  }

  // ------------------------------------------------------------------------

  public ErrorCollector getErrorHandler() {
    return errorHandler;
  }

  public ProductOptions getOptions() {
    return options;
  }

  public ProgressCounter getProgress() {
    return progress;
  }
}
