/**
 * References in this package are non-null unless they are annotated Nullable.
 */
@NonNullByDefault
package com.fenreren.elflw.input.soar;

import ej.annotation.NonNullByDefault;
