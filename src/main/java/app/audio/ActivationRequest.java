/*
 * Holds the product id, serial key and user id of one activation request, fixed at construction
 * and read back through getters; ActivationService.activate takes it, and nothing here checks the
 * values.
 */
package app.audio;

/** What the user sends to activate the product. */
public class ActivationRequest {

    private final String productId;
    private final SerialKey key;
    private final String userId;

    public ActivationRequest(String productId, SerialKey key, String userId) {
        this.productId = productId;
        this.key = key;
        this.userId = userId;
    }

    public String getProductId() {
        return productId;
    }

    public SerialKey getKey() {
        return key;
    }

    public String getUserId() {
        return userId;
    }
}
