package com.fenreren.d.model;

/** 
 * This symbol type pertains to indexed slots typically found
 * in fields and methods
 */
public interface IndexedSlot extends Symbol {
    
    /** Returns the slot index */
    int getSlot();
    
}
