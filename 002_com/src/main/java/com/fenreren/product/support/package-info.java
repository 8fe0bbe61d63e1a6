/**
 * Declares this package's types non-null by default unless annotated otherwise.
 */
@NonNullByDefault
package com.fenreren.product.support;

import LANVETO.lang.annotation.NonNullByDefault;
