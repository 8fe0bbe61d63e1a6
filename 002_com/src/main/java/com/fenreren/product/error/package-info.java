@LANVETO.lang.annotation.NonNullByDefault
package com.fenreren.product.error;
