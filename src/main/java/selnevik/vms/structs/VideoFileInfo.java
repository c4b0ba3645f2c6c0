/*
 * Describes a video file by its path, content Uri, size, MIME type and title. Only the path
 * crosses a Parcel, so on the receiving side the other values fall back to their defaults and must
 * be set again if needed.
 */
package selnevik.vms.structs;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import selnevik.vms.log.LogUploader;

import java.io.File;

public class VideoFileInfo implements Parcelable {
	private static final String TAG = VideoFileInfo.class.getSimpleName();
	public VideoFileInfo() {
		filePath = null;
	}

		/**
		 * Field initializers run before this body, so the path read here is not reset to null by
		 * them.
		 */
		public VideoFileInfo(Parcel in) {
			readFromParcel(in);
		}
		
		private Uri contentUri = null;
		private String filePath = null;
		/**
		 * -1 marks a size that has not been set yet.
		 */
		private long size = -1;
		private String mimeType = null;
		private String title = null;
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		@Override
		public void writeToParcel(Parcel out, int parcelFlags) {
			// Only filePath is written, and readFromParcel reads back exactly this one string.
			out.writeString(filePath);			
		}

		private void readFromParcel(Parcel in) {
			filePath = in.readString();
		}

		public static final Parcelable.Creator<VideoFileInfo> CREATOR = new Parcelable.Creator<VideoFileInfo>() {
			public VideoFileInfo createFromParcel(Parcel in) {
				VideoFileInfo vfi = new VideoFileInfo();	
				vfi.readFromParcel(in);			
			    return vfi;
			}

			public VideoFileInfo[] newArray(int size) {
			    return new VideoFileInfo[size];
			}
		};
		
		/**
		 * Returns the last segment of the path through File.getName, for example clip.mp4 from
		 * /x/y/clip.mp4. It returns null when no path is set; any Throwable is logged through
		 * LogUploader and also gives null.
		 */
		public String getFileName(){
			if(filePath != null){
				try{
					File f = new File(filePath);
					return f.getName();
				} catch (Throwable t){
					LogUploader.addLog(TAG, t);
					return null;
				}
			}
			return null;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		@Override
		public String toString() {
			// Values that are unset appear as the text null, and size as -1.
			return "contentUri: " + getContentUri() + ", filePath: " + filePath  + ", size: " + getSize() + ", mimeType: " + getMimeType() + ", title: " + getTitle();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public Uri getContentUri() {
			return contentUri;
		}

		public void setContentUri(Uri contentUri) {
			this.contentUri = contentUri;
		}

		public long getSize() {
			return size;
		}

		public void setSize(long size) {
			this.size = size;
		}

		public String getMimeType() {
			return mimeType;
		}

		public void setMimeType(String mimeType) {
			this.mimeType = mimeType;
		}
}
