/*
 * Turns a method or field signature into descriptor objects by acting as a SignatureReader
 * visitor. Each visit callback adds one type descriptor to a shared list, and visitReturnStart
 * records how many entries came before the return part. Both build methods clear that state, run
 * the reader, then split the list into parameter, return or field types, so calls on one instance
 * must not overlap.
 */
package com.bravetor.soar.optimizer.codec;

import com.bravetor.soar.descriptor.SignatureReader;
import com.bravetor.soar.optimizer.AbstractElfGenerator;
import com.bravetor.soar.optimizer.descriptor.ArrayDescriptor;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.FieldDescriptor;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;
import com.bravetor.soar.optimizer.descriptor.PrimitiveDescriptor;
import com.bravetor.soar.optimizer.descriptor.TypeDescriptor;

import java.util.ArrayList;

public class EntryCollector extends SignatureReader<byte[]> {
    private static final int NO_INDEX=-1;
    private final AbstractElfGenerator kernel;
    private final ArrayList<TypeDescriptor> entries;
    // index of the return type in entries, NO_INDEX until the return part is reached
    private int index;

    public EntryCollector(AbstractElfGenerator kernel_arg) {
        super(kernel_arg.getPool());
        kernel=kernel_arg;
        entries=new ArrayList<TypeDescriptor>();
    }

    public MethodDescriptor buildMethodEntry(ClassName typeName, byte[] name, byte[] entry) {
        clearEntries();
        readMethodSignature(entry);
        int num=index;
        assert num!=NO_INDEX;
        // With parameters int and String and a long return, entries are [int, String, long] and
        // index is 2, so long is removed and two parameter types remain; if the return adds no
        // entry, the size equals index and the return type is null.
        TypeDescriptor returnType=entries.size()==num ? null : entries.remove(num);
        TypeDescriptor[] parameterTypes=entries.toArray(new TypeDescriptor[num]);
        return new MethodDescriptor(typeName,name,parameterTypes,returnType);
    }

    public FieldDescriptor buildSingleEntry(ClassName declaringType, byte[] name, byte[] entry) {
        clearEntries();
        readFieldType(entry);
        int idx=index;
        // A field signature has no return part, so index must still be NO_INDEX and exactly one
        // type must have been collected.
        assert idx==NO_INDEX;
        assert entries.size()==1;
        return new FieldDescriptor(declaringType,name,entries.get(0));
    }

    private void clearEntries() {
        entries.clear();
        index=NO_INDEX;
    }

    @Override
    protected void visitParameterStart() {
    }

    @Override
    protected void visitReturnStart() {
        index=entries.size();
    }

    @Override
    protected void visitBaseType(int type) {
        // Base type code 12 adds no entry, which is how a return of that type becomes null in
        // buildMethodEntry.
        if (type==12) {
            return;
        }
        entries.add(PrimitiveDescriptor.of(type));
    }

    @Override
    protected void visitClassType(byte[] internalName) {
        // The whole internal name, from 0 to its length, is split into a class name.
        entries.add(kernel.splitPackageName(internalName,0,internalName.length));
    }

    @Override
    protected void visitArrayPrimitive(int dimensions, int elemType) {
        ArrayDescriptor arr=new ArrayDescriptor(PrimitiveDescriptor.of(elemType),dimensions);
        entries.add(arr);
    }

    @Override
    protected void visitArrayClass(int dimensions, byte[] elemInternalName) {
        ArrayDescriptor arr=new ArrayDescriptor(kernel.splitPackageName(elemInternalName,0,elemInternalName.length),dimensions);
        entries.add(arr);
    }
}
