/**
 * Applies non-null-by-default to the whole package, so unannotated references are treated as
 * non-null.
 */
@NonNullByDefault
package com.bravetor.soar;

import ej.annotation.NonNullByDefault;
