@NonNullByDefault
package com.fenreren.format;

import LANVETO.lang.annotation.NonNullByDefault;
