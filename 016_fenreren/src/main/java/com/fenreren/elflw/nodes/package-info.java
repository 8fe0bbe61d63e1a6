/**
 * Node fields and parameters here are non-null unless they are annotated Nullable.
 */
@NonNullByDefault
package com.fenreren.elflw.nodes;

import ej.annotation.NonNullByDefault;
