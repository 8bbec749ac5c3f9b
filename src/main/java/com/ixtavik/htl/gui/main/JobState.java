/*
 * Lists the states a job can be in. Each constant carries a display label looked up from the
 * StateBundle resource bundle in the default locale, plus an optional fallback state.
 */
package com.ixtavik.htl.gui.main;

import java.util.ResourceBundle;

/**
 * Enum for the different states of the Jobs.
 * A state can have a fallback State.
 */
public enum JobState {

	/**
	 * PENDING, FINISHED, IGNORED and ERROR have no fallback. Every other state falls back to
	 * PENDING.
	 */
	PENDING(null,ResourceBundle.getBundle("com/ixtavik/htl/gui/main/StateBundle").getString("PENDING")),
	/**
	 * Each constant loads the bundle during class initialisation. A missing bundle or key makes
	 * that initialisation throw, so no state is usable.
	 */
	PREPROCESSING(PENDING,ResourceBundle.getBundle("com/ixtavik/htl/gui/main/StateBundle").getString("PREPROCESSING")),
	WAITING(PENDING,ResourceBundle.getBundle("com/ixtavik/htl/gui/main/StateBundle").getString("WAITING")),
	POSTPROCESSING(PENDING,ResourceBundle.getBundle("com/ixtavik/htl/gui/main/StateBundle").getString("POSTPROCESSING")),
	ENCODING(PENDING,ResourceBundle.getBundle("com/ixtavik/htl/gui/main/StateBundle").getString("ENCODING")),
	TAGGING(PENDING,ResourceBundle.getBundle("com/ixtavik/htl/gui/main/StateBundle").getString("TAGGING")),
	FINISHED(null,ResourceBundle.getBundle("com/ixtavik/htl/gui/main/StateBundle").getString("FINISHED")),
	IGNORED(null,ResourceBundle.getBundle("com/ixtavik/htl/gui/main/StateBundle").getString("IGNORED")),
	ERROR(null,ResourceBundle.getBundle("com/ixtavik/htl/gui/main/StateBundle").getString("ERROR")),
	PLAYING(PENDING,ResourceBundle.getBundle("com/ixtavik/htl/gui/main/StateBundle").getString("PLAYING")),
	;

	private final JobState fallbackState;
	private final String stateString;

	private JobState(JobState fallbackState, String stateString) {

		this.fallbackState = fallbackState;
		this.stateString = stateString;

	}

	/**
	 * Returns null for PENDING, FINISHED, IGNORED and ERROR, and PENDING for the rest.
	 */
	public JobState getFallbackState() {
		return this.fallbackState;
	}

	public String getStateString() {
		return this.stateString;
	}
}
