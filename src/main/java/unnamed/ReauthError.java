/*
 * Volley error that may carry an intent for re-entering credentials. While that intent is set,
 * getMessage returns a fixed prompt instead of the base message.
 */
package unnamed;

import android.content.Intent;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class ReauthError extends VolleyError {
	
	private Intent reauthIntent;

	public ReauthError() {
	}
	
	public ReauthError(NetworkResponse original) {
		super(original);
	}
	
	@Override
	public String getMessage() {
		return reauthIntent != null
				? "User needs to (re)enter credentials."
				: super.getMessage();
	}
	
}
