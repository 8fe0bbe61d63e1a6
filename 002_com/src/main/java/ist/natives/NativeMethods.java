/*
 * Holds native method names as labels. A static initializer fills poolNames with one pool label
 * and nativeTables with one table built by nativeNames. Each label names a native as its owning
 * class path and method name in slash-separated form. Both arrays hold one entry, at index 0.
 */
package ist.natives;

import LANVETO.core.Symbol;
import LANVETO.base.core.factory.ValueFactory;

public class NativeMethods {

  /**
   * Public and non-final, so any code can replace it; after initialize runs it holds one pool
   * label.
   */
  public static Symbol[] poolNames;
  /**
   * One row per pool; initialize fills it with a single row, the array from nativeNames.
   */
  public static Symbol[][] nativeTables;

  static {
    // Runs when the class is initialized, so both fields are filled before any outside code reads
    // them or calls a static method.
    initialize();
  }

  /**
   * Builds a new array on each call, so a caller that changes its copy leaves the row in
   * nativeTables and other callers' arrays untouched.
   */
  public static Symbol[] nativeNames() {
    
    // Labels are grouped by owning class, and their order here is the order of the returned array,
    // so adding an entry in the middle moves every later entry to a higher index.
    final Symbol[] names = new Symbol[] {
      ValueFactory.newLabel("java/lang/Object/cloneNative"),
      ValueFactory.newLabel("java/lang/Object/notify"),
      ValueFactory.newLabel("com/is2t/vm/support/io/DebugOutputStream/write"),
      ValueFactory.newLabel("java/lang/Thread/startNative"),
      ValueFactory.newLabel("java/lang/Thread/interruptNative"),
      ValueFactory.newLabel("java/lang/Thread/setPriorityNative"),
      ValueFactory.newLabel("java/lang/System/getOutputStream"),
      ValueFactory.newLabel("java/lang/System/arraycopy"),
      ValueFactory.newLabel("java/lang/System/intarraycopy"),
      ValueFactory.newLabel("java/lang/System/bytearraycopy"),
      ValueFactory.newLabel("java/lang/System/initializeProperties"),
      ValueFactory.newLabel("java/lang/System/hashCode"),
      ValueFactory.newLabel("java/lang/System/getMethodClass"),
      ValueFactory.newLabel("java/lang/System/toStringStackLine"),
      ValueFactory.newLabel("java/lang/System/stackIpsForOutOfMemoryError"),
      ValueFactory.newLabel("java/lang/System/currentTimeMillis"),
      ValueFactory.newLabel("java/lang/Thread/storeException"),
      ValueFactory.newLabel("java/lang/Thread/interrupted"),
      ValueFactory.newLabel("java/lang/Class/getName"),
      ValueFactory.newLabel("java/lang/Class/isArray"),
      ValueFactory.newLabel("java/lang/Class/isInterface"),
      ValueFactory.newLabel("java/lang/Class/newInstance"),
      ValueFactory.newLabel("java/lang/Throwable/internalError"),
      ValueFactory.newLabel("java/lang/Class/forNameNative"),
      ValueFactory.newLabel("java/lang/Class/getResourceAsStreamNative"),
      ValueFactory.newLabel("com/is2t/vm/support/lang/SupportNumber/parseDoubleNative"),
      ValueFactory.newLabel("com/is2t/vm/support/lang/SupportNumber/toStringDouble"),
      ValueFactory.newLabel("com/is2t/vm/support/lang/SupportNumber/parseFloatNative"),
      ValueFactory.newLabel("com/is2t/vm/support/lang/SupportNumber/toStringFloat"),
      ValueFactory.newLabel("java/lang/Runtime/exit"),
      ValueFactory.newLabel("java/lang/Runtime/exit0"),
      ValueFactory.newLabel("java/lang/String/indexOf"),
      ValueFactory.newLabel("java/lang/String/lastIndexOf"),
      ValueFactory.newLabel("java/lang/String/hashCodeNative"),
      ValueFactory.newLabel("com/is2t/vm/support/lang/Systools/regionMatches"),
      ValueFactory.newLabel("com/is2t/vm/support/io/MemoryInputStream/read"),
      ValueFactory.newLabel("com/is2t/vm/support/io/MemoryInputStream/readArray"),
      ValueFactory.newLabel("com/is2t/vm/support/io/MemoryOutputStream/writeNative"),
      ValueFactory.newLabel("com/is2t/vm/support/io/MemoryOutputStream/writeArrayNative"),
      ValueFactory.newLabel("com/is2t/vm/support/lang/Systools/appendInteger"),
      ValueFactory.newLabel("com/is2t/vm/support/lang/SupportNumber/parseInt"),
      ValueFactory.newLabel("com/is2t/vm/support/lang/SupportNumber/toStringLongNative"),
      ValueFactory.newLabel("com/is2t/vm/support/lang/SupportNumber/parseLong"),
      ValueFactory.newLabel("com/is2t/cldc/support/ObjectGraphBrowser/getNbChildrenReferences"),
      ValueFactory.newLabel("com/is2t/cldc/support/ObjectGraphBrowser/fillArrayWithChildrenReferences"),
      
      ValueFactory.newLabel("ej/reflect/ThreadInfo/resetJavaStackMaxUsage"),
      ValueFactory.newLabel("ej/reflect/ThreadInfo/initializeThreadInfo"),
      ValueFactory.newLabel("ej/reflect/ThreadInfo/getGCStackMaxUsage"),
      ValueFactory.newLabel("ej/reflect/ThreadInfo/getGCStackSize"),
      
      ValueFactory.newLabel("com/is2t/currenttime/CurrentTime/get"),
      ValueFactory.newLabel("com/is2t/currenttime/CurrentTime/setAppTime"),
      
      ValueFactory.newLabel("com/is2t/tools/ArrayTools/createNewArrayFromType"),
    };
    return names;
  }

  /**
   * Package-private; calling it again replaces both arrays with newly built ones, while references
   * taken earlier keep the old arrays.
   */
  static void initialize() {
    poolNames = new Symbol[] {
      ValueFactory.newLabel("ist_mowana_vm_GenericNativesPool___")
    };
    nativeTables = new Symbol[][] {
      nativeNames()
    };
  }

}
