package com.fenreren.d.model;

import java.util.Properties;

/**
 * This interfaces defines the context used for linking symbols.
 */
public interface LinkContext {
    
    /**
     * Returns the linked classes.
     * @return the class array
     */
    ClassDescriptor[] getLinkedClasses();
    
    /**
     * Returns the allocation area size
     * @return the heap size
     */
    int getHeapSize();

    /**
     * Returns the call stack size
     * @return the call stack size
     */
    int getStackSize();

    /**
     * Returns the image data
     * @return the image data
     */
    byte[] getImageBytes();
    
    /**
     * Returns the timestamp of the context.
     * @return the timestamp
     */
    long getTimestamp();
    
    /**
     * Marks an entry as resolved.
     * This updates the symbol table to reflect 
     * the given address has been resolved.
     * @param address the address
     */
    void markResolved(Position address);
    
    /**
     * Marks an entry as initialized.
     * This updates the symbol table to reflect 
     * the given address has been initialized.
     * @param address the address
     */
    void markInitialized(Position address);

    /**
     * Marks an entry as linked 
     * @param address the address
     */
    void markLinked(Position address);

    /**
     * Marks an entry as verified.
     * This updates the symbol table to reflect 
     * the given address has been verified.
     * @param address the address
     */
    void markVerified(Position address);
    
    /**
     * Marks an entry as compiled.
     * This updates the symbol table to reflect 
     * the given address has been compiled.
     * @param address the address
     */
    void markCompiled(Position address);
    
    /**
     * Resets the context.
     */
    void reset();
    
    /**
     * Returns the interface holders
     * @return the loaders
     */
    InterfaceHolder[] getLoaders();

    /**
     * Returns the context properties
     * @return the context properties
     */
    Properties getProperties();

}
