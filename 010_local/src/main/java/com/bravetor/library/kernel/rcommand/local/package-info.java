@NonNullByDefault
package com.bravetor.library.kernel.rcommand.local;

import ej.annotation.NonNullByDefault;
