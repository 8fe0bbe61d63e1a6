// Stand-in for the embedded VM's ej.annotation.NonNullByDefault (a null-analysis marker, no behaviour).
package ej.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.PACKAGE, ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD,
		ElementType.LOCAL_VARIABLE })
public @interface NonNullByDefault {
}
