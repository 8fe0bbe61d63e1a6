/**
 * This annotation belongs to the package as a whole, not to any single type in it.
 */
@LANVETO.c.b.d
package com.fenreren.e.tree;
