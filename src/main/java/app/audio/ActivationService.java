package app.audio;

/**
 * The service that activates the product.
 */
public interface ActivationService {

	/**
	 * Sends the activation request.
	 * 
	 * @param request
	 *            	The activation request.
	 * @param callback
	 *            	The activation callback.
	 * @return True if the product was activated
	 */
	boolean activate(ActivationRequest request, ActivationCallback callback);
}
