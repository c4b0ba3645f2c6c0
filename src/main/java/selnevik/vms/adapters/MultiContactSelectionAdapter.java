/*
 * Lists every phone number and email of one contact, each with a checkbox, and collects the
 * checked entries in mAddContacts. Each getView builds a fresh CommonContactsData for its row and
 * sets the checkbox by searching mAddContacts, so recycled rows show the right state. Checking a
 * box validates the entry first: invalid entries bring up a toast and the box is unchecked again.
 * Callers read the result through getSelectedCustom.
 */
package selnevik.vms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import selnevik.tdm.R;
import selnevik.vms.contacts.picker.ContactInfo;
import selnevik.vms.structs.CommonContactsData;
import selnevik.vms.structs.CountriesList;
import selnevik.vms.structs.Country;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.util.ArrayList;

/**
 * This adapter will be used for showing list of contact and multiple
 * selection/deselection of contact/invite list on invite screen
 * 
 */
public class MultiContactSelectionAdapter extends BaseAdapter {
	/**
	 * Fixed once in the constructor, so the row count does not follow later changes to
	 * contactInfo.
	 */
	private int size = -1;
	private Context context;
	/**
	 * Shared by all the row listeners; it outlives row views, which is why checked state is
	 * rebuilt from it on each bind.
	 */
	private volatile ArrayList<CommonContactsData> mAddContacts = null;
	private ContactInfo contactInfo;
	private Country userCountry;
	private CountriesList mCountryList;

	public MultiContactSelectionAdapter(Context c, ContactInfo contactInfo,
			Country userCountry, CountriesList mCountryList) {
		context = c;
		this.contactInfo = contactInfo;
		this.size = this.contactInfo.getContactNumberAndEmailArraySize();
		this.userCountry = userCountry;
		this.mCountryList = mCountryList;
		mAddContacts = new ArrayList<CommonContactsData>();

	}

	public int getCount() {
		return size;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {

		TextView info;
		final CheckBox selectContact;
		final CommonContactsData contactData;
		String s;

		if (view == null) {
			LayoutInflater inflater =null;
			 inflater = (LayoutInflater) context
                     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the layout's root layout parameters are not applied.
			view = inflater.inflate(R.layout.contacts_dialog, null);
		}

		info = (TextView) view.findViewById(R.id.mobile_no);
		info.setText((CharSequence) contactInfo.getContactNumberAndEmailArr().get(position));
		if (info.getText().toString() != null) {
			s = info.getText().toString().trim();
		} else {
			s = "";
		}

		selectContact = (CheckBox) view.findViewById(R.id.check_box);
		contactData = new CommonContactsData();
		contactData.setName(contactInfo.getContactName());
		contactData.setContact_id((int) contactInfo.getContactId());
		contactData.setImage_path(contactInfo.getImage_path());
		if (contactInfo.getContactName() != null
				&& contactInfo.getContactName().toString().length() > 0) {
			contactData.setName(contactInfo.getContactName());
		}
		selectContact.setChecked(false);
		if (s.contains("@")) { // for mail
			contactData.setContact_type(2);
			contactData.setEmail(s);
			if (mAddContacts != null && mAddContacts.size() > 0) {
				for (CommonContactsData commonContact : mAddContacts) {
					if (commonContact.getEmail() != null && commonContact.getEmail().equalsIgnoreCase(s)) {
						selectContact.setChecked(true);
						break;
					}
				}
			}
		} else {
			contactData.setContact_type(1);
			contactData.setNumber(s);
			if (mAddContacts != null && mAddContacts.size() > 0) {
				for (CommonContactsData commonContact : mAddContacts) {
					if (commonContact.getNumber() != null && commonContact.getNumber().equalsIgnoreCase(s)) {
						selectContact.setChecked(true);
						break;
					}
				}
			}
		}
		// Copied into a final local so the click listener can capture the trimmed text.
		final String str = s;
		// The listener reads the checkbox state after the click, so isChecked means the user has
		// just checked it.
		selectContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (selectContact.isChecked()) {
					if (str.contains("@")) {
						/*** Checking the valid Email format ***/
						if (Util.isValidEmailAddress(str)) {
							// A valid email clears number and msisdn, so only one kind of detail
							// is stored per entry.
							contactData.setEmail(str);
							contactData.setNumber("");
							contactData.setMsisdn("");
							if (mAddContacts != null) {
								mAddContacts.add(contactData);
							}
						} else {
							UIUtil.showToast(
									context,
									context.getString(R.string.invalidEmailAddress),
									Toast.LENGTH_SHORT);
							selectContact.setChecked(false);
						}
					} else {
						// The raw text is checked against the user's country and the country list;
						// null means it cannot be used, and the box is unchecked.
						String mobileNumber = Util.getValidatedMsisdn(str,
								userCountry, mCountryList);
						if (mobileNumber != null) {
							// The number keeps the text as displayed, which is what the bind-time
							// match compares against, while msisdn holds the validated form.
							contactData.setNumber(str);
							contactData.setMsisdn(mobileNumber);
							contactData.setEmail("");
							if (mAddContacts != null) {
								mAddContacts.add(contactData);
							}
						} else {
							UIUtil.showToast(context, context.getString(R.string.invalidNumber), Toast.LENGTH_LONG);
							selectContact.setChecked(false);
						}
					}

				} else {
					// Unchecking removes one saved entry whose email or number matches this row's;
					// if several match, the last one found is removed.
					CommonContactsData commonContactRemove = null;
					if (str.contains("@")) {
						for (CommonContactsData commonContact : mAddContacts) {
							if (commonContact.getEmail() != null && commonContact.getEmail().equalsIgnoreCase(contactData.getEmail())) {
								if (mAddContacts != null && mAddContacts.size() > 0) {
									commonContactRemove = commonContact;
								}
							}
						}
					} else {
						for (CommonContactsData commonContact : mAddContacts) {
							if (commonContact.getNumber() != null && commonContact.getNumber().equalsIgnoreCase(contactData.getNumber())) {
								if (mAddContacts != null && mAddContacts.size() > 0) {
									commonContactRemove = commonContact;
								}
							}
						}
					}
					if (commonContactRemove != null) {
						mAddContacts.remove(commonContactRemove);
					}
				}
			}
		});
		return view;
	}

	/*
	 * @return array list of selected contact items
	 */
	public ArrayList<CommonContactsData> getSelectedCustom() {

		// Returns the same list the listeners change, not a copy, so later checks and unchecks
		// change it too.
		if (mAddContacts == null) {
			mAddContacts = new ArrayList<CommonContactsData>();
		}
		return mAddContacts;
	}
}
