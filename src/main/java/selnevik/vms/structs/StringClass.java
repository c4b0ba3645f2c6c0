package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A piece of text with a selected flag: one phone number or e-mail address of a contact, which the
 * invite screen ticks or unticks, or a single value of a parsed response such as a form id.
 * Parcelled as the text, then the flag.
 */
public class StringClass implements Parcelable {

	public static final Creator<StringClass> CREATOR = new Creator<StringClass>() {
		public StringClass createFromParcel(Parcel in) {
			return new StringClass(in);
		}

		public StringClass[] newArray(int size) {
			return new StringClass[size];
		}
	};

	private String text = null;
	private boolean selected = false;

	public StringClass(String text) {
		this.text = text;
		this.selected = false;
	}

	public StringClass(Parcel in) {
		text = in.readString();
		selected = in.readInt() != 0;
	}

	public String getText() {
		return text;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(text);
		out.writeInt(selected ? 1 : 0);
	}

	@Override
	public String toString() {
		return text;
	}

}
