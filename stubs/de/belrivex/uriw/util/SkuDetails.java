// Stand-in for the in-app billing helper's SkuDetails: title and price of a plombium pack, derived from its sku
// (plomb50: "50 Plombium", "50 APPC").
package de.belrivex.uriw.util;

public class SkuDetails {
	private final String amount;

	SkuDetails(String sku) {
		amount = sku.replace("plomb", "");
	}

	public String getTitle() {
		return amount + " Plombium";
	}

	public String getPrice() {
		return amount + " APPC";
	}
}
