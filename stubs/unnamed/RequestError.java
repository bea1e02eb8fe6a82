// Stand-in for the request error lost by the decompiler: a thin VolleyError carrying the HTTP status code.
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class RequestError extends VolleyError {

	public int statusCode;

	public RequestError(VolleyError error) {
		super(error != null ? error.networkResponse : null);
		if (error != null) {
			initCause(error);
		}
		statusCode = networkResponse != null ? networkResponse.statusCode : 0;
	}

	public RequestError(NetworkResponse response) {
		super(response);
		statusCode = response != null ? response.statusCode : 0;
	}

	public static RequestError from(VolleyError error) {
		return error instanceof RequestError ? (RequestError) error : new RequestError(error);
	}
}
