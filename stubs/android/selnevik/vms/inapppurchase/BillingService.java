/*
 * Stand-in for the billing service of the app's copy of the Android Market in-app billing sample,
 * whose source is not in the project and which no registry serves. It talks to no store and answers
 * unpaid: no item is purchased unless a test says so with setPurchased. It is a plain class, not an
 * Android Service, so the manifest needs no entry for it.
 */
package selnevik.vms.inapppurchase;

import java.util.HashSet;
import java.util.Set;

public class BillingService {
	private static final Set<String> sPurchasedItems = new HashSet<String>();

	/**
	 * A request to buy one item.
	 */
	public static class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	/**
	 * A request to restore the purchases already made.
	 */
	public static class RestoreTransactions {
	}

	public static boolean isPurchased(String itemId) {
		synchronized (sPurchasedItems) {
			return sPurchasedItems.contains(itemId);
		}
	}

	/**
	 * For tests only: marks the item purchased (true) or unpaid again (false).
	 */
	public static void setPurchased(String itemId, boolean purchased) {
		synchronized (sPurchasedItems) {
			if (purchased) {
				sPurchasedItems.add(itemId);
			} else {
				sPurchasedItems.remove(itemId);
			}
		}
	}
}
