/*
 * Empty interface with no members, visible only inside its package.
 */
package com.fenreren.A.B.A.A;

abstract interface k {}
