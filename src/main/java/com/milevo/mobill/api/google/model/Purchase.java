package com.milevo.mobill.api.google.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase the Play store holds: its purchase data (JSON) and the store's signature of it.
 */
public class Purchase {
	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final String sku;
	private final String developerPayload;
	private final String token;

	/**
	 * Throws JSONException when json is not an object or lacks productId. developerPayload and
	 * purchaseToken become empty strings when absent.
	 */
	public Purchase(String itemType, String json, String signature) throws JSONException {
		JSONObject data = new JSONObject(json);
		this.itemType = itemType;
		// The exact JSON text is kept, because the signature is over this text and the server
		// verifies it.
		this.originalJson = json;
		this.signature = signature;
		this.sku = data.getString("productId");
		this.developerPayload = data.optString("developerPayload");
		this.token = data.optString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	/** The token the Play store consumes the purchase by. */
	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase(" + itemType + "): " + originalJson;
	}
}
