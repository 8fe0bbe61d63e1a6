@LANVETO.annotation.nullness.NonNullByDefault
package com.bravetor.symbol;
