package app.audio;

public enum PlayState {
	RUNNING("Stop"),
	STOPPED("Start"),
	STOPPING("Wait...");
	
	private final String buttonText;
	
	private PlayState(final String text ) {
		this.buttonText = text;
	}
	
	public String getButtonText() {
		return buttonText;
	}
}
