/**
 * Applies the LANVETO Marker annotation to the whole com.fenreren.e.elf package.
 */
@LANVETO.lang.annotation.Marker
package com.fenreren.e.elf;
