/*
 * Holds one dashboard banner: link and picture strings, timing and type numbers, and up to three
 * nested parcelable payloads (a message, a subscription product and a product category).
 * writeToParcel and readFromParcel move the fields in one fixed order. The creator builds an empty
 * instance and then fills it by reading, so the write and read methods must be changed together.
 * Getters and setters only store and return values, with no checks.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class DashboardBannerData implements Parcelable {

	private String link;
	private String picture;
	private String lastUpdated;
	private long period;
	private int type;
	private int id;
	private String generic_picture;
	
	private Message bannerMessage;
	private SubscriptionData bannerProduct;
	private ProductCategory bannerCategory;
	
	/**
	 * -1 is the default for period, type and id, and the nested objects start null, so callers can
	 * test for these values before use.
	 */
	public DashboardBannerData() {
		this.link = null;
		this.picture = null;
		this.lastUpdated = null;
		this.period = -1;
		this.type = -1;
		this.id = -1;
		this.generic_picture = null;
		this.bannerMessage = null;
		this.bannerProduct = null;
		this.bannerCategory = null;
		
	}
	
	public DashboardBannerData(Parcel p) {
		readFromParcel(p);
	}
	
	/**
	 * Reads in exactly the order that writeToParcel writes: three strings, a long, two ints, a
	 * string, then the three parcelables. Any reordering shifts every later value.
	 */
	private void readFromParcel(Parcel src) {
		
		link = src.readString();
		picture = src.readString();
		lastUpdated = src.readString();
		period = src.readLong();
		
		type = src.readInt();
		id = src.readInt();
		
		generic_picture = src.readString();
		
		// Each nested object is read with its own class's loader so its Parcelable creator can be
		// found. A null written by writeParcelable comes back here as null.
		bannerMessage = src.readParcelable(Message.class.getClassLoader());
		bannerProduct = src.readParcelable(SubscriptionData.class.getClassLoader());
		bannerCategory = src.readParcelable(ProductCategory.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(link);
		dest.writeString(picture);
		dest.writeString(lastUpdated);
		dest.writeLong(period);
		
		dest.writeInt(type);
		dest.writeInt(id);
		dest.writeString(generic_picture);
		
		// Passing flags on gives the nested objects the same write context as this banner.
		dest.writeParcelable(bannerMessage, flags);
		dest.writeParcelable(bannerProduct, flags);
		dest.writeParcelable(bannerCategory, flags);		
	}

	public static final Parcelable.Creator<DashboardBannerData> CREATOR = new Parcelable.Creator<DashboardBannerData>() {

		@Override
		public DashboardBannerData createFromParcel(Parcel p) {
			DashboardBannerData dashboardBannerData = new DashboardBannerData();
			dashboardBannerData.readFromParcel(p);
			return dashboardBannerData;
		}

		@Override
		public DashboardBannerData[] newArray(int size) {
			return new DashboardBannerData[size];
		}
	};

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(String last_updated) {
		this.lastUpdated = last_updated;
	}

	public long getPeriod() {
		return period;
	}
	public int getType() {
		return type;
	}
	
	public void setPeriod(long period) {
		this.period = period;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	
	
	public Message getBannerMessage() {
		return bannerMessage;
	}

	public void setBannerMessage(Message bannerMessage) {
		this.bannerMessage = bannerMessage;
	}
	
	
	
	public SubscriptionData getBannerProduct() {
		return bannerProduct;
	}

	public void setBannerProduct(SubscriptionData bannerProduct) {
		this.bannerProduct = bannerProduct;
	}
	
	

	public ProductCategory getBannerCategory() {
		return bannerCategory;
	}

	public void setBannerCategory(ProductCategory bannerCategory) {
		this.bannerCategory = bannerCategory;
	}

	public String getGeneric_picture() {
		return generic_picture;
	}

	public void setGeneric_picture(String generic_picture) {
		this.generic_picture = generic_picture;
	}
}
