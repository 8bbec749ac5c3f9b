package app.audio;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple text template engine with a minimal set of features.
 * Provides a simple way to replace certain text elements in a
 * text.<br><br> To allow pieces of the render-able text to be
 * replaced with different information at runtime, a token identifier
 * is included in the render-able text to give the Template Engine
 * something to look for. Currently, a token identifier looks like
 * this: [TIMESTAMP]
 *
 * Token identifiers are marked off by left and right brackets,
 * and contain at least 1 character from A-Z. To replace a token
 * identifier with the desired text, the engine needs to know
 * 1. which token you want to swap for the value, and
 * 2. the value to swap in.
 * A token is needed because there might be multiple instances
 * where the token identifier is used in the template.
 * <br><br>
 * Instead of attempting to tell the engine which token you want
 * to swap out and in what order, the job of each token is provided
 * to the engine. A token is any class that implements the TemplateToken
 * interface, and knows how to render a value for the token identifier.
 * This takes the burden off the engine (which is super dumb) and places
 * it solely on the token.
 * <br><br>Example: Token identifiers for a station ID token can look like
 * [STATION], or [STN], etc. It really doesn't matter because
 * the engine does not know what identifier to look for. Instead, it looks for
 * a token after encountering a token identifier. Upon encountering a token
 * identifier, the engine does these steps:
 * 1. Grab the token based on its identifier (used to get the token)
 * 2. Call the token's render method (provided by the token)
 * 3. Append the value to the output (provided by the engine).
 *
 * NOTE:
 * To avoid issues with clashing identifiers, all token identifiers
 * are converted to lower case when passed to or when the engine
 * internally sets up a token list.
 *
 */
public class TemplateEngine {

    /**
     * A hash map of String-TemplateToken pairs. The key contains the
     * expected text that is present in the template whenever an
     * identifier token is found. It also doesn't begin or end with a
     * '[' and ']'. The value is an object that implements the TemplateToken
     * interface.
     */
    private final HashMap<String, TemplateToken> tokens;


    // The regex that is used to process the text.
    private final Pattern tokenizerPattern;

    // The regex used to process the tokens once they're found.
    private final Pattern tokenNamePattern;


    public TemplateEngine() {
        // Starts with capacity 0; the map grows on the first registration.
        tokens = new HashMap<>(0);
        // The token alternative is tried first, and any single character, newlines included, is
        // the fallback. So "a[TS]b" gives three matches, "a", "[TS]" and "b", while "[A1]" gives
        // four single characters. The {1} quantifiers change nothing.
        tokenizerPattern = Pattern.compile("(\\[{1}[A-Za-z]+\\]{1})|([\\s\\S])");
        tokenNamePattern = Pattern.compile("[A-Za-z]+");
    }


    /**
     * Registers a property to be replaced with the output rendered
     * by the TemplateToken passed to this method. Whenever an tokenname
     * shall be used in the templated string it must be surrounded by
     * brackets, i.e. [TOKEN]
     * @param tokenname the name of the token
     * @param token the TemplateToken object that will be called to
     * {@link TemplateToken#render()} whenever this token is encountered
     * while processing the text in {@link #render(String)}.
     */
    public void registerToken(String tokenname,TemplateToken token) {
        // Keys are lowercased, so registering the same name in another case replaces the earlier
        // token.
        tokens.put(tokenname.toLowerCase(), token);
    }


    /**
     * Parses the tokenize-able text and replaces any tokens that
     * are found with the output of their respective TemplateTokens.
     * @param tokenizeable the template for the text you want to tokenize
     * @return the text, with all tokens replaced with their matching
     * token values.
     */
    public String render(String tokenizeable) {
        StringBuilder result = new StringBuilder(0);

        // Any non-empty string passes this check. An empty template yields "", and null throws
        // NullPointerException.
        if(isValidTemplate(tokenizeable)) {
            //Lets find all matching tokens!
            Matcher tokenizerMatcher = tokenizerPattern.matcher(tokenizeable);
            while(tokenizerMatcher.find()) {
                String match = tokenizerMatcher.group();
                // Only the token alternative can satisfy this; single characters always go to the
                // else branch.
                if(match.matches("\\[([A-Za-z]+)\\]")) {
                    //A token was found!
                    Matcher tokenNameMatcher = tokenNamePattern.matcher(match);
                    // Always finds a name here, since match is letters between brackets.
                    if(tokenNameMatcher.find()) {
                        // Lowercased to meet the lowercased keys from registerToken. render() runs
                        // once per occurrence, duplicates included.
                        String tokenName = tokenNameMatcher.group().toLowerCase();
                        //Render template; unknown tokens are dropped
                        if(tokens.containsKey(tokenName))
                            result.append(tokens.get(tokenName).render());
                    }

                } else {
                    //Continue appending symbol to result
                    result.append(match);
                }
            }
        }
        return result.toString();
    }


    /**
     * Returns true if the tokenizeable text contains a token with the name
     * provided.
     * @param tokenizeable the tokenizeable test, you want to search.
     * @param tokenname the name of the token
     * @return true if the tokenizeable text contains the name provided,
     * false otherwise.
     */
    public boolean containsToken(String tokenizeable, String tokenname) {

        if(isValidTemplate(tokenizeable)) {
            //Lets find all matching tokens!
            Matcher tokenizerMatcher = tokenizerPattern.matcher(tokenizeable);
            while(tokenizerMatcher.find()) {
                String match = tokenizerMatcher.group();
                if(match.matches("\\[([A-Za-z]+)\\]")) {
                    //A token was found!
                    Matcher tokenNameMatcher = tokenNamePattern.matcher(match);
                    if(tokenNameMatcher.find()) {
                        String tokenName = tokenNameMatcher.group().toLowerCase();

                        // The comparison ignores case; a name containing brackets or non-letters
                        // never matches.
                        if(tokenName.equals(tokenname.toLowerCase()))
                            return true;
                    }

                }
            }
        }
        return false;
    }


    /**
     * Counts how many parts the tokenizeable text consists of.
     * @param tokenizeable the tokenizeable text to count parts in.
     * @return the number of parts in a string -- every token and every
     * other single character counts as one part, duplicates included.
     */
    public int countTokens(String tokenizeable) {
        int counter = 0;

        if(isValidTemplate(tokenizeable)) {
            //Lets find all matching tokens!
            Matcher tokenizerMatcher = tokenizerPattern.matcher(tokenizeable);
            // Counts every token and every other character, so "a[TS]b" counts 3 and "" counts 0.
            while(tokenizerMatcher.find()) {
                counter++;
            }
        }

        return counter;
    }


    /**
     * Determines if a templated string is valid (has a form that can be processed).
     * @param tokenizeable the string to check.
     * @return True if the string can be processed by the TemplateEngine. The string
     * can be processed if it matches the regex:
     * ((\[{1}[A-Za-z]+\]{1})|([\s\S]))++
     */
    public static boolean isValidTemplate(String tokenizeable) {
        // The second alternative accepts any character, so this fails only for the empty string.
        // The possessive ++ never backtracks into earlier repetitions.
        return tokenizeable.matches("((\\[{1}[A-Za-z]+\\]{1})|([\\s\\S]))++");
    }
}
