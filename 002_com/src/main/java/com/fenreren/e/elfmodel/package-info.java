/**
 * Makes unannotated references non-null by default; Nullable marks the exceptions.
 */
@LANVETO.lang.annotation.NonNullByDefault
package com.fenreren.e.elfmodel;
