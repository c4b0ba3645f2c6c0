package selnevik.vms.structs;

/**
 * <code>{@link UploadMode}</code>	
 * 
 *	This enum defines the possible upload mode
 * 
 */ 
public enum UploadMode {

	/**
	 * UNKNOWN is declared first, so its ordinal is 0.
	 */
	UNKNOWN,
	RECORDING, 
	CONVERSION,
	SAVE,
	SEND,
	FAILED,
	PAUSE,		// upload is paused
	CANCEL,
	DELETE,
	TRIGGER_NEXT,
	DRAFT,
	FAILED_WAITING_WIFI;
}
