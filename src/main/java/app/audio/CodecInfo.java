/*
 * A runtime-retained annotation on opener classes; CodecAnnotations returns its value entries,
 * then a non-empty name, as extensions.
 */
package app.audio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** File extensions an opener reads. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CodecInfo {
    String[] value() default {};

    String name() default "";
}
