/*
 * Package-private interface that declares no members.
 */
package com.fenreren.A.B.A;

interface Marker {
	
}
