package com.milevo.mobill.api.google.service;

import com.milevo.mobill.api.google.model.Purchase;
import com.milevo.mobill.api.google.model.SkuDetails;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a query of the Play store found: the purchases the user owns and the details of the items
 * asked for, each by SKU.
 */
public class Inventory {
	/**
	 * Keyed by SKU, so a second purchase or details for the same SKU replace the first.
	 * LinkedHashMap keeps the order they were added.
	 */
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();
	private final Map<String, SkuDetails> skuDetails = new LinkedHashMap<String, SkuDetails>();

	/** The SKU's details, or null when they were not asked for or the store has no such item. */
	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		// A copy, so changing the list does not change the inventory.
		return new ArrayList<Purchase>(purchases.values());
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	void addSkuDetails(SkuDetails details) {
		skuDetails.put(details.getSku(), details);
	}
}
