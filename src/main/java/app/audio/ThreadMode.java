package app.audio;

public enum ThreadMode {

	/** Use multithreading. */
	MULTITHREAD("Multi-Threading"),

	/** Do not use multithreading. */
	SINGLETHREAD("Single-Threading");

	
	private final String label;
	
	/** Private constructor */
	private ThreadMode(final String label) {
		this.label = label;
	}
	
	/**
	 * Returns the display label, not the constant name, so valueOf cannot parse it.
	 */
	@Override
	public String toString()
	{
		return label;
	}
	
}
