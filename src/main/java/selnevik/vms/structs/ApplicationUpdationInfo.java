/*
 * Holds two version strings and, for the MP4 and 3GP forms, a URL and a file-size string, and
 * carries them through a Parcel; every field starts null and may stay null, since Parcel strings
 * accept null.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class ApplicationUpdationInfo implements Parcelable {

	/**
	 * CREATOR starts from the all-null constructor and lets readFromParcel overwrite each field.
	 */
	public static final Creator<ApplicationUpdationInfo> CREATOR = new Creator<ApplicationUpdationInfo>() {
		public ApplicationUpdationInfo createFromParcel(Parcel source) {
			ApplicationUpdationInfo aui = new ApplicationUpdationInfo();
			aui.readFromParcel(source);
			return aui;
		}

		public ApplicationUpdationInfo[] newArray(int size) {
			return new ApplicationUpdationInfo[size];
		}

	};

	/**
	 * Fields are package-private and all kept as strings, including the file sizes.
	 */
	String appVersion = null;
	String videoVersion = null;

	String videoUrlMp4 = null;
	String fileSizeMp4 = null;

	String videoUrl3gp = null;
	String fileSize3gp = null;

	public ApplicationUpdationInfo() {
		appVersion = null;
		videoVersion = null;

		videoUrlMp4 = null;
		fileSizeMp4 = null;
		videoUrl3gp = null;
		fileSize3gp = null;
	}

	/**
	 * Same result as the CREATOR path: fields are filled only from the parcel.
	 */
	public ApplicationUpdationInfo(Parcel in) {
		readFromParcel(in);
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

	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is both versions, both URLs, then both sizes, which differs from the field
	 * declaration order; readFromParcel follows this same sequence, and the two must change
	 * together or URLs and sizes land in each other's fields.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(appVersion);
		parcel.writeString(videoVersion);
		parcel.writeString(videoUrlMp4);
		parcel.writeString(videoUrl3gp);
		parcel.writeString(fileSizeMp4);
		parcel.writeString(fileSize3gp);
	}

	private void readFromParcel(Parcel in) {
		appVersion = in.readString();
		videoVersion = in.readString();
		videoUrlMp4 = in.readString();
		videoUrl3gp = in.readString();
		fileSizeMp4 = in.readString();
		fileSize3gp = in.readString();
	}
}
