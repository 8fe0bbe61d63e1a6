package com.fenreren.d.model;

/** This interface defines the set of interfaces associated with a loader */
public interface InterfaceHolder {
    
    /**
     * Returns an array containing the set of known interfaces
     * @return the interfaces
     */
    ClassDescriptor[] getInterfaces();
    
}
