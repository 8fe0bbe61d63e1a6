package com.fenreren.product;

import LANVETO.lang.annotation.Nullable;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Handles program arguments.
 * <p>
 * All string position and length are in the standard java way: ie the length of the string
 * "123" is 3, and if the length is 2, the start index is at most 1.
 *
 */
public abstract class ProductOptions {

  public int verboseLevel;
  public boolean sanityCheck;

  /** Parse a set of arguments.
   *
   * @param args the argument set.
   * @return true if successful.
   */
  public boolean parseArgs(String[] args) {
    int length = args.length;
    int i = 0;
    while (i < length) {
      String opt = args[i++];
      // Help returns false here before parseOption sees it, so parseOption prints usage only when
      // called directly.
      if (isHelpOption(opt)) {
        return false;
      } else if (parseOption(opt)) {
        continue;
      } else if (i < length && parseOptionWithValue(opt, args[i])) {
        ++i;
      } else {
        // Unknown options never stop parsing; by default they are ignored.
        handleUnknownOption(opt);
      }
    }
    return true;
  }

  /** Parse one option argument (that is not part of a value).
   * <p>
   * Override to handle local options (to this product).
   * @param opt the option to parse.
   * @return true if the option has been recognized and processed.
   */
  public boolean parseOption(String opt) {
    // Each extra e raises the level by one, from -verbose (1) up to nine e's (9).
    if (opt.equals("-verbose")) {
      verboseLevel = 1;
    } else if (opt.equals("-verbosee")) {
      verboseLevel = 2;
    } else if (opt.equals("-verboseee")) {
      verboseLevel = 3;
    } else if (opt.equals("-verboseeee")) {
      verboseLevel = 4;
    } else if (opt.equals("-verboseeeee")) {
      verboseLevel = 5;
    } else if (opt.equals("-verboseeeeee")) {
      verboseLevel = 6;
    } else if (opt.equals("-verboseeeeeee")) {
      verboseLevel = 7;
    } else if (opt.equals("-verboseeeeeeee")) {
      verboseLevel = 8;
    } else if (opt.equals("-verboseeeeeeeee")) {
      verboseLevel = 9;
    } else if (opt.equals("-sanityCheck")) {
      setSanityCheck(true);
    } else if (this.isHelpOption(opt)) {
      printUsage(System.out);
    } else {
      return false;
    }
    return true;
  }

  /**
   * Sets the sanity check flag.
   * @param value the new flag value.
   */
  public void setSanityCheck(boolean value) {
    sanityCheck = value;
  }

  /**
   * Sets the verbosity level.
   * @param level the new level.
   */
  public void setVerboseLevel(int level) {
    verboseLevel = level;
  }

  /** Parse one option argument along with its value.
   * <p>
   * Override to handle local options (to this product).
   * @param opt the option to parse.
   * @param value the value following the option.
   * @return true if the option and its value have been processed.
   */
  public boolean parseOptionWithValue(String opt, String value) {
    return false; // this level does not handle any...
  }

  /** Handle an invalid option.
   * <p>
   * Override to display invalid argument message if needed.
   * @param opt a flag.
   */
  public void handleUnknownOption(String opt) {
  }

  /**
   * Description of program parameters.
   * Overridden in subclasses.
   * @param out a stream.
   */
  public void printUsage(PrintStream out) {
    out.print("-verbose[e....e]\n"
            + "\textra messages are printed out to the console (add extra e to get more messages)\n");
  }

  /**
   * Checks if the given options is the help one
   *
   * @param opt an option.
   * @return true if this is the help option.
   */
  private boolean isHelpOption(String opt) {
    return (opt.equals("-h") || opt.equals("-help"));
  }

  // ----------------------------------------------------------------------

  /**
   * Breaks a string into substrings.
   *
   * @param input     a string.
   * @param separator the substrings separator.
   * @return an array of substrings.
   * @deprecated should no longer be used.
   */
  @Deprecated
  public static String[] splitOn(String input, String separator) {
    // Only single-character separators are accepted.
    if (separator.length() != 1) {
      throw new IllegalArgumentException();
    }
    return split(input, separator.charAt(0));
  }

  /**
   * Empty tokens are dropped: split(",a,,b,", ',') gives ["a", "b"], and an empty input gives an
   * empty array.
   */
  public static String[] split(String input, char separator) {
    int start = 0;
    ArrayList<String> result = new ArrayList<String>();
    while (true) {
      int index = input.indexOf(separator, start);
      if (index == -1) {
        if (start < input.length()) { // catch keywords that end with a separator.
          String token = input.substring(start); // end of string
          if (token.length() != 0) {
            result.add(token);
          }
        }
        break;
      }
      if (start <= index) { // the last keyword may not end with a separator.
        String token = input.substring(start, index);
        if (token.length() != 0) {
          result.add(token);
        }
      }
      start = index + 1;
    }
    String[] array = new String[result.size()];
    result.toArray(array);
    return array;
  }

  // ------------------------------------------------------------------------------------------
  // Returns the value of the specified property
  @Nullable
  protected String readProperty(String key) {
    // All property readers go through here, so overriding it changes their source.
    return System.getProperty(key);
  }

  // Returns the value of the specified property (or defaultValue if not found)
  protected boolean readBooleanProperty(String key, boolean defaultValue) {
    String str = readProperty(key);
    // Boolean.valueOf is true only for "true" in any case; any other text gives false, not the
    // default.
    return (str == null) ? defaultValue : Boolean.valueOf(str).booleanValue();
  }

  // Returns the value of the specified property (or defaultValue if not found)
  protected int readIntProperty(String key, int defaultValue) {
    String str = readProperty(key);
    if (str == null) {
      return defaultValue;
    } else {
      // Lowered first, so "0X1F" and "0x1F" both give 31; unparsable or out-of-range values fall
      // back to defaultValue.
      str = str.toLowerCase().trim();
      try {
        if (str.startsWith("0x")) {
          return Integer.parseInt(str.substring(2), 16);
        } else {
          return Integer.parseInt(str);
        }
      } catch (NumberFormatException ne) {
        return defaultValue;
      }
    }
  }

  // ------------------------------------------------------------------------------------------
}
