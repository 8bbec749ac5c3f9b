/*
 * Collects the file extensions named by an opener's CodecInfo annotation: its value entries,
 * followed by its name when that is not empty. An unannotated opener gives an empty array.
 */
package app.audio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reads the {@link CodecInfo} of an opener. */
public final class CodecAnnotations {

    private CodecAnnotations() {
    }

    public static String[] extensionsOf(Object opener) {
        final CodecInfo info = opener.getClass().getAnnotation(CodecInfo.class);
        final List<String> extensions = new ArrayList<>(0);
        if (info != null) {
            extensions.addAll(Arrays.asList(info.value()));
            if (!info.name().isEmpty()) {
                extensions.add(info.name());
            }
        }
        return extensions.toArray(new String[0]);
    }
}
