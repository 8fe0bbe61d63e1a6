/*
 * Holds the program model: ClassInfo entries keyed by ClassName, ClassEntry entries keyed by
 * ArrayDescriptor, a list of MemberInfo attributes, and header values stored by initialize.
 * Lookups come in pairs: the get and lookup methods throw DirectiveBuilder carrying the missing
 * descriptor, while the find methods catch it and return null. Method and field resolution goes
 * through AbstractElfGenerator.findImplementation and findOverride, but the InMethod variants ask
 * only the owner's ClassInfo.
 */
package com.bravetor.soar.optimizer.model;

import LANVETO.lang.annotation.Nullable;

import com.bravetor.soar.optimizer.AbstractElfGenerator;
import com.bravetor.soar.optimizer.DirectiveBuilder;
import com.bravetor.soar.optimizer.classfile.MemberInfo;
import com.bravetor.soar.optimizer.descriptor.ArrayDescriptor;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.FieldDescriptor;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;
import com.bravetor.soar.optimizer.descriptor.ReferenceDescriptor;
import com.bravetor.symbol.OrderedMap;

import java.util.ArrayList;
import java.util.List;

public class ProgramModel {

    /**
     * getMethods and getClassEntries copy the values of these maps into new arrays.
     */
    private final OrderedMap<ClassName, ClassInfo> methods = new OrderedMap<>();
    private final OrderedMap<ArrayDescriptor, ClassEntry> classes = new OrderedMap<>();
    private final List<MemberInfo> attributes = new ArrayList<>();

    private boolean debugInfo;
    @Nullable
    private byte[] data;
    private int version;

    /**
     * Must run before getData, which asserts that data was stored; the array is kept as given.
     */
    public void initialize(int version, boolean debugInfo, byte[] data) {
        this.version = version;
        this.debugInfo = debugInfo;
        this.data = data;
    }

    public int getVersion() {
        return version;
    }

    public boolean hasDebugInfo() {
        return debugInfo;
    }

    public byte[] getData() {
        byte[] data = this.data;
        assert data != null;
        return data;
    }

    /**
     * The assertion expects put to report a newly added name, so registering the same ClassName
     * twice fails when assertions are enabled; addClass applies the same rule to type descriptors.
     */
    public void addMethod(ClassInfo method) {
        boolean added = this.methods.put(method.getName(), method);
        assert added;
    }

    public void addClass(ClassEntry classEntry) {
        boolean added = this.classes.put(classEntry.getTypeRef(), classEntry);
        assert added;
    }

    /**
     * Returns the live list itself, so additions made through it show up in later calls.
     */
    public List<MemberInfo> getAttributes() {
        return this.attributes;
    }

    public void addAttribute(MemberInfo attribute) {
        this.attributes.add(attribute);
    }

    /**
     * Throws DirectiveBuilder, built from the type cast to ReferenceDescriptor, when no ClassInfo
     * is registered; the find methods turn this into null.
     */
    public ClassInfo lookupMethod(ClassName type) {
        ClassInfo result = this.methods.get(type);
        if (result == null) {
            throw new DirectiveBuilder().add((ReferenceDescriptor) type);
        }
        return result;
    }

    public boolean hasMethod(ClassName type) {
        return this.methods.get(type) != null;
    }

    /**
     * Unlike lookupMethod, a missing key is checked only by assertion, so with assertions off it
     * returns null.
     */
    public final ClassInfo getMethod(ClassName key) {
        ClassInfo result = this.methods.get(key);
        assert result != null;
        return result;
    }

    public final ClassEntry getClassEntry(ArrayDescriptor type) {
        ClassEntry result = this.classes.get(type);
        if (result == null) {
            throw new DirectiveBuilder().add((ReferenceDescriptor) type);
        }
        return result;
    }

    public Symbol getSymbol(MethodDescriptor method) {
        Symbol result = findSymbol(method);
        if (result == null) {
            throw new DirectiveBuilder().add(method);
        }
        return result;
    }

    /**
     * An unknown owner class yields null; otherwise resolution is left to
     * AbstractElfGenerator.findImplementation, which is given this model and the owner's
     * ClassInfo.
     */
    @Nullable public Symbol findSymbol(MethodDescriptor method) {
        ClassInfo methodInfo;
        try {
            methodInfo = lookupMethod(method.getOwner());
        } catch (DirectiveBuilder ignored) {
            return null;
        }
        return AbstractElfGenerator.findImplementation(this, methodInfo, method);
    }

    /**
     * Asks only the owner's ClassInfo through findMember, without AbstractElfGenerator's
     * resolution.
     */
    @Nullable public Symbol findSymbolInMethod(MethodDescriptor ref) {
        ClassInfo methodInfo2;
        try {
            methodInfo2 = lookupMethod(ref.getOwner());
        } catch (DirectiveBuilder ignored) {
            return null;
        }
        return methodInfo2.findMember(ref);
    }

    public Slot getRelocation(FieldDescriptor field) {
        Slot result = findRelocation(field);
        if (result == null) {
            throw new DirectiveBuilder().add(field);
        }
        return result;
    }

    /**
     * Field counterpart of findSymbol: an unknown owner yields null, otherwise
     * AbstractElfGenerator.findOverride resolves the slot; findRelocationInMethod instead asks the
     * owner's findProperty.
     */
    @Nullable public Slot findRelocation(FieldDescriptor field) {
        ClassInfo fieldInfo;
        try {
            fieldInfo = lookupMethod(field.getOwner());
        } catch (DirectiveBuilder ignored) {
            return null;
        }
        return AbstractElfGenerator.findOverride(this, fieldInfo, field);
    }

    @Nullable public Slot findRelocationInMethod(FieldDescriptor field) {
        ClassInfo fieldInfo;
        try {
            fieldInfo = lookupMethod(field.getOwner());
        } catch (DirectiveBuilder ignored) {
            return null;
        }
        return fieldInfo.findProperty(field);
    }

    /**
     * Builds a new array on each call, sized to the map's current entry count.
     */
    public ClassInfo[] getMethods() {
        ClassInfo[] array = new ClassInfo[this.methods.size()];
        return this.methods.valuesToArray(array);
    }

    public ClassEntry[] getClassEntries() {
        ClassEntry[] array = new ClassEntry[this.classes.size()];
        return this.classes.valuesToArray(array);
    }
}
