package com.fenreren.A.C;

/**
 * Marker interface.
 */
interface Marker {
}
