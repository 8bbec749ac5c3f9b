/*
 * Declares an object whose visibility can be switched on or off.
 */
package app.audio;

public interface VisibilityControl {

	public void setVisible(boolean visible);

}
