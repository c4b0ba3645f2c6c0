/*
 * Carries the state of one upload request between Android components by flattening it into a
 * Parcel and rebuilding it. It extends VMSCRequest, and both parcel methods hand the parcel to the
 * parent first. They then write or read this class's own values in one fixed sequence, so the two
 * methods must list the same fields in the same order with matching types. The no-argument
 * constructor fills sentinel defaults, and CREATOR builds an instance with it before overwriting
 * every field from the parcel. The other methods are plain accessors, plus int overloads for some
 * boolean flags where only 1 means true.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class VMSUploadRequest extends VMSCRequest implements Parcelable {
/**
 * Numeric fields start at -1 to mark them as not yet set, while createdVMSId holds the string "-1"
 * rather than null. networkRetryCounter starts at 5, uploadMethodType and typeOfShare at 1,
 * fileType and isProfileImageUpload at 0, and statOilformId at an empty string. uploadMode and
 * uploadStep start as UNKNOWN rather than null, which writeToParcel needs because it calls
 * toString on them.
 */
public VMSUploadRequest() {
    this.filepath = null;
    this.uploadMode = UploadMode.UNKNOWN;
	this.uploadStep = UploadModeSendStep.UNKNOWN;
    this.title = null;
    this.chunkSize = -1;
    this.chunkIndex = -1;
    this.chunkKeyCreationTime = -1;
    this.chunkKey = null;
    this.createdVMSId = "-1";
    this.creatorPlatformNameReference = null;
    this.total_chunks = -1;
    this.recipient = null;
    this.mediaOptimizationProgress = -1;
    this.postOnFB = false;
    this.vmsFBUrl = null;
    this.isVMSConverted = false;
    this.networkRetryCounter = 5;
    this.locationData = new LocationData();
    this.genrateOnlyThumb = false;
    this.mediaSourceType = -1;
    this.networkSpeedKBps = -1;
    this.fileType = 0;
    this.fileExt = null;
    this.selectedContactsArrayForSendingVMS = null;
    this.isProfileImageUpload = 0;
    this.uploadMethodType = 1;
    this.typeOfShare = 1;
    this.creationTimeOfVms = null;
    this.postOnTwitter = false;
    this.isFbShareDone = false;
    this.isTwShareDone = false;
    this.statOilformId = "";
}

/**
 * This constructor does not run the no-argument constructor, so none of its defaults apply here
 * and every field takes its value from the parcel alone.
 */
public VMSUploadRequest(Parcel in) {
	super();
	readFromParcel(in);
}

@Override
public void readFromParcel(Parcel in) {
	// The parent's values sit first in the parcel, so they must be consumed before this class's
	// values to keep the read position aligned with writeToParcel.
	super.readFromParcel(in);
	
	this.filepath = in.readString();
    // valueOf turns the name written by writeToParcel back into the constant. It throws
    // IllegalArgumentException for a name it does not know and NullPointerException for null.
    this.uploadMode = UploadMode.valueOf(in.readString());
	this.uploadStep = UploadModeSendStep.valueOf(in.readString());
    this.title = in.readString();
    this.chunkSize = in.readInt();
    this.chunkIndex = in.readInt();
    // This is read with readLong because it was written with writeLong; reading it as an int would
    // shift every later value.
    this.chunkKeyCreationTime = in.readLong();
    this.chunkKey = in.readString();
    this.createdVMSId = in.readString();
    this.creatorPlatformNameReference = in.readString();
    this.total_chunks = in.readInt();
	this.recipient = in.readString();
	this.mediaOptimizationProgress = in.readInt();
	// Flags travel as ints and only 1 reads back as true, so any other value, such as 0 or 2,
	// gives false.
	this.postOnFB = (1 == in.readInt());
	this.vmsFBUrl = in.readString();
	this.isVMSConverted = (1 == in.readInt());
	this.networkRetryCounter = in.readInt();
	// LocationData's class loader is needed to rebuild the nested object. A null written by
	// writeParcelable comes back as null.
	this.locationData = in.readParcelable(LocationData.class.getClassLoader());
	this.genrateOnlyThumb = ((1 == in.readInt()) ? true : false);
	this.mediaSourceType = in.readInt();
	this.networkSpeedKBps = in.readInt();
	this.fileType = in.readInt();
	this.fileExt = in.readString();
	// The contacts container defaults to null, and in that case null is written and read back
	// here.
	this.selectedContactsArrayForSendingVMS = in.readParcelable(CommonContactListContainer.class.getClassLoader());
	this.isProfileImageUpload = in.readInt();
	this.uploadMethodType = in.readInt();
	this.typeOfShare = in.readInt();
	this.creationTimeOfVms = in.readString();
	this.postOnTwitter = (1 == in.readInt());
	this.isFbShareDone = (1 == in.readInt());
	this.isTwShareDone = (1 == in.readInt());
	this.statOilformId = in.readString();

}

