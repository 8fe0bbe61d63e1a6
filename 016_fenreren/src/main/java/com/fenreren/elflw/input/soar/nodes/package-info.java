/**
 * Makes references in this package non-null unless they are marked Nullable.
 */
@NonNullByDefault
package com.fenreren.elflw.input.soar.nodes;

import ej.annotation.NonNullByDefault;
