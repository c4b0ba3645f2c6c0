/*
 * Carries a reference id and seven strings through an Android Parcel: platform, app version, video
 * version, and MP4 and 3GP video links with their file sizes. writeToParcel and readFromParcel
 * handle the fields in one fixed order, with the id first as a nested Parcelable. A new field must
 * go at the same position in both methods. File sizes are kept as text, exactly as they were set.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class HowItWorksData implements Parcelable
{
	private ReferenceId id = null;
	private String platform = null;
	private String appVersion = null;
	private String videoVersion = null;
	private String videoUrlMp4 = null;
	private String fileSizeMp4 = null;
	private String videoUrl3gp = null;
	private String fileSize3gp = null;
	
	public HowItWorksData()
	{
		this.id = null;
		this.platform = null;
		this.appVersion = null;
		this.videoVersion = null;
		this.videoUrlMp4 = null;
		this.fileSizeMp4 = null;
		this.videoUrl3gp = null;
		this.fileSize3gp = null;
	}
	
	public HowItWorksData(Parcel in)
	{
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		// writeParcelable stores the id's class name ahead of its data. A null id is written as a
		// null marker, which readParcelable turns back into null.
		out.writeParcelable(id, flags);
		out.writeString(platform);
		out.writeString(appVersion);
		out.writeString(videoVersion);
		out.writeString(videoUrlMp4);
		out.writeString(fileSizeMp4);
		out.writeString(videoUrl3gp);
		out.writeString(fileSize3gp);
	}
	
	private void readFromParcel(Parcel in) 
	{
		// The ReferenceId class loader resolves the class name that writeParcelable stored for the
		// id.
		id = in.readParcelable(ReferenceId.class.getClassLoader());
		platform = in.readString();
		appVersion = in.readString();
		videoVersion = in.readString();
		videoUrlMp4 = in.readString();
		fileSizeMp4 = in.readString();
		videoUrl3gp = in.readString();
		fileSize3gp = in.readString();
	}
	
	public static final Parcelable.Creator<HowItWorksData> CREATOR = new Parcelable.Creator<HowItWorksData>()
	{
		public HowItWorksData createFromParcel(Parcel in) 
		{
			// Starts from an object whose fields are all null and overwrites each field from the
			// parcel in write order. The result is the same as using the Parcel constructor.
			HowItWorksData im = new HowItWorksData();
			im.readFromParcel(in);
			return im;
		}

		public HowItWorksData[] newArray(int size) 
		{
			return new HowItWorksData[size];
		}
	};

	public ReferenceId getReferenceId() {
		return id;
	}

	public void setReferenceId(ReferenceId id) {
		this.id = id;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getVideoVersion() {
		return videoVersion;
	}

	public void setVideoVersion(String videoVersion) {
		this.videoVersion = videoVersion;
	}

	public String getVideoUrlMp4() {
		return videoUrlMp4;
	}

	public void setVideoUrlMp4(String videoUrlMp4) {
		this.videoUrlMp4 = videoUrlMp4;
	}

	public String getFileSizeMp4() {
		return fileSizeMp4;
	}

	public void setFileSizeMp4(String fileSizeMp4) {
		this.fileSizeMp4 = fileSizeMp4;
	}

	public String getVideoUrl3gp() {
		return videoUrl3gp;
	}

	public void setVideoUrl3gp(String videoUrl3gp) {
		this.videoUrl3gp = videoUrl3gp;
	}

	public String getFileSize3gp() {
		return fileSize3gp;
	}

	public void setFileSize3gp(String fileSize3gp) {
		this.fileSize3gp = fileSize3gp;
	}
}
