/*
 * Fills output file names from a template by registering one supplier per token with a
 * TemplateEngine. Suppliers run on each render, so the date is taken when format is called, not
 * when the parser is built. isValid adds a check of token names on top of the engine's own syntax
 * check.
 */
package app.audio;

import com.ixtavik.htl.gui.main.EncodingSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds output file names from the name template with the tokens [name],
 * [date], [filter] and [rate].
 */
public class FileNameParser {

    private static final Set<String> TOKENS = Set.of("name", "date", "filter", "rate");
    private static final Pattern TOKEN = Pattern.compile("\\[([A-Za-z]+)\\]");
    private final TemplateEngine engine = new TemplateEngine();

    public FileNameParser() {
        // Without settings or format the filter and rate tokens render as empty strings, and the
        // name as an empty string too.
        this(null, null, "");
    }

    public FileNameParser(EncodingSettings settings, String name) {
        this(settings, null, name);
    }

    public FileNameParser(EncodingSettings settings, MetaInformation format, String name) {
        engine.registerToken("name", () -> name);
        // Renders the year, month and day, joined by hyphens.
        engine.registerToken("date", () -> new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // A strength of 3 and delay of 5 render as R3D5.
        engine.registerToken("filter", () -> settings == null ? "" : "R" + settings.getStrength() + "D" + settings.getDelay());
        engine.registerToken("rate", () -> format == null ? ""
                : String.format(Locale.US, "%.1fkHz", format.getSampleRate() / 1000.0));
    }

    public String format(String grammar) {
        return engine.render(grammar);
    }

    /** A template is valid if it can be rendered and names only known tokens. */
    public boolean isValid(String grammar) {
        // An empty template is rejected even though the engine could render it.
        if (grammar.isEmpty() || !TemplateEngine.isValidTemplate(grammar)) {
            return false;
        }
        final Matcher matcher = TOKEN.matcher(grammar);
        while (matcher.find()) {
            // Names are compared in lower case, so [Name] passes; bracketed text with digits or
            // other signs does not match the pattern and is not checked here.
            if (!TOKENS.contains(matcher.group(1).toLowerCase())) {
                return false;
            }
        }
        return true;
    }
}
