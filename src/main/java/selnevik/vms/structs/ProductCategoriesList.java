/*
 * Holds ProductCategory objects in insertion order and parcels them as a count followed by each
 * category. CREATOR builds an instance with the no-arg constructor, which creates the empty list,
 * and readFromParcel then appends the parceled categories. addCategory appends without a duplicate
 * check, and clearAll empties the list in place.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Class holding a list of VMS categories presented by the VMS system.
 */
public class ProductCategoriesList implements Parcelable
{
	public final static Parcelable.Creator<ProductCategoriesList> CREATOR = new Parcelable.Creator<ProductCategoriesList>() 
	{
		public ProductCategoriesList createFromParcel(Parcel in) 
		{
			ProductCategoriesList productCategoriesList = new ProductCategoriesList();
			productCategoriesList.readFromParcel(in);

			return productCategoriesList;
		}

		public ProductCategoriesList[] newArray(int size) 
		{
			return new ProductCategoriesList[size];
		}
	};
	
	private ArrayList<ProductCategory> categoryArr = null;
	
	public ProductCategoriesList()
	{
		categoryArr = new ArrayList<ProductCategory>();
	}
	
	/**
	 * Reads nothing from the parcel and leaves categoryArr null. The CREATOR path uses the no-arg
	 * constructor and readFromParcel instead.
	 */
	public ProductCategoriesList(Parcel in)
	{
		
	}
	
	public void writeToParcel(Parcel out, int flag)
	{
		int lSize = categoryArr.size();
		out.writeInt(lSize);
		
		for(int i=0;i<lSize;i++)
		{
			out.writeParcelable(categoryArr.get(i), flag);			
		}
	}
	
	private void readFromParcel(Parcel in)
	{
		int lSize = in.readInt();
		for(int i=0;i<lSize;i++)
		{
			ProductCategory pc = in.readParcelable(ProductCategoriesList.class.getClassLoader());				
			categoryArr.add(pc);			
		}
	}	
	
	public int describeContents()
	{
		return 0;
	}
	
	public void clearAll()
	{
		this.categoryArr.clear();
	}
	
	public void addCategory(ProductCategory category) {
		categoryArr.add(category);
	}
	
	public ArrayList<ProductCategory> getCategoryArr() {
		return categoryArr;
	}

	public void setCategoryArr(ArrayList<ProductCategory> categoryArr) {
		this.categoryArr = categoryArr;
	}	
}
