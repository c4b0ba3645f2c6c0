/*
 * Bundles the settings for one HTTP request so they can travel through an Android Parcel. These
 * are user interaction, redirect following, read and connect timeouts, the request method, and
 * whether to resume a download, with the file path and size to resume from. writeToParcel and
 * readFromParcel must list the fields in the same order and with the same widths (byte, int,
 * string, long). Otherwise every later field is read from the wrong position.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class HttpRequestAttributes implements Parcelable 
{
	private boolean allowUserInteraction = true;
	private boolean instanceFollowRedirects = true;
	private int readTimeout = 30000;
	private int connectTimeout = 30000;
	private String requestMethod = "XYZ";
	private boolean resumeDownload = false;
	private String resumeDownloadFilePath = null;
	/**
	 * -1 is the value held when no resume size has been set.
	 */
	private long resumeDownloadFileSize = -1;
	
	/**
	 * Runs after the field initializers, so the values assigned here are the ones a new object
	 * actually holds.
	 */
	public HttpRequestAttributes()
	{
		this.allowUserInteraction = true;
		this.instanceFollowRedirects = true;
		this.readTimeout = 30000;
		this.connectTimeout = 30000;
		this.requestMethod = "ZYX";
		this.resumeDownload = false;
		this.resumeDownloadFilePath = null;
		this.resumeDownloadFileSize = -1;
	}
	
	public HttpRequestAttributes(Parcel in)
	{
		readFromParcel(in);
	}
	
	public boolean isAllowUserInteraction() {
		return allowUserInteraction;
	}
	public void setAllowUserInteraction(boolean allowUserInteraction) {
		this.allowUserInteraction = allowUserInteraction;
	}
	public boolean isInstanceFollowRedirects() {
		return instanceFollowRedirects;
	}
	public void setInstanceFollowRedirects(boolean instanceFollowRedirects) {
		this.instanceFollowRedirects = instanceFollowRedirects;
	}
	public int getReadTimeout() {
		return readTimeout;
	}
	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
	public int getConnectTimeout() {
		return connectTimeout;
	}
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}
	public String getRequestMethod() {
		return requestMethod;
	}
	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}
	public boolean isResumeDownload() {
		return resumeDownload;
	}
	public void setResumeDownload(boolean resumeDownload) {
		this.resumeDownload = resumeDownload;
	}
	public String getResumeDownloadFilePath() {
		return resumeDownloadFilePath;
	}
	public void setResumeDownloadFilePath(String resumeDownloadFilePath) {
		this.resumeDownloadFilePath = resumeDownloadFilePath;
	}
	public long getResumeDownloadFileSize() {
		return resumeDownloadFileSize;
	}
	public void setResumeDownloadFileSize(long resumeDownloadFileSize) {
		this.resumeDownloadFileSize = resumeDownloadFileSize;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		// Each boolean is written as one byte, 1 for true and 0 for false, and read back by
		// comparing with 1.
		out.writeByte((byte) (allowUserInteraction ? 1 : 0));
		out.writeByte((byte) (instanceFollowRedirects ? 1 : 0));
		out.writeInt(readTimeout);
		out.writeInt(connectTimeout);
		out.writeString(requestMethod);
		out.writeByte((byte) (resumeDownload ? 1 : 0));
		// The path may be null; writeString and readString carry null through unchanged.
		out.writeString(resumeDownloadFilePath);
		out.writeLong(resumeDownloadFileSize);
	}
	
	private void readFromParcel(Parcel in) 
	{
		// Only a byte equal to 1 reads back as true; any other value becomes false.
		allowUserInteraction = (1 == in.readByte());
		instanceFollowRedirects = (1 == in.readByte());
		readTimeout = in.readInt();
		connectTimeout = in.readInt();
		requestMethod = in.readString();
		resumeDownload = (1 == in.readByte());
		resumeDownloadFilePath = in.readString();
		resumeDownloadFileSize = in.readLong();
	}
	
	public static final Parcelable.Creator<HttpRequestAttributes> CREATOR = new Parcelable.Creator<HttpRequestAttributes>()
	{
		public HttpRequestAttributes createFromParcel(Parcel in) 
		{
			// Every field read from the parcel overwrites the constructor's default, so none of
			// those defaults survive reading.
			HttpRequestAttributes httpAtt = new HttpRequestAttributes();
			httpAtt.readFromParcel(in);
			return httpAtt;
		}

		public HttpRequestAttributes[] newArray(int size) 
		{
			return new HttpRequestAttributes[size];
		}
	};
}
