/*
 * Stand-in for the observer of the app's copy of the Android Market in-app billing sample, whose
 * source is not in the project and which no registry serves: what a screen implements to hear about
 * billing. Nothing in the stand-in calls it, since billing answers unpaid (see BillingService).
 */
package selnevik.vms.inapppurchase;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {
	public PurchaseObserver(Activity activity, Handler handler) {
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, String orderId,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);
}
