package selnevik.vms.structs;

/**
 * Enum representing the network error conditions.
 */
public enum NetworkStatus
{
	UNKNOWN,
	NO_ERROR,
	NO_INTERNET_CONNECTION,
	LOW_INTERNET_CONNECTION,
	SERVER_RESPONSE_NOT_EQUAL_TO_200,
	/**
	 * A 404 has its own constant, apart from other non-200 responses.
	 */
	SERVER_RESPONSE_EQUAL_TO_404,
	SERVER_BAD_RESPONSE,
}
