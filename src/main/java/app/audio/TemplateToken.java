package app.audio;

/**
 * Represents a token in a text template
 */
public interface TemplateToken {
    /**
     * Renders the current token object
     * @return Rendered string
     */
    String render();
}
