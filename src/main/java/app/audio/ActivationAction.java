/*
 * Names the three choices a user can click in the activation flow.
 */
package app.audio;

public enum ActivationAction {
    CLICKED_FREE, CLICKED_ACTIVATE, CLICKED_DEACTIVATE
}
