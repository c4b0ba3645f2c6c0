/*
 * Shows a list of already chosen contacts, one row each, with photo, name, a detail line and a
 * checkbox. Rows are recycled through a ViewHolder kept in the view tag, so getView resets every
 * field on each call. The detail line is a phone number or an email, chosen by the contact's type.
 */
package selnevik.vms.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import selnevik.tdm.R;
import selnevik.vms.structs.CommonContactsData;
import selnevik.vms.util.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * @usage This adapter will be used for showing already selected contact/invite
 *        list on invite screen
 * 
 */
public class ListArrayAdapter extends BaseAdapter {

	Context context;
	/**
	 * Used directly, not copied, so changes made elsewhere show up after the list is redrawn.
	 */
	ArrayList<CommonContactsData> selectedArrayList = new ArrayList<CommonContactsData>();
	/**
	 * Row layout resource; it must contain the four view ids that getView looks up.
	 */
	int layout;
	int whichToInflate;

	public ListArrayAdapter(Context context, int layout,
			ArrayList<CommonContactsData> selectedArrayList, int whichToInflate) {
		this.context = context;
		this.layout = layout;
		this.whichToInflate = whichToInflate;
		this.selectedArrayList = selectedArrayList;
	}

	@Override
	public int getCount() {
		return selectedArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return selectedArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when no recycled view is given; otherwise the holder saved in
		// the tag replaces four findViewById calls.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(layout, parent, false);
			// get all references
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.cimage_invite_screen);
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.name_invite_screen);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.check_box_invite_screen);
			viewHolder.textViewDetail = (TextView) convertView
					.findViewById(R.id.data_invite_screen);
			// Set only when a row is first inflated; recycled rows keep the visible state.
			viewHolder.textViewDetail.setVisibility(View.VISIBLE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// get the data from array list for position
		CommonContactsData commonContactsData = selectedArrayList.get(position);

		// add values to references
		viewHolder.imageView.setImageResource(R.drawable.user_default_image);
		// The default image set just above stays when the path is null or empty, the file is
		// missing or decoding fails. This also stops a recycled row from keeping the previous
		// contact's photo.
		if (commonContactsData.getImage_path() != null
				&& commonContactsData.getImage_path().length() > 0) {
			File f = new File(commonContactsData.getImage_path());
			if (f.exists()) {
				Bitmap bm = BitmapFactory.decodeFile(
						commonContactsData.getImage_path(),
						Util.bitmapOptionsOptimize(context));
				if (bm != null) {
					viewHolder.imageView.setImageBitmap(bm);
				}
			}
		}
		String contactDetail;
		// Type 1 is treated as phone: the number is shown, or the msisdn if the number is null or
		// empty. For example, number "" and msisdn "4412345" shows "4412345". Any other type shows
		// the email.
		if (commonContactsData.getContact_type() == 1) {
			contactDetail = commonContactsData.getNumber();
			if (contactDetail != null && contactDetail.length() > 0) {

			} else {
				contactDetail = commonContactsData.getMsisdn();
			}
		} else {
			contactDetail = commonContactsData.getEmail();
		}
		viewHolder.textViewDetail.setText(contactDetail);

		if (commonContactsData.getName() != null
				&& commonContactsData.getName().length() > 0) {
			viewHolder.textView.setText(commonContactsData.getName());
		} else {
			// An empty or null name falls back to the localized "unnamed" string.
			viewHolder.textView.setText(context.getResources().getString(R.string.unnamed));
		}
		viewHolder.textView.setTextColor(Color.BLACK);
		viewHolder.textViewDetail.setTextColor(Color.BLACK);

		// based on the selection of user, apply selection state on view holder

		viewHolder.checkBox.setChecked(commonContactsData.isSelected());

		// The checkbox only mirrors isSelected; no listener is attached here, so taps in this list
		// do not change the data.
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView textView;
		TextView textViewDetail;
		CheckBox checkBox;
	}

}
