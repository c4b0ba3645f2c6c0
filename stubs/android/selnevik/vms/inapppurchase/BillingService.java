/*
 * Stand-in for the billing service of the app's copy of the Android Market in-app billing sample,
 * whose source is not in the project and which no registry serves. It talks to no store and answers
 * unpaid: it holds only the request types that PurchaseObserver's callbacks name. It is a plain class,
 * not an Android Service, so the manifest needs no entry for it.
 */
package selnevik.vms.inapppurchase;

public class BillingService {

	/**
	 * A request to buy one item.
	 */
	public static class RequestPurchase {
	}

	/**
	 * A request to restore the purchases already made.
	 */
	public static class RestoreTransactions {
	}
}
