/**
 * Parameters, fields and return values are non-null unless marked Nullable.
 */
@NonNullByDefault
package com.fenreren.kf;

import ej.annotation.NonNullByDefault;
