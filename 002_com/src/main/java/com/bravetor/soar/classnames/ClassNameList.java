/*
 * Converts three symbol tables from KernelRefs into string arrays. getNames returns either the
 * builtin exceptions or the known classes, depending on its flag. getRootNames returns the kernel
 * methods and getLibraryNames the error-code fields, each Symbol turned into text with toString.
 */
package com.bravetor.soar.classnames;

import LANVETO.core.Symbol;

import ist.microjvm.KernelRefs;

public class ClassNameList {

    public String[] getNames(boolean builtinExceptions) {
        Symbol[] symbols = builtinExceptions ? KernelRefs.lookupBuiltinExceptions() : KernelRefs.lookupKnownClasses();
        String[] result = new String[symbols.length];
        // Fills from the last index down to 0, but each name lands at its symbol's index, so order
        // is kept; an empty table gives an empty array.
        for (int i = symbols.length; --i >= 0;) {
            result[i] = symbols[i].toString();
        }
        return result;
    }

    public String[] getRootNames() {
        Symbol[] syms = KernelRefs.lookupKernelMethods();
        String[] result = new String[syms.length];
        for (int i = syms.length; --i >= 0;) {
            result[i] = syms[i].toString();
        }
        return result;
    }

    public String[] getLibraryNames() {
        Symbol[] syms = KernelRefs.lookupErrorCodeFields();
        String[] result = new String[syms.length];
        for (int i = syms.length; --i >= 0;) {
            result[i] = syms[i].toString();
        }
        return result;

    }

}
