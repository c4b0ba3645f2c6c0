/*
 * Stand-in for the constants of the app's copy of the Android Market in-app billing sample, whose
 * source is not in the project and which no registry serves: the purchase states and response codes
 * that ProductDetailsActivity compares with.
 */
package selnevik.vms.inapppurchase;

public class Consts {

	public enum PurchaseState {
		PURCHASED
	}

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED
	}
}
