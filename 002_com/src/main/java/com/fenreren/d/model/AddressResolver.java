package com.fenreren.d.model;

import com.fenreren.d.e.offset.Key;
import com.fenreren.d.e.offset.Lookup;

/** 
 * This interface defines a class capable of resolving an address
 * from its index.
 * The abstract format of an address depends on its actual implementation 
 */
public interface AddressResolver {

    /**
     * Returns an address resolved from the given id.
     * @param id the address id
     * @return the address
     */
    Position getAddressAt(int id);

    /**
     * This method causes the resolver instance to perform its attached
     * task of resolving the addresses that are attached to it.
     * @param context the resolution context
     * @return resolved
     */
    Lookup resolve(LinkContext context);

    /** 
     * @return the specification which dictates the addresses that may
     * be resolved by this resolver 
     */
    Key getSpec();
    
}
