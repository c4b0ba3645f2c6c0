/*
 * Holds a text label and an integer option id and carries them through an Android Parcel.
 * writeToParcel writes the string and then the int, and readFromParcel reads them back in that
 * same order, reached through both CREATOR and the Parcel constructor.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioDataObject implements Parcelable {
	String radioText ="";
	int optionId = -1;
	
	
	/**
	 * The constructor body runs after the field initializers, so a new object ends with radioText
	 * null rather than the empty string declared above.
	 */
	public RadioDataObject() {
		radioText = null;
		optionId = -1;
	}
	
	public RadioDataObject(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * A Parcel holds no field names, so these reads must mirror writeToParcel exactly; swapping
	 * them would read the string's data as the int.
	 */
	private void readFromParcel(Parcel in) {
		radioText = in.readString();
		optionId  = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(radioText);
		dest.writeInt(optionId);
		
	}
	
	 public static final Parcelable.Creator<RadioDataObject> CREATOR = new Parcelable.Creator<RadioDataObject>() {

		@Override
		public RadioDataObject createFromParcel(Parcel source) {
			RadioDataObject radio_o = new RadioDataObject();
			radio_o.readFromParcel(source); 
			return radio_o;					 
		}

		@Override
		public RadioDataObject[] newArray(int size) {
			return new RadioDataObject[size];
		}

	};

	public String getRadioText() {
		return radioText;
	}

	public void setRadioText(String radioText) {
		this.radioText = radioText;
	}

	public int getOptionId() {
		return optionId;
	}

	public void setOptionId(int optionId) {
		this.optionId = optionId;
	}

	 
}