@Override
public void writeToParcel(Parcel out, int parcelFlag) {
	// The parent's values are written first, mirroring the order in which readFromParcel consumes
	// them.
	super.writeToParcel(out, parcelFlag);
            
        out.writeString(this.filepath);
        // Enum constants are stored as text and read back with valueOf, so this depends on
        // toString giving the constant's name. uploadMode and uploadStep must be non-null at this
        // point.
        out.writeString(this.uploadMode.toString());
        out.writeString(this.uploadStep.toString());
        out.writeString(this.title);
        out.writeInt(this.chunkSize);
        out.writeInt(this.chunkIndex);
        out.writeLong(this.chunkKeyCreationTime);
        out.writeString(this.chunkKey);
        out.writeString(this.createdVMSId);
        out.writeString(this.creatorPlatformNameReference);
        out.writeInt(this.total_chunks);
		out.writeString(this.recipient);
		out.writeInt(this.mediaOptimizationProgress);
		// Each boolean becomes 1 for true and 0 for false, the encoding readFromParcel expects.
		out.writeInt((this.postOnFB) ? 1 : 0);
		out.writeString(this.vmsFBUrl);
		out.writeInt((this.isVMSConverted) ? 1 : 0);
		out.writeInt(this.networkRetryCounter);
		// parcelFlag is passed on to the nested object's own writeToParcel; the same happens for
		// the contacts container below.
		out.writeParcelable(this.locationData, parcelFlag);
		out.writeInt((this.genrateOnlyThumb) ? 1 : 0);
		out.writeInt(this.mediaSourceType);
		out.writeInt(this.networkSpeedKBps);
		out.writeInt(this.fileType);
        out.writeString(this.fileExt);
        out.writeParcelable(this.selectedContactsArrayForSendingVMS, parcelFlag);
        out.writeInt(this.isProfileImageUpload);
        out.writeInt(this.uploadMethodType);
        out.writeInt(this.typeOfShare);
        out.writeString(this.creationTimeOfVms);
        out.writeInt((this.postOnTwitter) ? 1 : 0);
        out.writeInt((this.isFbShareDone) ? 1 : 0);
        out.writeInt((this.isTwShareDone) ? 1 : 0);
        out.writeString(this.statOilformId);
    
}

/**
 * Android uses this to rebuild instances from a parcel. It starts from the no-argument
 * constructor's defaults, but readFromParcel overwrites every field, so those defaults do not
 * survive. newArray only allocates an array of null slots.
 */
public static final Parcelable.Creator<VMSUploadRequest> CREATOR = new Parcelable.Creator<VMSUploadRequest>() {
	public VMSUploadRequest createFromParcel(Parcel in) {
		VMSUploadRequest vr = new VMSUploadRequest();
		vr.readFromParcel(in);
		return vr;
	}

	public VMSUploadRequest[] newArray(int size) {
		return new VMSUploadRequest[size];
	}
};

/**
 * The declaration order here differs from the parcel order; only the sequence in readFromParcel
 * and writeToParcel must be kept in step.
 */
