/*
 * Test-side routing of the app's Apache HttpClient requests for the Google Directions service: a
 * Robolectric shadow of httpclient's DefaultClientConnectionOperator (the one DefaultHttpClient
 * connects through) that opens the socket for host maps.googleapis.com on the running
 * StandInDirectionsServer and leaves every other host to the real operator. The request itself
 * (its Host header and URI) is unchanged. With no stand-in running, a Google connection is
 * refused. A test turns it on with
 *   @Config(shadows = ShadowGoogleMapsConnectionOperator.class, instrumentedPackages = "org.apache.http.impl.conn")
 */
package talverix.stub.directions;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.apache.http.HttpHost;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;

@SuppressWarnings("deprecation")
@Implements(value = DefaultClientConnectionOperator.class, isInAndroidSdk = false)
public class ShadowGoogleMapsConnectionOperator {

	@RealObject
	private DefaultClientConnectionOperator real;

	@Implementation
	protected void openConnection(OperatedClientConnection conn, HttpHost target, InetAddress local, HttpContext context,
			HttpParams params) throws IOException {
		if (StandInDirectionsServer.HOST.equalsIgnoreCase(target.getHostName())) {
			int port = StandInDirectionsServer.runningPort();
			if (port < 0)
				throw new ConnectException("Connection refused: no directions stand-in runs for " + target.getHostName());
			target = new HttpHost(InetAddress.getLoopbackAddress().getHostAddress(), port, "http");
		}
		reflector(OperatorReflector.class, real).openConnection(conn, target, local, context, params);
	}

	@ForType(DefaultClientConnectionOperator.class)
	interface OperatorReflector {
		@Direct
		void openConnection(OperatedClientConnection conn, HttpHost target, InetAddress local, HttpContext context,
				HttpParams params) throws IOException;
	}
}
