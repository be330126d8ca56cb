package com.milevo.mobill.api.google.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details as the Play store answers them: the price as shown, and in micro-units of
 * its currency.
 */
public class SkuDetails {
	private final String sku;
	private final String price;
	private final long priceMicros;
	private final String currency;

	/**
	 * productId, price_amount_micros and price_currency_code are required and throw JSONException
	 * when missing. price becomes an empty string when absent.
	 */
	public SkuDetails(String json) throws JSONException {
		JSONObject details = new JSONObject(json);
		this.sku = details.getString("productId");
		this.price = details.optString("price");
		// Micro-units are millionths of the currency unit, so 1990000 is 1.99.
		this.priceMicros = details.getLong("price_amount_micros");
		this.currency = details.getString("price_currency_code");
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public long getPriceMicros() {
		return priceMicros;
	}

	public String getCurrency() {
		return currency;
	}

	@Override
	public String toString() {
		return "SkuDetails(" + sku + ", " + price + ", " + priceMicros + " " + currency + ")";
	}
}
