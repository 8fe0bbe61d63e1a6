package com.fenreren.d.model;

import LANVETO.lang.annotation.Nullable;

/** This interface reifies a VM class model */
public interface ClassDescriptor {
    
    /**
     * @return the address this class descriptor represents
     */
    Position getAddress();
    
    /** @return the array test status */
    boolean isArray();

    /** @return the interface test status */
    boolean isInterface();

    /** @return the primitive test status */
    boolean isPrimitive();

    /** @return the source file packaged with this class */
    byte[] getSourceFile();
    
    /**
     * @return the address of the super class, NULL if there is none
     */
    @Nullable Position getSuperAddress();

    /**
     * @return the super class model or a symbol providing equivalent
     * information, NULL if there is none
     */
    @Nullable ClassDescriptor getSuperclass();

    /**
     * @return the bytes that represent the symbol
     */
    byte[] getBytes();

    /** 
     * @param target the class to test
     * @return true if the receiver is included within the superclass
     * chain of the argument, the argument itself included
     */
    boolean isSuperclassOf(ClassDescriptor target);

    /**
     * @return a symbol table entry representing the instance fields
     * of this class
     */
    SlotSymbol[] getInstanceFields();

    /**
     * @return a symbol table entry representing the static fields
     * of this class
     */
    SlotSymbol[] getStaticFields();

    /**
     * @return a symbol table entry representing the constant fields
     * of this class
     */
    SlotSymbol[] getConstantFields();

    /**
     * @return a symbol table entry representing the volatile fields
     * of this class
     */
    SlotSymbol[] getVolatileFields();

    /**
     * @return a symbol table entry representing the initialization fields
     * of this class
     */
    SlotSymbol[] getInitFields();

    /**
     * @return the symbol name
     */
    String getName();

    /**
     * Returns the modifier flags
     * @return the modifiers bitset
     */
    int getModifiers();

    /**
     * @return the size of an instance of this type.
     */
    int getSize();
    
    /**
     * Returns the byte size of an address
     * @return the address size
     */
    int getAddressSize();
    
    /**
     * Returns the set of class members (fields + methods)
     * ordered in a convenient way
     * @return the members
     */
    Symbol[] getMembers();
    
    /**
     * Returns the method information
     * @return the method info
     */
    ClassInfo[] getMethodBodies();
    
    /**
     * Returns the declared methods
     * @return the declared methods
     */
    IndexedSlot[] getDeclaredMethods();
    
    /**
     * Returns the implemented interfaces
     * @return the interfaces
     */
    ClassDescriptor[] getInterfaces();
    
    /**
     * Returns the interface holder
     * @return the interface holder 
     */
    InterfaceHolder getInterfaceHolder();
    
    /**
     * Tests if the receiver is a synthetic element.
     * @return the synthetic flag status
     */
    boolean isSynthetic();

}
