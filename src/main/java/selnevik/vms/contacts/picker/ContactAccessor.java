/*
 * Hands out one lazily created ContactAccessor, loaded by class name, whose subclass builds the
 * contact-pick Intent and reads a picked contact.
 */
package selnevik.vms.contacts.picker;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import selnevik.vms.log.LogUploader;

public abstract class ContactAccessor {

	private static final String TAG = ContactAccessor.class.getSimpleName();

	private static ContactAccessor sInstance;

	public static ContactAccessor getInstance() {
		if (sInstance == null) {

			String className = "selnevik.vms.contacts.picker.ContactAccessorSdk5";

			// The implementation is loaded by name via reflection.
			try {
				Class<? extends ContactAccessor> clazz = Class
						.forName(className).asSubclass(ContactAccessor.class);
				sInstance = clazz.newInstance();
			} catch (final Throwable e) {
				// On any failure, such as a missing class or a non-subclass, the error is logged,
				// null is returned and the next call tries again.
				LogUploader.addLog(TAG, e);
			}
		}
		return sInstance;
	}

	public abstract Intent getPickContactIntent();

	public abstract ContactInfo loadContact(ContentResolver contentResolver,
			Uri contactUri);

}
