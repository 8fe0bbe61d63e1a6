/**
 * Fields, parameters and results in this package are non-null unless annotated otherwise.
 */
@LANVETO.lang.annotation.NonNullByDefault
package com.fenreren.elf.writer.errors;
