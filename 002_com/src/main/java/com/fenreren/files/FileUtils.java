package com.fenreren.files;

import LANVETO.lang.annotation.Nullable;

import com.fenreren.util.CharArrays;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Collection of utility methods related to files.
 */
public class FileUtils {

  /**
   * Suffix of compiled class files; its length (6) is cut from a path end to get the class name.
   */
  private static final String CLASS_SUFFIX = ".class";
  private static int CLASS_SUFFIX_LENGTH = CLASS_SUFFIX.length();

  // ------------------------------------------------------------------------

  /**
   * Copy a file or directory and its content (recursively)
   * @param source the resource to copy (in Unix notation).
   * @param target the destination (in Unix notation).
   */
  public static void copy(String source, String target) {
    // This form never skips CVS entries.
    copyRecursive(source, target, false);
  }

  // ------------------------------------------------------------------------

  /**
   * Recursive copy of a directory and its content
   *
   * @param source  the resource to copy (in Unix notation).
   * @param target  the destination (in Unix notation).
   * @param skipCvs if true, does not copy elements whose name ends with "CVS" or ".cvsignore".
   */
  public static void copyRecursive(String source, String target, boolean skipCvs) {
    int i;
    // Don't copy if it's a CVS file/directory and skipCvs
    source = toNativePath(source);
    target = toNativePath(target);
    File file = new File(source);
    if (skipCvs && (source.endsWith("CVS") || source.equals(".cvsignore"))) {
      return;
    }
    if (file.isDirectory()) {
      // Don't copy CVS dir if skipCvs
      if (skipCvs && source.endsWith("CVS")) {
        return;
      }
      // Check if destination exist
      File dest = new File(target);
      // An existing target that is not a directory aborts the copy; mkdir makes only the last path
      // element, and its result is not checked.
      if (dest.exists()) {
        if (!dest.isDirectory()) {
          throw new RuntimeException("Failed in copy " + file + " in " + target);
        }
      } else {
        dest.mkdir();
      }
      // Do we have anything to copy
      File[] files = file.listFiles();
      if (files == null) {
        throw new RuntimeException("Failed in copy " + file + " in " + target);
      }
      i = files.length;
      while (--i >= 0) {
        // copy this item
        copyRecursive(source + File.separatorChar + files[i].getName(),
            target + File.separatorChar + files[i].getName(), skipCvs);
      }
      return;
    } else {
      // Don't copy CVS file if skipCvs
      if (skipCvs && source.endsWith(".cvsignore")) {
        return;
      }
      // Copy the file
      File destFile = new File(target);
      // Creates any missing parent directories before the target file is opened for writing.
      if (destFile.getParent() != null) {
        new File(destFile.getParent()).mkdirs();
      }
      // copyFile reports failure by returning false, which is turned into an exception here.
      if (!copyFile(file, destFile)) {
        throw new RuntimeException("Failed in copy " + file + " in " + target);
      }
    }
    return;
  }

  /**
   * Returns a path adapted to the format of the underlying file system
   *
   * @param path the path to transform (in Unix notation).
   * @return a converted path
   */
  public static String toNativePath(String path) {
    if (File.separatorChar == '/') {
      return path;
    } else {
      char[] chars = path.toCharArray();
      CharArrays.replaceChar(chars, '/', File.separatorChar);
      return new String(chars);
    }
  }

