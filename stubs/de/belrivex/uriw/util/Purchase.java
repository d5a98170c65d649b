// Stand-in for the in-app billing helper's Purchase: made from the purchase's JSON (productId, developerPayload).
// Only a test makes one and hands it to IabHelper.addPurchase.
package de.belrivex.uriw.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String originalJson;
	private final String sku;
	private final String developerPayload;

	/**
	 * Takes only the JSON, with no item type or signature, unlike the helper's.
	 */
	public Purchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		originalJson = json;
		sku = o.getString("productId");
		developerPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return sku;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return originalJson;
	}
}
