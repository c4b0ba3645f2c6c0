/*
 * Holds one position fix (latitude, longitude, altitude and accuracy) plus a code for where the
 * fix came from. It moves through an Android Parcel, or through a comma-separated string with the
 * same field order: source, lat, lon, altitude, accuracy. toString writes that string and the
 * String constructor parses it back. isVaildData and isDataFromDB classify the fix from its source
 * code and coordinates.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationData implements Parcelable 
{
	public static final int DATA_SOURCE_UNAVAILABLE = 0;
	public static final int DATA_SOURCE_NETWORK = 200;
	public static final int DATA_SOURCE_GPS = 300;
	public static final int DATA_SOURCE_DB_BUT_NETWORK = 101;
	public static final int DATA_SOURCE_DB_BUT_GPS = 102;
	
	private double lat;
	private double lon;
	private double altitude;
	private double accuracy;
	private int dataSource = 0; // One of the DATA_SOURCE_* values.
	
	LocationData()
	{
		lat = 0.0d;
		lon = 0.0d;
		altitude = 0.0d;
		accuracy = 10000000.0d;
		dataSource = DATA_SOURCE_UNAVAILABLE;
	}
	
	public LocationData(int dtSrc, double lat, double lon, double altiude, double accuracy)
	{
		this.dataSource = dtSrc;
		this.lat = lat;
		this.lon = lon;
		this.accuracy = accuracy;
		this.altitude = altiude;
	}
	
	public LocationData(Parcel source)
	{
		readFromParcel(source);
	}
	
	/**
	 * Expects exactly five comma-separated parts. For example, "200, 12.5, 77.1, 900, 15" gives
	 * source 200 (network), lat 12.5, lon 77.1, altitude 900 and accuracy 15. With any other
	 * count, nothing is parsed and source stays 0 (unavailable). split drops trailing empty parts,
	 * so "200,1,2,3," yields four parts and is ignored. A part that fails to parse is skipped on
	 * its own, and its field stays at 0 or 0.0. That includes accuracy, which is not set to the
	 * no-argument constructor's value here.
	 */
	public LocationData(String locData) throws Exception
	{
		String data = (null == locData) ? null : locData.trim();
		if((null != data) && (0 != data.length()))
		{
			if(!data.contains(","))
			{
				this.dataSource = DATA_SOURCE_UNAVAILABLE;
			}
			else
			{
				String[] args = data.split(",");
				if(5 == args.length)
				{
					try{this.dataSource = Integer.parseInt(args[0].trim());}catch(Throwable th){;}
					try{this.lat = Double.parseDouble(args[1].trim());}catch(Throwable th){;}
					try{this.lon = Double.parseDouble(args[2].trim());}catch(Throwable th){;}
					try{this.altitude = Double.parseDouble(args[3].trim());}catch(Throwable th){;}
					try{this.accuracy = Double.parseDouble(args[4].trim());}catch(Throwable th){;}
				}
			}
		}
		else
		{
			this.dataSource = DATA_SOURCE_UNAVAILABLE;
		}
	}

	private void readFromParcel(Parcel in) 
	{
		this.dataSource = in.readInt();
		this.lat = in.readDouble();
		this.lon = in.readDouble();
		this.altitude = in.readDouble();
		this.accuracy = in.readDouble();
	}
	
	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altiude) {
		this.altitude = altiude;
	}

	public int getDataSource() {
		return dataSource;
	}

	public void setDataSource(int dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) 
	{
		parcel.writeInt(this.dataSource);
		parcel.writeDouble(this.lat);
		parcel.writeDouble(this.lon);
		parcel.writeDouble(this.altitude);
		parcel.writeDouble(this.accuracy);
	}
	
	public static final Parcelable.Creator<LocationData> CREATOR = new Parcelable.Creator<LocationData>(){
		@Override
		public LocationData[] newArray(int size) {
			return new LocationData[size];
		}

		@Override
		public LocationData createFromParcel(Parcel source) 
		{
			LocationData locationDetector = new LocationData(source);
			return locationDetector;
		}
	};

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public String toString() 
	{
		String str = "";
		// Unavailable data prints as an empty string, which the String constructor turns back into
		// an unavailable fix.
		if(DATA_SOURCE_UNAVAILABLE == dataSource)
		{
			str = "";
		}
		else
		{
			str = this.dataSource + "," + this.lat + "," + this.lon + "," + this.altitude + "," + this.accuracy;
		}
		return str;
	}
	
	public boolean isDataFromDB() 
	{
		// A fix whose source is 101 or 102 still has to pass isVaildData first.
		boolean retVal = this.isVaildData();
		if(retVal)
		{
			retVal = (DATA_SOURCE_DB_BUT_NETWORK == this.dataSource) || (DATA_SOURCE_DB_BUT_GPS == this.dataSource);
		}
		
		return retVal;
	}
	
	public boolean isVaildData() 
	{
		boolean retVal = true;
		if((DATA_SOURCE_UNAVAILABLE == this.dataSource))
		{
			retVal = false;
		}
		
		// A latitude or longitude of exactly 0.0 counts as missing. For example, lat 0.0 with lon
		// 30.0 and source 300 returns false.
		if(retVal && ((0.0d == this.lat) || (0.0d == this.lon)))
		{
			retVal = false;
		}
		
		return retVal;
	}
}
