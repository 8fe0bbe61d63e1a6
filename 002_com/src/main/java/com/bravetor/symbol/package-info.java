/**
 * Makes references in this package non-null unless marked Nullable.
 */
@LANVETO.lang.annotation.NonNullByDefault
package com.bravetor.symbol;
