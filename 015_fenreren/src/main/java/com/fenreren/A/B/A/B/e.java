/*
 * Empty interface with no members, visible only inside its package.
 */
package com.fenreren.A.B.A.B;

interface e{}
