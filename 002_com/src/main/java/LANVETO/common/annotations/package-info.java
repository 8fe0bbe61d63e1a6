/**
 * Applies the Marker annotation to the whole annotations package.
 */
@Marker
package LANVETO.common.annotations;

import LANVETO.lang.annotation.Marker;
