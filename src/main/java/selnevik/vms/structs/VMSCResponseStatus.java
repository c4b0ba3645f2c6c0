/*
 * Maps numeric status codes from the server to named constants. getVMSCResponseStatus searches
 * values in order and falls back to UNKNOWN_STATUS (-100) for unmatched codes such as 5 or 7.
 */
package selnevik.vms.structs;

public enum VMSCResponseStatus {
	UNKNOWN(-99),
	UNKNOWN_STATUS(-100),
	INTERNAL_ERROR(-1),
	SUCCESS(0),
	FAILED_AUTHENTICATION(1),
	INVALID_PARAMETERS(2),
	INVALID_FILE(3),
	UPLOAD_ERROR(4),
	USER_BANNED(6),
	FAILED_USER_LOGIN(11),
	CHUNK_EXPIRED(16),
	INVALID_OPERATOR(18),
	FAILED_INVALID_NUMBER(19),
	FACEBOOK_AUTHENTICATION_FAILED(10001),
	SUCCESS_WITH_NO_RECORD(21),
	BROADCAST_ACCOUNT_ALREADY_REGISTERD(10002),
	BROADCAST_ACCOUNT_ALREADY_HAVE_USERNAME(10004),
	NOT_STATOIL_EMPPLOYEE(90001);
	
	private final int responseCode;
	VMSCResponseStatus(int responseCode){
		this.responseCode = responseCode;
	}
	public int getResponseCode(){
		return responseCode;
	}
	
	/**
	 * The codes are distinct, so at most one constant matches; UNKNOWN is returned only when -99
	 * is passed, never as the fallback.
	 */
	public static VMSCResponseStatus getVMSCResponseStatus(int statusCode){
		for(VMSCResponseStatus type : VMSCResponseStatus.values()){
			if(type.getResponseCode() == statusCode) return type; 
		}
		return UNKNOWN_STATUS;
	}
}
