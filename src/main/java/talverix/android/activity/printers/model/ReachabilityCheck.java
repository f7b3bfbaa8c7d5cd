/*
 * Makes one connect attempt off the main thread and always closes the socket afterwards.
 */
package talverix.android.activity.printers.model;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

// Reports whether a TCP connection to host:port succeeds within the timeout.
final class ReachabilityCheck extends AsyncTask<Void, Void, Boolean> {
	final String host;
	final int port;
	/**
	 * Milliseconds, passed straight to Socket.connect, where zero means wait with no limit.
	 */
	final int timeout;
	
	ReachabilityCheck(String host, int port, int timeout) {
		this.host = host;
		this.port = port;
		this.timeout = timeout;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		Socket socket = new Socket();
		IOException exception = null;
		try {
			// An unresolvable host makes connect throw an IOException, which also gives false.
			socket.connect(new InetSocketAddress(host, port), timeout);
		} catch (IOException e) {
			exception = e;
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Only the connect outcome decides the result; a failure in close is printed but leaves it
		// unchanged.
		return (exception == null) ? true : false;
	}

}
