/*
 * Extends each base name list with names from BaseNatives: every override takes the base result
 * first and appends native names after it. getNames also adds a fixed set of class and array-type
 * names when builtin exceptions are not requested.
 */
package com.bravetor.soar.classnames;

import LANVETO.core.Symbol;

import ist.natives.BaseNatives;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExtendedClassNameList extends ClassNameList {

    @Override
    public String[] getNames(boolean withBuiltinExceptions) {
        String[] heapNames = super.getNames(withBuiltinExceptions);
        List<String> list = new ArrayList<String>();
        Collections.addAll(list, heapNames);

        // The loop runs from the last index down, so natives are appended in reverse of their
        // array order, always after every base name.
        Symbol[] symbols = withBuiltinExceptions ? BaseNatives.trimmedNatives() : BaseNatives.mainThreadNatives();
        for (int i = symbols.length; --i >= 0;) {
            Symbol symbol = symbols[i];
            list.add(symbol.toString());
        }

        // Only the plain class list gets these five extra entries; with builtin exceptions
        // requested, the result is the base names plus the trimmed natives.
        if (!withBuiltinExceptions) {
            list.add("com/is2t/kf/ModuleData");
            list.add("com/is2t/kf/PrincipalData");
            // array types, by descriptor
            list.add("[B");
            list.add("[C");
            list.add("[[C");
        }
        String[] result = new String[list.size()];
        list.toArray(result);
        return result;
    }

    @Override
    public String[] getRootNames() {
        String[] heapRoots = super.getRootNames();
        Symbol[] symbols = BaseNatives.emptyNatives();
        String[] result = new String[heapRoots.length + symbols.length];
        System.arraycopy(heapRoots, 0, result, 0, heapRoots.length);
        for (int i = symbols.length; --i >= 0;) {
            Symbol symbol = symbols[i];
            // Offsets by the base length so natives fill the tail; e.g. 3 base roots and 2 natives
            // put natives 0 and 1 at indices 3 and 4.
            result[i + heapRoots.length] = symbol.toString();
        }
        return result;
    }

    @Override
    public String[] getLibraryNames() {
        String[] baseLibraryNames = super.getLibraryNames();
        Symbol[] symbols = BaseNatives.noNatives();
        String[] result = new String[baseLibraryNames.length + symbols.length];
        System.arraycopy(baseLibraryNames, 0, result, 0, baseLibraryNames.length);
        for (int i = symbols.length; --i >= 0;) {
            Symbol symbol = symbols[i];
            result[i + baseLibraryNames.length] = symbol.toString();
        }
        return result;
    }

}
