package sw.tytandroid.webservices;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Runs one web service request in the background and broadcasts the answer body as the extra
 * "httpResponse" of an Intent with the given action; the body is null when the request fails.
 */
public class RestTask extends AsyncTask<HttpUriRequest, Void, String> {
	private Context context;
	private String action;

	public RestTask(Context context, String action) {
		this.context = context;
		this.action = action;
	}

	@Override
	protected String doInBackground(HttpUriRequest... params) {
		// createSystem honours the JVM proxy settings (http.proxyHost/http.proxyPort).
		CloseableHttpClient client = HttpClients.createSystem();
		try {
			// Only the first request is run. Any other request passed in is ignored.
			CloseableHttpResponse response = client.execute(params[0]);
			try {
				// Any status, errors included, yields its body. UTF-8 applies only when the
				// response names no charset.
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			} finally {
				// The response is closed before the client in the outer finally.
				response.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Only an IOException leads here, and the broadcast then carries a null body.
			return null;
		} finally {
			try {
				// A failure to close is dropped so it cannot replace the result.
				client.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the main thread. Receivers for this action must handle a null "httpResponse".
		Intent intent = new Intent(action);
		intent.putExtra("httpResponse", result);
		context.sendBroadcast(intent);
	}
}
