// Stand-in for the response callbacks lost by the decompiler: Volley's listeners, with errors handed on as RequestError.
package unnamed;

import com.android.volley.VolleyError;

public class Response {

	public interface Listener<T> extends com.android.volley.Response.Listener<T> {
	}

	public static abstract class ErrorListener implements com.android.volley.Response.ErrorListener {

		@Override
		public final void onErrorResponse(VolleyError error) {
			onErrorResponse(RequestError.from(error));
		}

		public abstract void onErrorResponse(RequestError error);
	}
}
