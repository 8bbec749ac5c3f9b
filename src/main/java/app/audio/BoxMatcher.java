package app.audio;

/**
 * Predicate for testing whether a box shall be activated.
 */
public interface BoxMatcher {

	/**
	 * Test whether the request matches.
	 * 
	 * @param request
	 *            	The activation request.
	 * @param callback
	 *            	The activation callback.
	 * @return True if the request matches
	 */
	boolean matches(ActivationRequest request, ActivationCallback callback);
}
