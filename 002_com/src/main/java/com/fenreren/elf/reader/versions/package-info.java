/**
 * Fields, parameters and results in this package are non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.fenreren.elf.reader.versions;

import LANVETO.lang.annotation.NonNullByDefault;
