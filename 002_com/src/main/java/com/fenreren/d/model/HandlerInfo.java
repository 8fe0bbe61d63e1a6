/*
 * Entry of a method's exception handler table: the code index it starts at and the exception type
 * it catches.
 */
package com.fenreren.d.model;

public interface HandlerInfo {

	int getPcIndex();

	Position getExceptionType();

}
