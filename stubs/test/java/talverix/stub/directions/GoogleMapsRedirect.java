/*
 * Test-side routing of the app's URLConnection requests for the Google Directions service: a
 * URLStreamHandlerFactory, set once per JVM, whose http and https handlers open a URL of host
 * maps.googleapis.com on the running StandInDirectionsServer (same path and query, plain http on
 * 127.0.0.1) and hand every other URL to the JDK's own handlers. With no stand-in running, a
 * Google URL fails to connect, so no test ever reaches Google.
 */
package talverix.stub.directions;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

final class GoogleMapsRedirect implements URLStreamHandlerFactory {

	private static final String INSTALLED_PROPERTY = "talverix.stub.directions.redirect";

	/** URLs made before the factory is set: they keep the JDK's handlers for their protocol. */
	private final URL jdkHttp, jdkHttps;

	private GoogleMapsRedirect() throws IOException {
		jdkHttp = new URL("http://localhost/");
		jdkHttps = new URL("https://localhost/");
	}

	static synchronized void install() throws IOException {
		// a system property, as each Robolectric sandbox loads this class anew
		if (System.getProperty(INSTALLED_PROPERTY) == null) {
			URL.setURLStreamHandlerFactory(new GoogleMapsRedirect());
			System.setProperty(INSTALLED_PROPERTY, "true");
		}
	}

	/** Where a Google URL goes now: the stand-in's address for it. */
	static URL standIn(URL jdkHttp, URL u) throws IOException {
		int port = StandInDirectionsServer.runningPort();
		if (port < 0)
			throw new ConnectException("Connection refused: no directions stand-in runs for " + u.getHost());
		return new URL(jdkHttp, "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + u.getFile());
	}

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		if (!"http".equals(protocol) && !"https".equals(protocol))
			return null;
		final URL jdk = "http".equals(protocol) ? jdkHttp : jdkHttps;
		return new URLStreamHandler() {
			private URL target(URL u) throws IOException {
				if (StandInDirectionsServer.HOST.equalsIgnoreCase(u.getHost()))
					return standIn(jdkHttp, u);
				return new URL(jdk, u.toExternalForm());
			}

			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				return target(u).openConnection();
			}

			@Override
			protected URLConnection openConnection(URL u, Proxy p) throws IOException {
				if (StandInDirectionsServer.HOST.equalsIgnoreCase(u.getHost()))
					return standIn(jdkHttp, u).openConnection();
				return target(u).openConnection(p);
			}

			@Override
			protected int getDefaultPort() {
				return jdk.getDefaultPort();
			}
		};
	}
}
