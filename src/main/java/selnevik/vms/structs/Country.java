package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Vector;

/**
 * Country dialing record. Only the eleven string fields go into a Parcel. mIDDArray and mNDDArray
 * are not parcelled; after unparcelling they start empty and are rebuilt on demand from mIDD and
 * mNDD.
 */
public class Country implements Parcelable
{

	private String mCountryName = null;
	private String mIsoCountryCode = null;
	private String mCountryCode = null;
	private String mIDD = null;
	private String mNDD = null;
	private String mMinimumLength = null;
	private String mMask = null;
	private String mFlag = null;
	private String mVmsc = null;
	private String mLang = null;
	private String mSMSNumber = null;
	/**
	 * Cache filled by getIDDArray. An empty list means it has not been built yet.
	 */
	private List<String> mIDDArray = new Vector<String>();
	private Vector<String> mNDDArray = new Vector<String>();
	
	
	public Country() {
		this.mCountryName = null;
		this.mIsoCountryCode = null;
		this.mCountryCode = null;
		this.mIDD = null;
		this.mNDD = null;
		this.mMinimumLength = null;
		this.mMask = null;
		this.mFlag = null;
		this.mVmsc = null;
		this.mLang = null;
		this.mSMSNumber = null;
	}
	
	
	/**
	 * Reads the fields in the same order writeToParcel writes them.
	 */
	public Country(Parcel paramParcel)
	{
		readFromParcel(paramParcel);
	}

	public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>()
	{

		@Override
		public Country createFromParcel(Parcel paramParcel)
		{
			Country country = new Country();
			country.readFromParcel(paramParcel);
			return country;
		}

		@Override
		public Country[] newArray(int size)
		{
			return new Country[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The order here must match readFromParcel exactly. Parcel strings carry no names, so moving
	 * or adding one write shifts every later field. Null strings round-trip as null.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(mCountryName);
		out.writeString(mIsoCountryCode);
		out.writeString(mCountryCode);
		out.writeString(mIDD);
		out.writeString(mNDD);
		out.writeString(mMinimumLength);
		out.writeString(mMask);
		out.writeString(mFlag);
		out.writeString(mVmsc);
		out.writeString(mLang);
		out.writeString(mSMSNumber);
	}
	
	/**
	 * Mirror of writeToParcel. Keep both lists of fields in step.
	 */
	private void readFromParcel(Parcel paramParcel)
	{
		mCountryName = paramParcel.readString();
		mIsoCountryCode = paramParcel.readString();
		mCountryCode = paramParcel.readString();
		mIDD = paramParcel.readString();
		mNDD = paramParcel.readString();
		mMinimumLength = paramParcel.readString();
		mMask = paramParcel.readString();
		mFlag = paramParcel.readString();
		mVmsc = paramParcel.readString();
		mLang = paramParcel.readString();
		mSMSNumber = paramParcel.readString();
	}
	
	
	/**
	 * @return the mIDDArray
	 */
	public List<String> getIDDArray() {
		// Built only by the first call that finds the list empty and mIDD non-null. Once it is
		// filled, setmIDD no longer changes the result. A null mIDD gives an empty list. The
		// stored list itself is returned, so changes made by callers persist.
		if(mIDD!=null && mIDDArray.size() == 0) {
			String[] IDD = splitString(mIDD);
			for(int i=0;i<IDD.length;i++) {
				mIDDArray.add(IDD[i]);
			}
		}
		return mIDDArray;
	}

	// Marks empty entries with "#" so that split keeps them, then turns them back into empty strings
	private String[] splitString(String IDD) {
		// String.split drops trailing empty strings, so a trailing empty entry must be tagged to
		// survive: "00," becomes "00,#" and then {"00", ""}.
		if(IDD.endsWith(",")) IDD = IDD + "#";
		if(IDD.contains(",,")) IDD = IDD.replace(",,", ",#,");
		
		
		String[] data = IDD.split(",");
		
		// Only entries that are exactly "#" become empty. Input with no comma comes back as a
		// one-element array, and "" gives {""}, which adds one empty entry to the list.
		for (int i = 0; i < data.length; i++) {
			if(data[i].equals("#")) {
				data[i] = "";
			}
		}
		

		
		return data;
	}


	/**
	 * @return the mNDDArray
	 */
	public List<String> getNDDArray()
	{
		// Same lazy rule as getIDDArray, applied to mNDD.
		if(mNDD!=null&&mNDDArray.size()==0){
			String[] result = splitString(mNDD);
			for(int i=0;i<result.length;i++)
				mNDDArray.add(result[i]);
		}
		return mNDDArray;
	}

	/**
	 * @return the mCountryName
	 */
	public String getmCountryName() {
		return mCountryName;
	}

	/**
	 * @param mCountryName the mCountryName to set
	 */
	public void setmCountryName(String mCountryName) {
		this.mCountryName = mCountryName;
	}

	/**
	 * @return the mIsoCountryCode
	 */
	public String getmIsoCountryCode() {
		return mIsoCountryCode;
	}

	/**
	 * @param mIsoCountryCode the mIsoCountryCode to set
	 */
	public void setmIsoCountryCode(String mIsoCountryCode) {
		this.mIsoCountryCode = mIsoCountryCode;
	}

	/**
	 * @return the mCountryCode
	 */
	public String getmCountryCode() {
		return mCountryCode;
	}

	/**
	 * @param mCountryCode the mCountryCode to set
	 */
	public void setmCountryCode(String mCountryCode) {
		this.mCountryCode = mCountryCode;
	}

	/**
	 * @return the mIDD
	 */
	public String getmIDD() {
		return mIDD;
	}

	/**
	 * @param mIDD the mIDD to set
	 */
	public void setmIDD(String mIDD) {
		this.mIDD = mIDD;
	}

	/**
	 * @return the mNDD
	 */
	public String getmNDD() {
		return mNDD;
	}

	/**
	 * @param mNDD the mNDD to set
	 */
	public void setmNDD(String mNDD) {
		this.mNDD = mNDD;
	}

	/**
	 * @return the mMinimumLength
	 */
	public String getmMinimumLength() {
		return mMinimumLength;
	}

	/**
	 * @param mMinimumLength the mMinimumLength to set
	 */
	public void setmMinimumLength(String mMinimumLength) {
		this.mMinimumLength = mMinimumLength;
	}

	/**
	 * @return the mMask
	 */
	public String getmMask() {
		return mMask;
	}

	/**
	 * @param mMask the mMask to set
	 */
	public void setmMask(String mMask) {
		this.mMask = mMask;
	}

	/**
	 * @return the mFlag
	 */
	public String getmFlag() {
		return mFlag;
	}

	/**
	 * @param mFlag the mFlag to set
	 */
	public void setmFlag(String mFlag) {
		this.mFlag = mFlag;
	}

	/**
	 * @return the mVmsc
	 */
	public String getmVmsc() {
		return mVmsc;
	}

	/**
	 * @param mVmsc the mVmsc to set
	 */
	public void setmVmsc(String mVmsc) {
		this.mVmsc = mVmsc;
	}

	/**
	 * @return the mLang
	 */
	public String getmLang() {
		return mLang;
	}

	/**
	 * @param mLang the mLang to set
	 */
	public void setmLang(String mLang) {
		this.mLang = mLang;
	}

	/**
	 * @return the mSMSNumber
	 */
	public String getmSMSNumber() {
		return mSMSNumber;
	}

	/**
	 * @param mSMSNumber the mSMSNumber to set
	 */
	public void setmSMSNumber(String mSMSNumber) {
		this.mSMSNumber = mSMSNumber;
	}
}
