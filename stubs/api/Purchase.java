// Stand-in for the in-app-billing helper's Purchase (bundled as own sources, lacking from the first
// commit): one owned product and its purchase token.
package api;

public class Purchase {
    private final String sku;
    private final String token;

    Purchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
