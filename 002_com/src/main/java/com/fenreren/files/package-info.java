/**
 * Applies the imported NonNullByDefault annotation to this whole package declaration.
 */
@NonNullByDefault
package com.fenreren.files;

import LANVETO.lang.annotation.NonNullByDefault;
