/**
 * Makes non-null the default for this package's types; Nullable marks the exceptions.
 */
@LANVETO.lang.annotation.NonNullByDefault
package com.fenreren.e.tree;
