/*
 * Holds a fixed start and end with a mutable offset, plus a class with its field descriptors,
 * symbols, index and extra descriptors that are filled in later; the getters assert those values
 * are set.
 */
package com.bravetor.soar.optimizer.layout;

import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.Symbol;

class Interval {

    public final int start;
    public final int end;
    public int offset;
    @LANVETO.lang.annotation.Nullable
    public ClassInfo method;
    @LANVETO.lang.annotation.Nullable
    public MethodDescriptor[] fields;
    @LANVETO.lang.annotation.Nullable
    public Symbol[] methods;
    public int index;
    @LANVETO.lang.annotation.Nullable
    public MethodDescriptor[] extra;

    public Interval(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /**
     * True for a class with both fields and methods set, or whenever extra is set; getMethod runs
     * first, so a null method trips its assert even when extra is set.
     */
    public boolean isReady() {
        return (((getMethod().isClass()) && (fields != null)) && (methods != null))
                || (extra != null);
    }

    public ClassInfo getMethod() {
        ClassInfo result = method;
        assert result != null;
        return result;
    }

    public Symbol[] getMethodEntries() {
        assert getMethod().isClass();
        Symbol[] result = methods;
        assert result != null;
        return result;
    }

    /**
     * offset moves start up and end down: start 10, end 20 and offset 3 give 13 and 17.
     */
    public int getAbsoluteStart() {
        return start + offset;
    }

    public int getAbsoluteEnd() {
        return end - offset;
    }
}
