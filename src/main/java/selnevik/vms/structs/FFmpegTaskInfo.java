/*
 * Plain holder for one media conversion job: the reference id, the input and output file paths, a
 * title, the contacts chosen for sending, a stored Process and Thread, and flags for posting and
 * for making only a thumbnail image. It has no logic of its own, and callers set fields and read
 * them back. It does not implement Parcelable, so it is passed by reference rather than through a
 * Parcel.
 */
package selnevik.vms.structs;

public class FFmpegTaskInfo {
	private ReferenceId referenceId;
	private String mediaInputFile;
	private String mediaOutputFile;
	
	private String intentFilter;
	private Process process;
	private String title;//title of media
	/**
	 * The posting flags and the thumbnail-only flag default to false, so a new task neither posts
	 * nor limits itself to a thumbnail until a setter says so.
	 */
	private boolean postOnFB = false;
	/**
	 * Null until setConversionThread is called, so callers holding the task should check it before
	 * using the thread.
	 */
	private Thread conversionThread = null;
	private boolean createOnlyThunbImage = false;
	
	private CommonContactListContainer selectedContactsArrayForSendingVMS = null;
	
	private boolean postOnTwitter = false;
	

	
	public CommonContactListContainer getSelectedContactsArrayForSendingVMS() {
		return selectedContactsArrayForSendingVMS;
	}
	public void setSelectedContactsArrayForSendingVMS(
			CommonContactListContainer selectedContactsArrayForSendingVMS) {
		this.selectedContactsArrayForSendingVMS = selectedContactsArrayForSendingVMS;
	}
	public ReferenceId getReferenceId() {
		return referenceId;
	}
	public void setReferenceId(ReferenceId referenceId) {
		this.referenceId = referenceId;
	}
	public String getMediaInputFile() {
		return mediaInputFile;
	}
	public void setMediaInputFile(String mediaInputFile) {
		this.mediaInputFile = mediaInputFile;
	}
	public String getMediaOutputFile() {
		return mediaOutputFile;
	}
	public void setMediaOutputFile(String mediaOutputFile) {
		this.mediaOutputFile = mediaOutputFile;
	}
	public String getIntentFilter() {
		return intentFilter;
	}
	public void setIntentFilter(String intentFilter) {
		this.intentFilter = intentFilter;
	}
	public Process getProcess() {
		return process;
	}
	public void setProcess(Process process) {
		this.process = process;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isPostOnFB() {
		return postOnFB;
	}
	public void setPostOnFB(boolean postOnFB) {
		this.postOnFB = postOnFB;
	}
	
	public boolean isPostOnTwitter() {
		return postOnTwitter;
	}
	public void setPostOnTwitter(boolean postOnTwitter) {
		this.postOnTwitter = postOnTwitter;
	}

	public Thread getConversionThread() {
		return conversionThread;
	}

	public void setConversionThread(Thread conversionThread) {
		this.conversionThread = conversionThread;
	}
	public boolean isCreateOnlyThunbImage() {
		return createOnlyThunbImage;
	}
	public void setCreateOnlyThunbImage(boolean createOnlyThunbImage) {
		this.createOnlyThunbImage = createOnlyThunbImage;
	}
	
	
	
}
