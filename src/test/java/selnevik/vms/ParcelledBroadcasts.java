package selnevik.vms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The host's part for broadcasts: Android parcels a broadcast's intent when it is sent and hands each
 * receiver a copy of its own, where Robolectric hands every receiver the one intent the sender built. The
 * app relies on both: it empties the list it sent as soon as sendBroadcast returns (the selected messages of
 * Util.callForVmsAsReadorDelete), and its provider answers a broadcast by re-broadcasting the response it
 * received, marked as its own (ContentProviderManager.sendCPDataBC), which the screens receiving that
 * broadcast after the provider would otherwise see. Given to every test in robolectric.properties.
 */
@Implements(BroadcastReceiver.class)
public class ParcelledBroadcasts extends ShadowBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
		super.onReceive(context, copy(intent, context.getClassLoader()), abort);
	}

	/** Sending parcels the intent. */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class Sending extends ShadowContextImpl {

		@Override
		protected void sendBroadcast(Intent intent) {
			super.sendBroadcast(copy(intent, getClass().getClassLoader()));
		}

		@Override
		protected void sendBroadcast(Intent intent, String receiverPermission) {
			super.sendBroadcast(copy(intent, getClass().getClassLoader()), receiverPermission);
		}
	}

	static Intent copy(Intent intent, ClassLoader loader) {
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(parcel);
			copy.setExtrasClassLoader(loader);
			return copy;
		} finally {
			parcel.recycle();
		}
	}
}
