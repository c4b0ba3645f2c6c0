/*
 * Holds a list of MediaBankCategory items and carries it through an Android Parcel as a count
 * followed by each category. The CREATOR builds the object with the no-argument constructor, which
 * creates the list. It then reads the items in, appending them in their written order.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MediaBankCategoriesList implements Parcelable 
{
	private ArrayList<MediaBankCategory> categoryArr = null;
	
	public MediaBankCategoriesList()
	{
		categoryArr = new ArrayList<MediaBankCategory>();
	}
	
	// Does not read the parcel; CREATOR does that.
	public MediaBankCategoriesList(Parcel in) 
	{
	}
	
	public static final Parcelable.Creator<MediaBankCategoriesList> CREATOR = new Parcelable.Creator<MediaBankCategoriesList>()
	{
		public MediaBankCategoriesList createFromParcel(Parcel in) 
		{
			MediaBankCategoriesList imList = new MediaBankCategoriesList();
			imList.readFromParcel(in);
			return imList;
		}

		public MediaBankCategoriesList[] newArray(int size) 
		{
			return new MediaBankCategoriesList[size];
		}
	};
	
	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		// The count is written first so that readFromParcel knows how many nested parcelables
		// follow.
		int size = categoryArr.size();
		out.writeInt(size);
		for(int i=0;i<size;i++)
		{
			out.writeParcelable(categoryArr.get(i), flags);
		}
	}
	
	private void readFromParcel(Parcel in) 
	{
		int size = in.readInt();
		for(int i=0;i<size;i++)
		{
			// Each item's stored class name is resolved with this class's loader. An item written
			// as null by writeParcelable comes back as null.
			MediaBankCategory category = in.readParcelable(MediaBankCategoriesList.class.getClassLoader());
			categoryArr.add(category);
		}
	}
		
	public void clearAll()
	{
		categoryArr.clear();
	}
	
	public void addCategory(MediaBankCategory category)
	{
		// No duplicate check is made, so the same category can appear more than once.
		categoryArr.add(category);
	}

	public ArrayList<MediaBankCategory> getCategoryArr() {
		return categoryArr;
	}

	public void setCategoryArr(ArrayList<MediaBankCategory> categoryArr) {
		this.categoryArr = categoryArr;
	}
}
