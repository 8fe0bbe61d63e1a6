/**
 * References in the input package are non-null unless marked Nullable.
 */
@NonNullByDefault
package com.fenreren.elflw.input;

import ej.annotation.NonNullByDefault;
