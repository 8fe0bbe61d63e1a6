/**
 * Every type in the allocator package is non-null by default; nullable values must be marked
 * Nullable.
 */
@NonNullByDefault
package com.fenreren.elflw.allocator;

import ej.annotation.NonNullByDefault;
