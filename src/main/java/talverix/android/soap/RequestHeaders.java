/*
 * Copies the application-wide session configuration onto an outgoing connection. It also sends
 * every message code from the previous response back to the server as repeated x-msg request
 * headers.
 */
package talverix.android.soap;

import android.content.Context;

import talverix.android.mainApplication;
import talverix.android.soap.http.SoapSessionConfig;

import java.net.HttpURLConnection;

public class RequestHeaders {
	public static void applyHeaders (HttpURLConnection request, SoapResponse lastResponse, Context context, boolean resetSessionConfig) {
		SoapSessionConfig session = ((mainApplication)context.getApplicationContext()).getSessionConfig();
		session.applyTo(request);
		// The reset comes after applyTo, so this connection still receives the values held before
		// the reset.
		if (resetSessionConfig) {
			session.reset();
		}
		if (lastResponse!=null && lastResponse.getMessageCodes()!=null) {
			Integer [] msgs = lastResponse.getMessageCodes();
			for (Integer msg : msgs) {
				request.addRequestProperty("x-msg",String.valueOf(msg.intValue()));
			}
		}
	}
}