private UploadModeSendStep uploadStep;
private UploadMode uploadMode;
private String filepath;
private String title;
private int chunkSize;
private int chunkIndex;
private long chunkKeyCreationTime;
private String chunkKey;
private LocationData locationData;
private String createdVMSId;
private String creatorPlatformNameReference;
private int total_chunks;
private String recipient;
private int mediaOptimizationProgress;
private boolean postOnFB;
private String vmsFBUrl;
private boolean isVMSConverted;
/**
 * Starts at 5 in the no-argument constructor; this class only stores and copies it and never
 * changes it.
 */
private int networkRetryCounter;
private boolean genrateOnlyThumb;
private int mediaSourceType;
private int networkSpeedKBps;
private int fileType;
private String fileExt;
private CommonContactListContainer selectedContactsArrayForSendingVMS;
/**
 * Kept as an int rather than a boolean, so any value passes through the parcel unchanged instead
 * of collapsing to 0 or 1.
 */
private int isProfileImageUpload;
private int uploadMethodType;
private int typeOfShare;
private String creationTimeOfVms;
private boolean postOnTwitter;
private boolean isFbShareDone;
private boolean isTwShareDone;
private String statOilformId;

public String getFilepath() {
	return filepath;
}
public void setFilepath(String filepath) {
	this.filepath = filepath;
}
public UploadMode getUploadMode() {
	return uploadMode;
}
public void setUploadMode(UploadMode uploadMode) {
	this.uploadMode = uploadMode;
}

public String getTitle() {
	return title;
}
public void setTitle(String title) {
	this.title = title;
}	
public int getChunkSize() {
	return chunkSize;
}
public void setChunkSize(int chunkSize) {
	this.chunkSize = chunkSize;
}
public int getChunkIndex() {
	return chunkIndex;
}
public void setChunkIndex(int chunkIndex) {
	this.chunkIndex = chunkIndex;
}
public long getChunkKeyCreationTime() {
	return chunkKeyCreationTime;
}
public void setChunkKeyCreationTime(long chunkKeyCreationTime) {
	this.chunkKeyCreationTime = chunkKeyCreationTime;
}
public String getChunkKey() {
	return chunkKey;
}
public void setChunkKey(String chunkKey) {
	this.chunkKey = chunkKey;
}

public String getCreatedVMSId() {
	return createdVMSId;
}
public void setCreatedVMSId(String createdVMSId) {
	this.createdVMSId = createdVMSId;
}
public String getCreatorPlatformNameReference() {
	return creatorPlatformNameReference;
}
public void setCreatorPlatformNameReference(String creatorPlatformNameReference) {
	this.creatorPlatformNameReference = creatorPlatformNameReference;
}

/**
 * Returns 0, declaring no special contents such as file descriptors in the flattened form.
 */
@Override
public int describeContents() {
	return 0;
}

public UploadModeSendStep getUploadStep() {
	return uploadStep;
}

public void setUploadStep(UploadModeSendStep uploadStep) {
	this.uploadStep = uploadStep;
}

public int getTotal_chunks() {
	return total_chunks;
}

public void setTotalChunks(int total_chunks) {
	this.total_chunks = total_chunks;
}


public String getRecipient() {
	return recipient;
}

public void setRecipient(String recipient) {
	this.recipient = recipient;
}

public boolean isVMSConverted() {
	return isVMSConverted;
}

public void setVMSConverted(boolean isVMSConverted) {
	this.isVMSConverted = isVMSConverted;
}

public int getMediaOptimizationProgress() {
	return mediaOptimizationProgress;
}

public void setMediaOptimizationProgress(int mediaOptimizationProgress) {
	this.mediaOptimizationProgress = mediaOptimizationProgress;
}

public boolean isPostOnFB() {
	return postOnFB;
}

public void setPostOnFB(boolean postOnFB) {
	this.postOnFB = postOnFB;
}

/**
 * Only exactly 1 sets the flag; 0, 2 or -1 all clear it. This matches how readFromParcel decodes
 * the same flag.
 */
public void setPostOnFB(int postOnFB) {
	this.postOnFB = ((1 == postOnFB) ? true : false);
}

