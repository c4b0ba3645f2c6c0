/*
 * Wraps an ordered list of DashboardBannerData so it can cross a Parcel. writeToParcel stores the
 * count followed by each banner, and readFromParcel appends that many banners back into the list
 * the constructors create. Callers can also fill or empty the list in place with
 * addBannerDataToList and clearAll.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DashboardBannersList implements Parcelable {
	
	private ArrayList<DashboardBannerData> dashboardBannersList = null;
	
	public DashboardBannersList() {
		dashboardBannersList = new ArrayList<DashboardBannerData>();
		
	}
	
	public DashboardBannersList(Parcel p) {
		dashboardBannersList = new ArrayList<DashboardBannerData>();
		readFromParcel(p);
	}
	
	public ArrayList<DashboardBannerData> getDashboardBannersList() {
		return dashboardBannersList;
	}

	/**
	 * Keeps the given list itself, so later changes made through this object and through the
	 * caller's reference act on the same list.
	 */
	public void setDashboardBanners(ArrayList<DashboardBannerData> dashboardBanners) {
		this.dashboardBannersList = dashboardBanners;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		int count = dashboardBannersList.size();
		dest.writeInt(count);
		for (int i = 0; i < count; ++i) {
			dest.writeParcelable(dashboardBannersList.get(i), flags);
		}
	}

	private void readFromParcel(Parcel src) {
		// The leading count says how many parcelables follow, and a count of zero leaves the list
		// empty. Reading appends, so it relies on the list being freshly created.
		int count = src.readInt();
		for (int i = 0; i < count; ++i)
		{
			DashboardBannerData dashboardBannerData = src.readParcelable(DashboardBannersList.class.getClassLoader());
			dashboardBannersList.add(dashboardBannerData);
		}
	}
	
	public static final Parcelable.Creator<DashboardBannersList> CREATOR = new Parcelable.Creator<DashboardBannersList>() {

		@Override
		public DashboardBannersList createFromParcel(Parcel p) {
			DashboardBannersList databannerList = new DashboardBannersList();
			databannerList.readFromParcel(p);
			return databannerList;
		}

		@Override
		public DashboardBannersList[] newArray(int size) {
			return new DashboardBannersList[size];
		}
	};
	
	public void clearAll(){
		dashboardBannersList.clear();
		
	}
	
	public void addBannerDataToList(DashboardBannerData data){
		dashboardBannersList.add(data);
	}
	
	

}
