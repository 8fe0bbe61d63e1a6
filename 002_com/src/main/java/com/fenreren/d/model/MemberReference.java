/*
 * Exposes a class member as owner, type and descriptor positions, plus its name, signature and
 * index.
 */
package com.fenreren.d.model;

/**
 * Reference to a class member.
 */
public interface MemberReference {
    
    Position getOwner();
    
    Position getType();
    
    Position getDescriptor();
    
    String getName();
    
    String getSignature();
    
    int getIndex();

}
