package app.audio;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a sub chunk that {@link IffChunkReader} fills: its id, whether its
 * attributes are parsed and how many bytes of them at most.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SubChunk {
    String id();

    boolean parseAttributes() default true;

    /**
     * By default the attribute bytes are capped at the largest int.
     */
    long maxSize() default Integer.MAX_VALUE;
}
