package app.audio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The four character id of a DSF or DSDIFF chunk class. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ChunkId {
    /**
     * ChunkParser uses value, or id when value is empty.
     */
    String value() default "";

    String id() default "";
}
