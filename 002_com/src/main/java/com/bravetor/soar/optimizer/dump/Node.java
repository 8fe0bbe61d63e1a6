/*
 * Marker interface with no methods; DefaultNode is an implementation with no members.
 */
package com.bravetor.soar.optimizer.dump;

public interface Node {

}
