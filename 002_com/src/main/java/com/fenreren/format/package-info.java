@d
package com.fenreren.format;

import LANVETO.c.b.d;
