/**
 * Parameters, return values and fields in this package default to non-null.
 */
@NonNullByDefault
package com.bravetor.kf.connectivity;

import ej.annotation.NonNullByDefault;
