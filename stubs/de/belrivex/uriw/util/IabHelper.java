// Stand-in for the in-app billing helper IabHelper: no store is on this machine, so it answers unpaid.
// Setup succeeds, the inventory lists the four plombium packs with no purchase, and a purchase flow fails
// with "billing unavailable". Only a test's call to addPurchase makes a purchase owned: the next inventory
// query or purchase flow for its sku returns it, and consuming removes it. Listeners are called at once.
package de.belrivex.uriw.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	private static final String[] SKUS = {"plomb50", "plomb110", "plomb300", "plomb650"};
	private static final Map<String, Purchase> owned = new HashMap<>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static class IabAsyncInProgressException extends Exception {
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** Test hook: the purchase counts as paid and owned until it is consumed. */
	public static synchronized void addPurchase(Purchase purchase) {
		owned.put(purchase.getSku(), purchase);
	}

	public void enableDebugLogging(boolean enable, String tag) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful"));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
			QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		queryInventoryAsync(listener);
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		Inventory inventory = new Inventory();
		for (String sku : SKUS) {
			inventory.details.put(sku, new SkuDetails(sku));
		}
		synchronized (IabHelper.class) {
			inventory.purchases.putAll(owned);
		}
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful"), inventory);
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		Purchase purchase;
		synchronized (IabHelper.class) {
			purchase = owned.get(sku);
		}
		if (purchase == null) {
			listener.onIabPurchaseFinished(new IabResult(3, "Billing unavailable"), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		boolean consumed;
		synchronized (IabHelper.class) {
			consumed = owned.remove(purchase.getSku()) != null;
		}
		listener.onConsumeFinished(purchase, consumed ? new IabResult(0, "Successful consume of sku " + purchase.getSku())
				: new IabResult(8, "Item not owned: " + purchase.getSku()));
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void disposeWhenFinished() {
	}
}
