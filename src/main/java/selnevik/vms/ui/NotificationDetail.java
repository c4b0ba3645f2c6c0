/*
 * Holds the text, push code and VMS id of a push message, which MultipleActionReceiver uses as
 * fallback text when notifying about that message.
 */
package selnevik.vms.ui;

class NotificationDetail {
	private String mMessage;
	private String mPushCode;
	private String mVMSId;
	
	public String getMessage() {
		return mMessage;
	}
	public void setMessage(String message) {
		this.mMessage = message;
	}
	public String getPushCode() {
		return mPushCode;
	}
	public void setPushCode(String pushCode) {
		this.mPushCode = pushCode;
	}
	public String getVMSId() {
		return mVMSId;
	}
	public void setVMSId(String vmsId) {
		this.mVMSId = vmsId;
	}
}
