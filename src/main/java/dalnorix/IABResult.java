package dalnorix;

/**
 * The outcome of an in-app billing step: the billing response code (0 is success; the helper's
 * own failures are negative) and a message.
 */
public class IABResult {
	int m_Response;
	String m_Message;

	public IABResult(int response, String message) {
		m_Response = response;
		m_Message = message + " (response: " + response + ")";
	}

	public int getResponse() { return m_Response; }
	public String getMessage() { return m_Message; }
	public boolean isSuccess() { return m_Response == IABHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }

	@Override
	public String toString() { return "IABResult: " + m_Message; }
}
