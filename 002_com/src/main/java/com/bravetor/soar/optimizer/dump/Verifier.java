/*
 * Marker type with no methods, implemented by TableVerifier.
 */
package com.bravetor.soar.optimizer.dump;

public interface Verifier {

}
