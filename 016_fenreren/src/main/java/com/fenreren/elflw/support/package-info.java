/**
 * Marks every type in this package as non-null by default for null analysis.
 */
@NonNullByDefault
package com.fenreren.elflw.support;

import ej.annotation.NonNullByDefault;
