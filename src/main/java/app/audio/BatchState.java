/*
 * Enumerates batch run states, each carrying the label its control button shows.
 */
package app.audio;

public enum BatchState {
	RUNNING("Stop"),
	STOPPED("Start"),
	STOPPING("Wait...");
	
	private final String buttonText;
	
	private BatchState(final String text ) {
		this.buttonText = text;
	}
	
	public String getButtonText() {
		return buttonText;
	}
}