  /**
   * Copy a file to another.
   *
   * @param from the copied file.
   * @param to   the copy.
   */
  public static boolean copyFile(File from, File to) {
    // Returns true only when every byte was read and written; any IOException yields false instead
    // of propagating.
    boolean retour = false;
    FileInputStream in = null;
    FileOutputStream out = null;

    try {
      if (to.exists()) {
        // A failed delete is ignored; opening the output stream truncates the file anyway.
        to.delete();
      }
      in = new FileInputStream(from);
      out = new FileOutputStream(to);
      // Copy buffer of 512 KiB (524288 bytes).
      byte[] buffer = new byte[524288];
      int len;
      // read may fill less than the buffer, so only len bytes are written; -1 marks end of stream.
      while ((len = in.read(buffer)) != -1) {
        out.write(buffer, 0, len);
      }
      retour = true;
    } catch (IOException e) {
    } finally {
      // Each stream is closed on its own so a failure on one still closes the other; close errors
      // never change the returned value.
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
        }
      }
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
        }
      }
    }

    return retour;
  }

  // ------------------------------------------------------------------------

  /**
   * Deletes a file, or a directory and its content.
   *
   * @param file the file or directory to delete.
   */
  public static void deleteRecursively(File file) {
    if (file.isDirectory()) {
      File[] files = file.listFiles();
      // listFiles returns null on an I/O error; children go first because File.delete only removes
      // empty directories.
      if (files != null) {
        int i = files.length;
        while (--i >= 0) {
          deleteRecursively(files[i]);
        }
      }
    }
    // The result of delete is ignored, so failures are silent.
    file.delete();
  }

  // ------------------------------------------------------------------------

  /**
   * Delete all the content of a directory.
   * <br> Does nothing if the specified path is not an existing directory.
   *
   * @param name the directory to empty (in Unix notation).
   */
  public static void clearDirectory(String name) {
    name = toNativePath(name);
    File file = new File(name);
    // Only the content is removed; the directory itself stays.
    if (!file.exists() || !file.isDirectory()) {
      return;
    }
    File[] files = file.listFiles();
    int i = files.length;
    while (--i >= 0) {
      deleteRecursively(files[i]);
    }
  }

  // ------------------------------------------------------------------------

  /**
   * Delete all the CVS directories and files (recursively, include self).
   *
   * @param startDir a starting directory.
   */
  public static void deleteCvsDirectories(String startDir) {
    File start = new File(startDir);
    if (start.isDirectory()) {
      // A directory named exactly CVS is removed whole and not searched further; plain files named
      // CVS are kept.
      if (start.getName().equals("CVS")) {
        deleteRecursively(start);
      } else {
        File[] files = start.listFiles();
        int i = files.length;
        while (--i >= 0) {
          deleteCvsDirectories(files[i].getAbsolutePath());
        }
      }
    }
  }

  // ------------------------------------------------------------------------

  /**
   * Ensure that a directory exists.
   * Create the directory (recursive) if needed.
   *
   * @param name the name of the directory.
   */
  public static void ensureDirectory(String name) {
    File dir = new File(name);
    if (dir.exists()) {
      return;
    } else {
      // Parents are created top-down through the recursion; getParent is null at a root or for a
      // one-element relative path, which ends it.
      String parent = dir.getParent();
      if (parent != null) {
        ensureDirectory(parent);
      }
      dir.mkdir();
    }
  }

  // ------------------------------------------------------------------------

  /**
   * Return an array of the files contained in a directory (recursively).
   *
   * @param dirpath the path of the directory
   * @return the array of files contained in the specified directory
   */
  public static File[] listFiles(String dirpath) {
    // Null patterns accept every file.
    ArrayList list = listFilesMatching(dirpath, null);
    File[] files = new File[list.size()];
    list.toArray(files);
    return files;
  }

  /**
   * Return a list of files contained in a directory and match a set of patterns.
   *
   * @param dirpath  the directory to look at.
   * @param patterns the patterns to match.
   */
  public static ArrayList<File> listFilesMatching(String dirpath, @Nullable String[] patterns) {
    ArrayList<File> result = new ArrayList<File>();
    File dir = new File(dirpath);
    if (!dir.exists() || !dir.isDirectory()) {
      throw new IllegalArgumentException("Wrong given path: " + dirpath);
    }
    File[] files = dir.listFiles();
    int i = files.length;
    while (--i >= 0) {
      File file = files[i];
      // Regular files are matched against the patterns, directories are searched recursively, and
      // other entries are skipped.
      if (file.isFile()) {
        if (patterns == null || matchesAny(file.getName(), patterns)) {
          result.add(file);
        }
      } else if (file.isDirectory()) {
        result.addAll(listFilesMatching(file.getAbsolutePath(), patterns));
      }
    }
    return result;
  }

  /**
   * Test is the given name matches one of the given patterns.
   *
   * @param name     the tested name.
   * @param patterns a set of regular expressions.
   */
  public static boolean matchesAny(String name, String[] patterns) {
    int i = patterns.length;
    while (--i >= 0) {
      // String.matches needs the whole name to match the regular expression; an empty array
      // matches nothing.
      if (name.matches(patterns[i])) {
        return true;
      }
    }
    return false;
  }

  // ------------------------------------------------------------------------

  /**
   * Return a list of class names found under a directory (or in a JAR file).
   *
   * @param startdir the top directory containing the classes.
   */
  public static ArrayList<String> listClassNames(String startdir, String[] patterns) {
    // The start length is fixed so every name is cut from the same root; startdir must be
    // absolute, without a trailing separator.
    return listClassNamesIn(startdir, patterns, startdir.length());
  }

  private static ArrayList<String> listClassNamesIn(String dirpath, @Nullable String[] patterns,
                                                    int startdirLength) {
    ArrayList<String> result = new ArrayList<String>();
    File dir = new File(dirpath);
    if (!dir.exists() || !dir.isDirectory()) {
      // A path that is not a directory is accepted only if it exists and its name ends in .jar,
      // and is then read as a JAR.
      if (!dir.exists() || !dir.getName().endsWith(".jar"))
        throw new IllegalArgumentException("Bad given path: " + dirpath);
      result.addAll(listJarClassNames(dir, patterns));
      return result;
    }
    File[] files = dir.listFiles();
    int i = files.length;
    while (--i >= 0) {
      File file = files[i];
      if (file.isFile()) {
        String filePath = file.getAbsolutePath();
        if (filePath.endsWith(CLASS_SUFFIX)) {
          // With startdir "/cls" (length 4), "/cls/a/B.class" gives substring(5, 11) = "a/B", then
          // "a.B".
          String className = filePath.substring(startdirLength + 1, filePath.length()
                  - CLASS_SUFFIX_LENGTH).replace(File.separatorChar, '.');
          if (patterns == null || FileUtils.matchesAny(className, patterns)) {
            result.add(className);
          }
        }
      } else if (file.isDirectory()) {
        result.addAll(listClassNamesIn(file.getAbsolutePath(), patterns, startdirLength));
      }
    }
    return result;
  }

  /**
   * Lists the contents of a JAR as class names
   *
   * @param jarfile  the file to read.
   * @param patterns regular expressions the class names must match, or null.
   */
  public static ArrayList<String> listJarClassNames(File jarfile, @Nullable String[] patterns) {
    ArrayList<String> result = new ArrayList<String>();
    JarFile jar = null;
    // Any exception while reading is ignored; the names collected before it are returned, possibly
    // none.
    try {
      // Opened without signature verification.
      jar = new JarFile(jarfile, false);
      Enumeration<JarEntry> en = jar.entries();
      while (en.hasMoreElements()) {
        JarEntry entry = en.nextElement();
        if (!entry.isDirectory()) {
          String entryName = entry.getName();
          if (entryName.endsWith(CLASS_SUFFIX)) {
            // JAR entry names use '/' on every platform: "a/B.class" gives "a.B".
            String className = entryName.substring(0, entryName.length() - CLASS_SUFFIX_LENGTH)
                    .replace('/', '.');
            if (patterns == null || FileUtils.matchesAny(className, patterns)) {
              result.add(className);
            }
          }
        }
      }
    } catch (Exception ex) {
      // ignore
    } finally {
      if (jar != null)
        try {
          jar.close();
        } catch (IOException e) {
        }
    }
    return result;
  }

  // ------------------------------------------------------------------------
}
