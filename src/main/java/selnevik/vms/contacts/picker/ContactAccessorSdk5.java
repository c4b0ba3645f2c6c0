/*
 * Loads a picked contact through ContactsContract in a fixed order. The contact row gives the id
 * and display name; that id then selects every phone number and every email address, and the same
 * id names a JPEG copy of the contact photo saved by getPhotoFromDB. Numbers are added to the
 * ContactInfo list before emails, with the super-primary number first. When the first query finds
 * no row, id stays -1 and the later queries select CONTACT_ID -1.
 */
package selnevik.vms.contacts.picker;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import selnevik.vms.log.LogUploader;
import selnevik.vms.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ContactAccessorSdk5 extends ContactAccessor {
	private final String TAG = this.getClass().getName();
	@Override
	public Intent getPickContactIntent() {
		return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	}

	@Override
	public ContactInfo loadContact(ContentResolver contentResolver, Uri contactUri) {
		final ContactInfo contact = new ContactInfo();
		long id = -1;
		String name = "";

		Cursor cursor = contentResolver.query(contactUri, new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				// Column 0 is _ID and column 1 is DISPLAY_NAME, following the order of the
				// projection.
				id = cursor.getLong(0);
				name = cursor.getString(1);
				contact.setContactName(name);
			}
		} finally {
			cursor.close();
		}
		
		if (-1 != id) {
			contact.setContactId(id);
		}
		
		// Sorting by IS_SUPER_PRIMARY descending puts the default number first in the list.
		cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, 
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID+"="+id, 
										null, 
										ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY + " DESC");
		
		// Query and loop for every email of the contact
		Cursor emailCursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id,null, null);

		try {

			// Every row is read, and a number that cleanMSISDN turns into null is left out.
			while (cursor.moveToNext()) {
				String number = Util.cleanMSISDN(cursor.getString(0));
				if(null != number){
					contact.addNumberAndEmailToArray(number);
				}
			}
			
		} finally {
			cursor.close();
		}
		try {
			// Unlike the phone loop, errors here are caught and logged, so a failing email read
			// still returns the contact with its numbers.
			while (emailCursor.moveToNext()) {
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
		}
		String image_path = getPhotoFromDB(contentResolver,contactUri,id);
		// A null or blank path leaves image_path as the null set by the ContactInfo constructor.
		if(image_path != null && !image_path.trim().equalsIgnoreCase("")){
			contact.setImage_path(image_path);					
		}
		return contact;
	}
	
	
	
	/**
	 * Returns the saved file path, or null when the contact has no photo row or a step throws;
	 * exceptions are printed, not rethrown.
	 */
	String getPhotoFromDB(ContentResolver contentResolver,Uri contactUri,long id) {
		Cursor cursor = null;
		String image_path = null;
		try {
			String THUMBNAIL_MIMETYPE = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;
			cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, 
		                    new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, 
		                    ContactsContract.Data.CONTACT_ID + " in (" + id + ") and " + ContactsContract.Data.MIMETYPE + " ='" + THUMBNAIL_MIMETYPE + "'", 
		                    null,null);
			  // Only the first photo row is used.
			  if(cursor!=null && cursor.getCount()>0){
				     	cursor.moveToFirst();
				     	 byte[] data = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
				     	 Bitmap bmp = null;
				         if (data != null) {
				              bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
				          } 			      
				         ByteArrayOutputStream bos = new ByteArrayOutputStream();
				         // Re-encodes the photo as JPEG at quality 40 out of 100, so the saved
				         // bytes differ from the stored blob. A null blob leaves bmp null, and the
				         // resulting exception goes to the catch, which gives a null path.
				         bmp.compress(Bitmap.CompressFormat.JPEG, 40, bos);
				         // 8004 is the file type of the saved contact photo
				         File f = new File(Util.getFilePathInVmsDir(id+"", 8004));
				         // An older file for the same id is deleted first, so each contact has one
				         // saved photo at a time.
				         if(f.exists()){
				        	 f.delete();
				         }
				         	f.createNewFile();
				         	// The path is set before the write, so a failure while writing still
				         	// returns it.
				         	image_path = Util.getFilePathInVmsDir(id+"", 8004);
				         	FileOutputStream fo = new FileOutputStream(f);
				         	try {
				         		fo.write(bos.toByteArray());
				         	} finally {
				         		fo.close();
				         	}
				         	bos.close();
				         	 
				   }
			  
		}
		catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return image_path;
	}
	
	
	
}
