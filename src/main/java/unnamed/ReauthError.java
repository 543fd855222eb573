package unnamed;

import android.content.Intent;

/**
 * Request error signalling that credentials must be entered again.
 */
public class ReauthError extends RequestError {
	
	private Intent reauthIntent;

	public ReauthError() {
	}
	
	public ReauthError(AuthRequestData original) {
		super(original);
	}
	
	@Override
	public String getMessage() {
		// reauthIntent is never set here, so the parent message is always returned.
		return reauthIntent != null
				? "User needs to (re)enter credentials."
				: super.getMessage();
	}
	
}