public boolean isPostOnTwitter() {
    return postOnTwitter;
}

public void setPostOnTwitter(boolean postOnTwitter) {
    this.postOnTwitter = postOnTwitter;
}

/**
 * Same rule as setPostOnFB(int): only 1 gives true.
 */
public void setPostOnTwitter(int postOnTwitter) {
    this.postOnTwitter = ((1 == postOnTwitter) ? true : false);
}


public String getVmsFBUrl() {
	return vmsFBUrl;
}

public void setVmsFBUrl(String vmsFBUrl) {
	this.vmsFBUrl = vmsFBUrl;
}

public int getNetworkRetryCounter() {
	return networkRetryCounter;
}

public void setNetworkRetryCounter(int networkRetryCounter) {
	this.networkRetryCounter = networkRetryCounter;
}

public LocationData getLocationData() {
	return locationData;
}

/**
 * A null passed here is kept as is; writeToParcel then writes null and readFromParcel restores
 * null.
 */
public void setLocationData(LocationData locationData) {
	this.locationData = locationData;
}

public boolean isGenrateOnlyThumb() {
	return genrateOnlyThumb;
}

public String getFileExt() {
	return fileExt;
}

public void setFileExt(String fileExt) {
	this.fileExt = fileExt;
}

public void setGenrateOnlyThumb(boolean genrateOnlyThumb) {
	this.genrateOnlyThumb = genrateOnlyThumb;
}

public int getMediaSourceType() {
	return mediaSourceType;
}

public void setMediaSourceType(int mediaSourceType) {
	this.mediaSourceType = mediaSourceType;
}

public int getNetworkSpeedKBps() {
	return networkSpeedKBps;
}

public void setNetworkSpeedKBps(int networkSpeedKBps) {
	this.networkSpeedKBps = networkSpeedKBps;
}

public int getFileType() {
	return fileType;
}

public void setFileType(int fileType) {
	this.fileType = fileType;
}

public CommonContactListContainer getSelectedContactsArrayForSendingVMS() {
	return selectedContactsArrayForSendingVMS;
}

public void setSelectedContactsArrayForSendingVMS(CommonContactListContainer selectedContactsArrayForSendingVMS) {
	this.selectedContactsArrayForSendingVMS = selectedContactsArrayForSendingVMS;
}

public int getIsProfileImageUpload() {
	return isProfileImageUpload;
}

public void setIsProfileImageUpload(int isProfileImageUpload) {
	this.isProfileImageUpload = isProfileImageUpload;
}

public int getUploadMethodType() {
	return uploadMethodType;
}

public void setUploadMethodType(int uploadMethodType) {
	this.uploadMethodType = uploadMethodType;
}

public int getTypeOfShare() {
	return typeOfShare;
}

public void setTypeOfShare(int typeOfShare) {
	this.typeOfShare = typeOfShare;
}

public String getCreationTimeOfVms() {
	return creationTimeOfVms;
}

public void setCreationTimeOfVms(String creationTimeOfVms) {
	this.creationTimeOfVms = creationTimeOfVms;
}

public boolean isFbShareDone() {
    return isFbShareDone;
}

public void setFbShareDone(boolean isFbShareDone) {
    this.isFbShareDone = isFbShareDone;
}

/**
 * Only 1 marks the share as done; any other value clears it.
 */
public void setFbShareDone(int isFbShareDone) {
    this.isFbShareDone = ((1 == isFbShareDone) ? true : false);
}

public boolean isTwShareDone() {
    return isTwShareDone;
}

public void setTwShareDone(boolean isTwShareDone) {
    this.isTwShareDone = isTwShareDone;
}

/**
 * Only 1 marks the share as done; any other value clears it.
 */
public void setTwShareDone(int isTwShareDone) {
    this.isTwShareDone = ((1 == isTwShareDone) ? true : false);
}

public String getStatOilformId() {
	return statOilformId;
}

public void setStatOilformId(String statOilformId) {
	this.statOilformId = statOilformId;
}

}
