/*
 * Loads a picked contact through the older Contacts.People provider. It reads the display name
 * first, then the phone number sorted primary first, and last one email address from
 * ContactsContract, keyed by the person id taken from that number row. The number and the email go
 * into the same ContactInfo list, number first.
 */
package selnevik.vms.contacts.picker;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;

import selnevik.vms.log.LogUploader;
import selnevik.vms.util.Util;

public class ContactAccessorSdk3_4 extends ContactAccessor {
	private final String TAG = this.getClass().getName();

	@Override
	public Intent getPickContactIntent() {
		return new Intent(Intent.ACTION_PICK, Contacts.People.CONTENT_URI);
	}

	@Override
	public ContactInfo loadContact(ContentResolver contentResolver, Uri contactUri) {
		final ContactInfo contact = new ContactInfo();
		// Only the first row's name is used; a cursor with no rows leaves the name null.
		Cursor cursor = contentResolver.query(contactUri, new String[] { Contacts.People.DISPLAY_NAME }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				contact.setContactName(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		// We should only look at the primary number here
		Uri numberUri = Uri.withAppendedPath(contactUri, Contacts.People.Phones.CONTENT_DIRECTORY);
		// Sorting by ISPRIMARY descending puts the primary number in the first row, so moveToFirst
		// below reads that number.
		cursor = contentResolver.query(numberUri, new String[] { "number", Contacts.Phones.PERSON_ID }, null, null, Contacts.Phones.ISPRIMARY + " DESC");
		long id = -1;

		
		try {
			if (cursor.moveToFirst()) {
				// A number that cleanMSISDN turns into null is dropped, and then id stays -1 for
				// the email query.
				String number = Util.cleanMSISDN(cursor.getString(0));
				if(null != number){
					contact.addNumberAndEmailToArray(number);
					id = cursor.getLong(1);
				}
			}
		} catch (Throwable e) {
			// weired, ok, fail silently
		}
		
		if (-1 != id) {
			contact.setContactId(id);
		}
		
		// Query the first email of the contact
		Cursor emailCursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
                                                     null, 
		                                             ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, 
		                                             null, 
		                                             null);
		try {
			// Only the first email row is read, and a value without "@" is skipped.
			if (emailCursor.moveToNext()) {
				String emailIdOfContact = emailCursor
						.getString(emailCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

				if (emailIdOfContact.contains("@"))
					contact.addNumberAndEmailToArray(emailIdOfContact);
			}
		}
		catch(Throwable e){
			LogUploader.addLog(TAG, e);
		}
		finally {
			emailCursor.close();
			// The number cursor opened for the phone query is closed here, after the email lookup,
			// rather than right after its own use.
			cursor.close();
		}
		
		return contact;
	}
}
