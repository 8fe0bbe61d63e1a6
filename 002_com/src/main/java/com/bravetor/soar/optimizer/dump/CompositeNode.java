/*
 * Empty class implementing Verifier; it declares no members of its own.
 */
package com.bravetor.soar.optimizer.dump;

public class CompositeNode implements Verifier {

}
