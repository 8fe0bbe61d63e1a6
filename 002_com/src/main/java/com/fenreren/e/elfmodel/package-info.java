/**
 * This package-level annotation applies to every type declared in the package.
 */
@LANVETO.c.b.d
package com.fenreren.e.elfmodel;
