@NonNullByDefault
package com.bravetor.library.appconnect;

import ej.annotation.NonNullByDefault;
