/*
 * Defines the lookup surface that layout code uses for class metadata: classes by name, array
 * types by descriptor, members through a class and its superclasses, and linking of dispatch
 * entries. It also exposes the raw code bytes, pages, address range, block handles and format
 * version read from the backing image.
 */
package com.bravetor.soar.optimizer.layout;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.format.Quantity;
import com.fenreren.e.tree.Command;
import com.bravetor.soar.optimizer.allocation.DispatchEntry;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.DispatchSymbol;
import com.bravetor.soar.optimizer.descriptor.ArrayDescriptor;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;

public interface ClassResolver {

    @Nullable
    ClassInfo resolveClass(ClassName name, boolean required);

    @Nullable
    Command resolveMethod(ArrayDescriptor array);

    void linkElement(DispatchEntry element);

    @Nullable DispatchSymbol resolveField(ClassInfo owner, MethodDescriptor type, boolean skipParent);

    long getStartAddress();

    long getEndAddress();

    byte[] getCode();

    byte[][] getPages();

    Quantity resolveHandle(byte[] data);

    int getMajorVersion();

    int getMinorVersion();

}
