/*
 * Empty implementation of Node that declares no fields or methods.
 */
package com.bravetor.soar.optimizer.dump;

public class DefaultNode implements Node {

}
