@NonNullByDefault
package com.bravetor.library.appconnect.kf;

import ej.annotation.NonNullByDefault;
