/*
 * Sends SOAP requests as HTTP POSTs to the fixed path /soap/servlet/rpcrouter on the protocol,
 * host and port copied from the application's connection, and backs them with a SQLite cache. GET
 * responses are stored under the request's cache key and read back when the network is down; SET
 * requests that cannot be sent are queued in a second table. invokeRemote overwrites contentType,
 * contentLength, rowCount and multipart, which invokeNonCacheableGet and getAttachedFile read
 * right after it, so these fields only describe the latest call. Outcomes are recorded as a
 * SoapResponse on the application's override, and static helpers build SOAP-encoded XML fragments
 * for request bodies.
 */
package talverix.android.soap;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import talverix.android.activity.connections.ConnectionInfo;
import talverix.android.font.Base64Codec;
import talverix.android.font.NetworkUtils;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.progress.ProgressListener;
import talverix.android.soap.auth.AuthHandler;
import talverix.android.soap.auth.AuthHandlers;
import talverix.android.soap.mime.multipart.MimeUtils;
import talverix.android.soap.mime.multipart.MultipartReader;
import talverix.android.soap.parsers.SoapFaultException;
import talverix.android.soap.parsers.SoapResponseParser;
import talverix.android.soap.stream.ByteArrayProgressInputStream;
import talverix.android.soap.stream.GzipProgressInputStream;
import talverix.android.soap.stream.ProgressInputStream;
import talverix.android.soap.stream.ProgressOutputStream;
import talverix.android.soap.util.Stopwatch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class SoapInvoker {
	
	/**
	 * Shared by all instances; it gates verbose logging and, in invokeRemote, also makes small
	 * responses get buffered in memory so they can be dumped.
	 */
	private static boolean debug;
	private static boolean sslInstalled;
	/**
	 * Running totals over all instances: sent adds request.length() per call, received adds the
	 * Content-Length header value the connection reports, not the bytes actually read.
	 */
	private static int totalSentBytes, totalReceivedBytes;
	/**
	 * Set by each invokeRemote; rowCount is reset to 0 there and only given a value from a part's
	 * Content-Rows header in invokeNonCacheableGet.
	 */
	private int rowCount, contentLength;
	/**
	 * Content-Type of the latest remote response, possibly null; invokeNonCacheableGet checks it
	 * for multipart/related with a boundary.
	 */
	private String contentType;
	protected mainApplication application;
	private ProgressListener listener;
	private DatabaseManager database;
	/**
	 * Copied once from the application's ConnectionInfo in the constructor; authHeader holds the
	 * connection's display name and is what AuthHandlers receives to select a handler.
	 */
	private String authHeader, user, password, protocol, host;
	/**
	 * Timeout in seconds; openConnection multiplies it by 1000 for both the connect and the read
	 * timeout.
	 */
	private int port, timeout;
	/**
	 * True when the last call was answered from the GET cache or a SET was queued locally;
	 * isCacheUsable combines it with cacheEnabled.
	 */
	private boolean fromCache;
	/**
	 * Passed to every progress stream wrapper; only enableCompression switches it on.
	 */
	private boolean compressed;
	/**
	 * Set true in the constructor and not changed in this class; when false, storeGetToLocalCache
	 * returns the network stream untouched.
	 */
	private boolean cacheEnabled;
	/**
	 * The override the application held before the current cacheable call, taken and cleared at
	 * its start and handed to RequestHeaders.applyHeaders for each connection opened.
	 */
	private SoapResponse connectionState;
	/**
	 * Only updated by invokeRemote and invokeLocalGet when the request isPlain, or through
	 * setCurrentRequest.
	 */
	private SoapRequest currentRequest;
	/**
	 * Cache key of the most recent cache read or write; loadPendingTransactions looks rows up by
	 * it, so it must be set before that runs.
	 */
	private String md5Key;
	/**
	 * Queued SET requests for the current key, loaded only on a local GET cache hit; null when
	 * there are none.
	 */
	private String [] pendingTransactions;
	/**
	 * Reset to false by each invokeRemote and set true only when invokeNonCacheableGet finds a
	 * part after the boundary.
	 */
	private boolean multipart;
	
	public SoapInvoker(mainApplication application) {
		this(application, null);
	}
	
	/**
	 * Connection settings are copied into fields here, so reassigning the application's connection
	 * later is not seen by this instance; the cache starts enabled.
	 */
	public SoapInvoker(mainApplication application, ProgressListener listener) {
		this.application = application;
		this.listener = listener;
		this.cacheEnabled = true;
		
		ConnectionInfo ci = application.getConnection();
		this.authHeader = ci.getDisplayName();
		this.user = ci.getUserName();
		this.password = ci.getPassword();
		this.port = ci.getPort();
		this.host = ci.getHost();
		this.protocol = ci.getProtocol();
		this.timeout = ci.getTimeout();
		this.database = application.getDatabase();
		
	}
	
	public Context getContext() {
		return application;
	}
	
	
	public mainApplication getApplication() {
		return application;
	}

	public ProgressListener getListener() {
		return listener;
	}

	
	/**
	 * Enable debug.
	 * @param b TRUE to enable debug
	 */
	public static void setDebug(boolean b) {
		debug = b;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static int getTotalReceivedBytes() {
		return totalReceivedBytes;
	}

	public static int getTotalSentBytes() {
		return totalSentBytes;
	}

	
	/**
	 * Pair each call with endSession, which releases what this acquires on the application.
	 */
	public void startSession() {
		application.acquireWifiLock();
	}
	
	public void endSession() {
		application.releaseWifiLock();
	}
	
	public void enableCompression() {
		this.compressed = true;
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	public int getTimeout() {
		return timeout;
	}
	
	public boolean isCacheEnabled() {
		return this.cacheEnabled;
	}
	
	/**
	 * True only after a call that was served from, or queued in, the local cache while caching is
	 * enabled.
	 */
	public boolean isCacheUsable() {
		return this.cacheEnabled && fromCache;
	}
	
	public String [] getPendingTransactions() {
		return this.pendingTransactions;
	}

	
	public String getUser() {
		return this.user;
	}
	

	public String getBaseUrl() {
		return protocol + "://" + host + ":" + port;
	}
	
	public String getMd5Key() {
		return this.md5Key;
	}

	public void setMd5Key(String md5Key) {
		this.md5Key = md5Key;
	}
	

	/**
	 * Removes the stored GET response for the key; single quotes in the key are doubled before it
	 * goes into the literal.
	 */
	public void deleteCached(String md5Key) {
		database.execSql("DELETE FROM wic_soap_get_cache WHERE http_md5 = '" + sqlEscape(md5Key) + "'");
	}


	public SoapRequest getCurrentRequest() {
		return currentRequest;
	}
	
	public void setCurrentRequest(SoapRequest request) {
		this.currentRequest = request;
	}
	
	/**
	 * Goes straight to the network with multipart unwrapping and never reads or writes the GET
	 * cache.
	 */
	public InputStream invokeGet(SoapRequest request) {
		return invokeNonCacheableGet(request);
	}
	
	public int getRowCount() {
		return rowCount;
	}
	
	public boolean isMultipart() {
		return this.multipart;
	}

	/**
	 * Obtain data stream from network if available, from local cache if not
	 */
	protected InputStream invokeCacheableGet(SoapRequest request) {
		// With forceNew false, the network is tried first whenever a connection is reported and
		// the cache only answers on failure.
		return invokeCacheableGetWithFallback(request, false);
	}
	
	/**
	 * Offline, only the cache is read. With forceNew and a network, the cache is read first and
	 * the network, with caching, is used only on a cache miss. Otherwise the network goes first
	 * and a fresh 200 response is copied into the cache. Example: online, forceNew false, and
	 * invokeRemote throws on a timeout; the cached copy is returned if present, else null with the
	 * exception stored as the override.
	 */
	protected InputStream invokeCacheableGetWithFallback(SoapRequest request, boolean forceNew) {
		InputStream input = null;
		boolean noNetworkAvailable = !NetworkUtils.isConnectedOrConnecting(application); 
		// The override left by the previous call becomes connectionState, which openConnection
		// passes on to RequestHeaders.applyHeaders.
		this.connectionState = application.getOverride();
		application.setOverride(null); // reset override -> only valid for this request, nothing before
		// Only invokeLocalGet sets this back to true, on a cache hit.
		this.fromCache = false;
		if (noNetworkAvailable || forceNew) {
			input = invokeLocalGet(request);
			// When offline no network attempt follows, so a cache miss returns null with the
			// override set by invokeLocalGet to status 0.
			if (!noNetworkAvailable) {
				if (input==null) {
					LogUtils2.logDebug(this, "invokeCacheableGet", "priorizeCache failed, no data found in local cache, trying network");
					// if network was available and we try priorize cache and there is no data in cache, try with network
					input = invokeRemote(request, true);
				} else {
					LogUtils2.logDebug(this, "invokeCacheableGet", "priorizeCache succeed, data found in local cache");
				}
			}
		} else {
			// On a network error the local cache answers; without a cached copy the exception
			// becomes the override and null is returned.
			try {
				// readData true makes invokeRemote copy a 200 response into the GET cache; the
				// IOException it rethrows unchecked is caught here as Exception.
				input = invokeRemote(request, true);
			} catch (Exception e) {
				if (debug) LogUtils2.logError(this, "invokeCacheableGet", "IO exception, posible endpoint failure -> will try with local cache", e);
				input = invokeLocalGet(request);
				if (input == null) {
					application.setOverride(new SoapResponse(e));
				}
			}
		}
		return input;
	}
	

	/**
	 * Obtains the file attached to a multipart/related response
	 * @return the retrieved file, or null if it is empty or missing
	 * @throws SoapFaultException if the response holds a SOAP fault
	 */
	protected File getAttachedFile(SoapRequest request, String tid, String fileFillSuffix) throws SoapFaultException, IOException {
		File fileFill = null;
		// invokeNonCacheableGet sets multipart as a side effect, so isMultipart must be read only
		// after it returns.
		InputStream input = invokeNonCacheableGet(request);
		if (input!=null) {
			if (isMultipart()) {
				// The decoded part body is written to a temp file by the file manager from tid and
				// the suffix; an empty file is deleted and null returned, a non-empty one is
				// scheduled for deletion at JVM exit.
				fileFill = application.getFileManager().createTempFileFrom(input, tid, fileFillSuffix);
				LogUtils2.logWarning(this, "getAttachedFile", "file " + fileFill.getAbsolutePath() + " retrieved " + fileFill.length() + " byte(s)");
				if (fileFill.length()>0) {
					fileFill.deleteOnExit();
				} else {
					fileFill.delete();
					fileFill = null;
				}
			} else {
				LogUtils2.logWarning(this, "getAttachedFile", "No multipart/related response found");
				// Without a multipart part the body is parsed as an ordinary SOAP envelope only to
				// surface a fault; a fault-free body yields null.
				SoapResponseParser parser = new SoapResponseParser(this, input);
				if (parser.hasFault()) {
					throw parser.getFault(); 
				}
			}
		}
		return fileFill;
	}
	
	/**
	 * Sends a request to the network; a multipart/related response is
	 * unwrapped to the body of its first part after the boundary
	 */
	protected InputStream invokeNonCacheableGet(SoapRequest request) {
		// readData false, so nothing from this call is written to the GET cache.
		InputStream data = invokeRemote(request, false);
		// Example: Content-Type multipart/related; boundary=XYZ with a body enters this branch,
		// while text/xml, or a multipart type without boundary=, returns the raw stream.
		if (data != null && contentType != null && contentType.startsWith("multipart/related") && contentType.indexOf("boundary=")!=-1) {
			byte [] boundary = MimeUtils.getBoundary(contentType);
			LogUtils2.logDebug(this, "invokeNonCacheableGet", "Reading multipart/related response at boundary=" + new String(boundary) + " content-length=" + contentLength);
			MultipartReader multipart = new MultipartReader(data, boundary, null);
			
			if (multipart.hasPreamble()) {
				// log first chunk and continue with second one if any
				String header = multipart.readHeaders();
				// The whole preamble body is buffered in memory just to be logged.
				ByteArrayOutputStream out = new ByteArrayOutputStream(); 
				multipart.readBody(out);
				LogUtils2.logDebug(this, "invokeNonCacheableGet", "first head=" + header);
				LogUtils2.logDebug(this, "invokeNonCacheableGet", "first data=" + new String(out.toByteArray()));
			}
			
			// Only this one part is returned; any later parts are never read.
			if (multipart.nextPart()) {
				this.multipart = true;
				// HashMap.get is case-sensitive, so these keys must match the spelling
				// parseHeaders stores.
				HashMap headers = MimeUtils.parseHeaders(multipart.readHeaders());
				String fileType = (String) headers.get("Content-Type");
				String rows = (String) headers.get("Content-Rows");
				String transferEncoding = (String) headers.get("Content-Transfer-Encoding");
				LogUtils2.logDebug(this, "invokeNonCacheableGet", "Multipart headers " + headers);
				if (rows!=null) {
					LogUtils2.logDebug(this, "invokeNonCacheableGet", "Reading mimepart (" + fileType + ", " + transferEncoding + ") of type SQLResponse with " + rows + " row(s)");
					// A non-numeric Content-Rows value throws NumberFormatException out of this
					// method.
					rowCount = Integer.parseInt(rows);
				} else {
					LogUtils2.logDebug(this, "invokeNonCacheableGet", "Reading mimepart (" + fileType + ", " + transferEncoding + ") of type DataHandler");
				}
				// The part body is decoded according to its Content-Transfer-Encoding, which may
				// be null, and replaces the raw response stream.
				data = MimeUtils.decode(multipart.getBody(), transferEncoding);
			} else {
				// data still refers to the original response stream, which the reader may already
				// have advanced.
				LogUtils2.logWarning(this, "invokeNonCacheableGet", "No multipart/related response found at boundary: " + new String(boundary));
			}
		}
		
		return data;
	}

	
	/**
	 * Unlike invokeGet, this returns the raw response with no multipart unwrapping.
	 */
	public InputStream invokeUncachedGet(SoapRequest request) {
		return invokeRemote(request, false);
	}
	
	/**
	 * Sends a SET request to the network, storing it in the local cache when it cannot be sent
	 */
	protected InputStream invokeCacheableSet(SoapRequest request) {
		InputStream xml = null;
		this.connectionState = application.getOverride();
		application.setOverride(null); // reset override -> only valid for this request, nothing before
		this.fromCache = false;
		
		boolean noNetworkAvailable = !NetworkUtils.isConnectedOrConnecting(application); 
		
		// Offline, the request is queued and null returned with fromCache true.
		if (noNetworkAvailable) {
			xml = invokeCacheableSetLocal(request);
		} else {
			try {
				// On an exception the override holds it, xml stays null and the request is queued
				// below.
				xml = invokeRemote(request, false);
			} catch (Exception e) {
				application.setOverride(new SoapResponse(e));
				if (debug) LogUtils2.logError(this, "invokeCacheableSet", "IO exception, posible endpoint failure -> will try with local cache", e);
			}
			
			// A null result, from an exception, a failed authentication check or an error response
			// with no body, marks the application offline and queues the request; any non-null
			// stream, even an HTTP error body, clears the offline flag.
			if (xml == null) {
				application.setOffline(true);
				xml = invokeCacheableSetLocal(request);
			} else if (application.isOffline()) {
				application.setOffline(false);
			}
		}
		
		
		return xml;
	}
	
	
	/**
	 * Reads GET timestamp
	 * @return the time the response was cached, or -1 if not cached
	 * @throws IOException
	 */
	protected long getCacheTimestamp(SoapRequest request) throws IOException {
		
		// getCacheKey may throw IOException, which this method declares and passes on.
		String md5Key = request.getCacheKey();
				
		Cursor cursor = this.database.rawQuery("SELECT http_time_set FROM wic_soap_get_cache WHERE http_md5 = '" + sqlEscape(md5Key) + "'");
		
		// read timestamp
		long timeSet = -1;
		// Only the first matching row is read; storeGetToLocalCache deletes before inserting, so
		// one key normally has a single row.
		if (cursor.moveToNext()) {
			timeSet = cursor.getLong(0);
		}
		cursor.close();
		
		if (debug) LogUtils2.logDebug(this, "getCacheTimestamp", "Reading timestamp [" + host + "," + user + "] from local store with md5=" + this.md5Key + " = " + timeSet);
		
		return timeSet;
	}
	
	/**
	 * Sends HTTP POST request connecting to a remote server.
	 * @param readData store the response in the local cache
	 * @return
	 */
	private InputStream invokeRemote(SoapRequest request, boolean readData) {
		InputStream xml = null;
		// Checked before the URL is built, so nothing is sent without credentials.
		if (user == null || password == null) {
			throw new IllegalStateException("No SOAP connection user defined" );
		}
		// Only plain requests are remembered as currentRequest.
		if (request.isPlain()) {
			this.currentRequest = request;
		}

		Stopwatch watch = new Stopwatch();
		if (debug) LogUtils2.log("D", this, "__invokeRemote", "Connecting to " + getBaseUrl() + " user=" + user + " password=" + password.length() + " chars, timeout=" + timeout);
		
	    URL url = null;
	    try {
	    	// The endpoint path is fixed; only protocol, host and port vary. A
	    	// MalformedURLException is rethrown unchecked through sneakyThrow.
	    	url = new URL(protocol, host, port, "/soap/servlet/rpcrouter");
	    } catch (IOException ex) {
	    	throw sneakyThrow(ex);
	    }
		
	    try {
			HttpURLConnection hc;
			
			// authenticate
			AuthHandler authSupport = AuthHandlers.getHandler(authHeader);
			// The probe below is sent with these placeholder credentials; the real user and
			// password are used from the main request on.
			String name = "no-user", pass = "no-password";
			String uri = "/soap/servlet/rpcrouter";
			
			// When the handler needs a challenge, a ping request is posted first with noData true;
			// a 401 answer's WWW-Authenticate header selects a new handler for the main request,
			// and the probe connection is then closed.
			if (authSupport.requiresChallenge()) {
				hc = openConnection(url, SoapServerClient.buildPingRequest(this), authSupport.buildAuthorization(uri, name, pass), true);
				int ret = hc.getResponseCode();
				if (ret == HttpURLConnection.HTTP_UNAUTHORIZED) {
					String chHeader = hc.getHeaderField("WWW-Authenticate");
					authSupport = AuthHandlers.getHandlerFor(authHeader, chHeader);
					LogUtils2.logDebug(this, "__invokeRemote", "[0] Auth " + authSupport.getScheme() + " ID=" + authSupport.toString() + " CHALLENGE");
				}
				hc.disconnect();
			}
			// remote request
			if (debug) LogUtils2.logDebug(this, "__invokeRemote", "[1] Auth " + authSupport.getScheme() + " MAIN");
			name = user; pass = password;
			// Main request with the real credentials and whichever handler the probe left in
			// place.
			hc = openConnection(url, request, authSupport.buildAuthorization(uri, name, pass), false);

			boolean retry = false;
			int responseCode = hc.getResponseCode();
			// A 401 on the main request triggers one retry, and only when the handler chosen from
			// the new challenge requires one. Example: 401 then 200 ends with responseCode 200,
			// while 401 twice falls through, since there is no loop.
			if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				String chHeader = hc.getHeaderField("WWW-Authenticate");
				authSupport = AuthHandlers.getHandlerFor(authHeader, chHeader);
				if (authSupport.requiresChallenge()) {
					retry = true;
				}
			}
			
			if (retry) {
				if (debug) LogUtils2.log("W", this, "__invokeRemote", "[2] Auth " + authSupport.getScheme() + " RETRY");
				hc.disconnect();
				hc = openConnection(url, request, authSupport.buildAuthorization(uri, user, password), false);
				responseCode = hc.getResponseCode();
			}
			
			// A final 401 is only logged here; it flows into the default branch below so its error
			// body is still returned.
			if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				if (debug) LogUtils2.log("W", this, "__invokeRemote", "[3.1] Auth " + authSupport.getScheme() + " failed");
			} else if (responseCode == HttpURLConnection.HTTP_OK) {
				// On 200 the handler checks the Authentication-Info header; a failed check
				// overrides the result with a 401 SoapResponse and returns null, and the finally
				// block still releases the request.
				String aiHeader = hc.getHeaderField("Authentication-Info");
				if (!authSupport.verify(aiHeader)) {
					String msg = "[3.3] Auth " + authSupport.getScheme() + " client verification failed, auth_info='" + aiHeader + "'";
					if (debug) LogUtils2.log("W", this, "__invokeRemote", msg);
					application.setOverride(new SoapResponse("text/plain", HttpURLConnection.HTTP_UNAUTHORIZED, msg));
					return null;
				} else {
					if (debug) LogUtils2.logDebug(this, "__invokeRemote", "[3.2] Auth " + authSupport.getScheme() + " succeed: " + aiHeader);
				}
			}
			
			
			// Overwritten for every response that gets this far, error or not; rowCount and
			// multipart are reset so nothing carries over from an earlier multipart response.
			this.contentLength = hc.getContentLength();
			this.contentType = hc.getContentType();
			this.rowCount = 0;
			this.multipart = false;
			// getContentLength returns -1 when the header is absent, and that value is added as
			// is.
			totalSentBytes += request.length();
			totalReceivedBytes += this.contentLength;
			
			String contentEncoding = hc.getContentEncoding();
			if (debug || responseCode != HttpURLConnection.HTTP_OK) {
				LogUtils2.logDebug(this, "__invokeRemote", "Received HTTP response code " + responseCode + " " + hc.getResponseMessage() + ", content-length=" + this.contentLength + " bytes, encoding=" + contentEncoding);
				LogUtils2.logDebug(this, "__invokeRemote", "Received headers: " + hc.getHeaderFields());
			}
			
			String responseBody = null;
			switch(responseCode) {
			case HttpURLConnection.HTTP_OK: // wrap result stream to support progress feedback
				// The Gzip wrapper is chosen only when Content-Encoding is exactly gzip; both
				// wrappers get a 32 KiB buffer and the declared length for progress.
				if ("gzip".equals(contentEncoding)) {
					xml = new GzipProgressInputStream(listener, hc.getInputStream(), 32 * 1024, hc.getContentLength(), compressed);
				} else {
					xml = new ProgressInputStream(listener, hc.getInputStream(), 32 * 1024, hc.getContentLength(), compressed);
					LogUtils2.logDebug(this, "__invokeRemote", "No GZIP response received, contentEncoding=" + contentEncoding);
				}
				// Only cacheable GETs pass readData true; the body is then read fully into memory
				// and replaced by an in-memory stream.
				if (readData) {
					xml = storeGetToLocalCache(request, xml);
				}
				break;
			default: // retrieve error body (if possible)
				// getErrorStream returns null when the server sent no error body; xml then stays
				// null.
				InputStream input = hc.getErrorStream();
				
				if (input != null && "gzip".equals(contentEncoding)) {
					input = new GzipProgressInputStream(listener, input, 32 * 1024, hc.getContentLength(), compressed);
				} else if (input != null) {
					input = new ProgressInputStream(listener, input, 32 * 1024, hc.getContentLength(), compressed);
				}

				byte [] data = null;
				if (input!=null) {
					// readAllBytes consumes and closes the stream, so the bytes are kept both as
					// responseBody text and as a new in-memory stream.
					data = readAllBytes(input);
				}
				if (data!=null) {
					// Decoded with the platform default charset.
					responseBody = new String(data);
					xml = new ByteArrayProgressInputStream(listener, data, compressed);
				}
			}
			
			if (!url.getHost().equals(hc.getURL().getHost())) {
				// a redirect to another host is tolerated
			}
			
			// Records this response on the application, with the error body text for non-200 codes
			// and null for 200.
			application.setOverride(new SoapResponse(application, hc, this.contentType, responseBody));
			
			if (contentType==null) {
				LogUtils2.logWarning(this, "__invokeRemote", "Received null contentType on SOAP response");
			}
			// dump response if debug mode
			if (debug) {
				if (xml!=null) {
					// Responses whose Content-Length is under 256 KiB are buffered, dumped and
					// re-wrapped so the caller still gets the full content; an unknown length of
					// -1 also qualifies.
					if (this.contentLength < 256 * 1024) {
						byte [] bufferedBytes = readAllBytes(xml);
						LogUtils2.logDebug(this, "__invokeRemote", "Received SOAP response of " + bufferedBytes.length + " bytes, content-type=" + contentType + " in " + watch.elapsedMillis() + " ms.");
						dumpResponse(bufferedBytes);
						xml = new ByteArrayProgressInputStream(listener, bufferedBytes, compressed);
					} else {
						LogUtils2.logDebug(this, "__invokeRemote", "Received SOAP (LARGE NON LOGGABLE) response of " + this.contentLength + " bytes, content-type=" + contentType + " in " + watch.elapsedMillis() + " ms.");
					}
				} else {
					LogUtils2.logWarning(this, "__invokeRemote", "Received null getInputStream on SOAP response");
				}
			}
		} catch (IOException ex) {
			// IOException is rethrown unchecked; callers such as invokeCacheableGetWithFallback
			// catch it as Exception.
			throw sneakyThrow(ex);
		} finally {
			// Runs on success, early return and exception alike.
			request.release();
		}
		
		return xml;
	}
	
	
	private HttpURLConnection openConnection(URL url, SoapRequest request, String auth, boolean noData) throws IOException {
	    // set HTTP.keepAlive false
		System.setProperty("http.keepAlive", "false");
		// Each call opens a fresh connection, with keep-alive off through the system property and
		// connection: close below.
		HttpURLConnection http;
		// For https the verifier held in the static field is set on this connection.
		if (protocol.equals("https")) {
			HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
			https.setHostnameVerifier(hostnameVerifier);
			http = https;
		} else {
			http = (HttpURLConnection) url.openConnection();
		}
		
		http.setFollowRedirects(true); // if redirected (3XX status) allow to connect to new URI
		
		http.setRequestProperty("connection", "close"); // each call new TCP connection
		
		// http data channel flow control
		http.setConnectTimeout(timeout * 1000);
		// Example: timeout 30 gives 30000 ms for both connect and read.
		http.setReadTimeout(timeout * 1000);
		
		// read/write enabled (by default)
		http.setDoInput(true);
		// Output must be enabled before getOutputStream is used below.
		http.setDoOutput(true);
		
		// headers
	    http.setUseCaches(false);
		// Always POST, including for the authentication probe.
		http.setRequestMethod("POST");
		http.setAllowUserInteraction(false);
		
		// Chunked streaming in 2048-byte chunks sends the body without buffering it or knowing its
		// length in advance.
		http.setRequestProperty("Transfer-Encoding", "chunked");
		http.setChunkedStreamingMode(2048);
	
		// expected server response compression
		http.setRequestProperty("Accept-Encoding", "gzip");
		// The content type comes from the request, so plain and other request kinds can differ.
		http.setRequestProperty("Content-Type", request.getContentType());
		
		// Declares a gzip Content-Encoding for the request body; what bytes are written is up to
		// request.writeTo.
		http.setRequestProperty("Content-Encoding", "gzip");
		
		http.setRequestProperty("Authorization", auth);
		
		// An empty SOAPAction header is sent on every request.
		http.setRequestProperty("SOAPAction", "");

		// RequestHeaders may add headers from the previous override and the application; noData
		// true marks the authentication probe.
		RequestHeaders.applyHeaders(http, this.connectionState, application, noData);
		
		if (debug) LogUtils2.logDebug(this, "__invokeRemote", "Connection is " + http.getClass().getName());
		if (debug) for (Map.Entry<String, List<String>> entry : http.getRequestProperties().entrySet()) {
			LogUtils2.logDebug(this, "__invokeRemote", "SEND-HttpHeader: " + entry.getKey() + "=" + entry.getValue());
		}
		
		if (debug) LogUtils2.logDebug(this, "__invokeRemote", "SEND-SOAP request\n<----------\n" + request.toString() + "\n---------->");
		
	    // write XML request
	    OutputStream out = new ProgressOutputStream(listener, http.getOutputStream(), 32 * 1024, request.length(), compressed);
	    // The progress stream is sized by request.length() and must be closed before
	    // getResponseCode is called on the connection.
	    request.writeTo(out);
	    out.flush();
		out.close();
		
		// terminate progress indicator
		if (listener!=null) listener.setIconResource(timeout);
		
		// In debug mode the status is fetched here already; HttpURLConnection keeps it, so the
		// caller's later getResponseCode does not send again.
		if (debug) {
			LogUtils2.logDebug(this, "__invokeRemote", "RECEIVED HTTP STATUS " + http.getResponseCode());
		    Map<String, List<String>> map = http.getHeaderFields();
		    if (map!=null) for (Map.Entry<String, List<String>> entry : map.entrySet()) {
				LogUtils2.logDebug(this, "__invokeRemote", "RECV-HttpHeader: " + entry.getKey() + "=" + entry.getValue());
		    }
		}
		
		return http;
	}

	/**
	 * Reads GET response from local store 
	 * @return the cached response, or null if none is found
	 */
	private InputStream invokeLocalGet(SoapRequest request) {
		// Only plain requests are remembered as currentRequest, matching invokeRemote.
		if (request.isPlain()) {
			this.currentRequest = request;
		}

		byte [] xml = null;
		InputStream input = null;
		
		Stopwatch watch = new Stopwatch();
		
		try {
			
			// md5Key is stored before the lookup because loadPendingTransactions reads it.
			this.md5Key = request.getCacheKey();
			
			if (debug) LogUtils2.logDebug(this, "__invokeLocalGet", "Reading SOAP-GET [" + host + "," + user + "] from local store with md5=" + this.md5Key);
			
			Cursor cursor = this.database.rawQuery("SELECT http_data FROM wic_soap_get_cache WHERE http_md5 = '" + sqlEscape(this.md5Key) + "'");
			if (cursor.moveToNext()) {
				xml = cursor.getBlob(0);
			}
			cursor.close();
			
			if (xml!=null) {
				// A hit updates http_time_get to the current time in milliseconds and loads the
				// queued SETs for the same key.
				database.execSql("UPDATE wic_soap_get_cache SET http_time_get = " + System.currentTimeMillis() + " WHERE http_md5 = '" + sqlEscape(this.md5Key) + "'");
				this.pendingTransactions = loadPendingTransactions();
				
			} else {
				this.pendingTransactions = null;
			}
	
			if (debug) LogUtils2.logDebug(this, "__invokeLocalGet", ((xml!=null)? xml.length + " byte(s) read from local cache with md5=" + this.md5Key : "no data found in local cache for md5=" + this.md5Key));
			
			this.fromCache = xml!=null; // GET do not overwrite data, only read from it
			
			// dump response if debug mode
			if (debug) {
				if (xml!=null) {
					LogUtils2.logDebug(this, "__invokeLocalGet", "Loaded SOAP response of " + xml.length + " bytes from wic_soap_get_cache in " + watch.elapsedMillis() + " ms.");
					dumpResponse(xml);
				} else {
					LogUtils2.logDebug(this, "__invokeLocalGet", "SOAP response not found in wic_soap_get_cache");
				}
			}
			
			// A miss is reported as status 0 rather than an HTTP code, so callers can tell it from
			// a real response.
			application.setOverride(new SoapResponse("text/xml", (xml!=null)? HttpURLConnection.HTTP_OK : 0, null));
			input = (xml!=null)? new ByteArrayProgressInputStream(listener, xml, compressed) : null;
		} catch (Exception ex) {
			ex.printStackTrace();
			input = null;
		}
		return input;
	}
	
	   
	/**
	 * Copies a GET response to the local cache and returns it as a new in-memory stream
	 * @throws IOException
	 */
	private InputStream storeGetToLocalCache(SoapRequest request, InputStream responseBody) throws IOException {
		// When the cache is disabled the original network stream is returned unread.
		if (cacheEnabled) {
			Stopwatch watch = new Stopwatch();
			
			this.md5Key = request.getCacheKey();
	
			// The whole body is read into memory and the network stream closed before anything is
			// written.
			byte [] bytes = readAllBytes(responseBody);
			if (debug) LogUtils2.logDebug(this, "__storeGet2LocalCache", "Writing SOAP-GET [" + host + "," + user + "] to local cache with md5=" + this.md5Key + " size=" + bytes.length + " bytes" );
			
		    
			try {
				Long timestamp = Long.valueOf(System.currentTimeMillis());
				
				// copy response in local store to allow subsequent calls in offline mode
				database.execSql("DELETE FROM wic_soap_get_cache WHERE http_md5 = '" + sqlEscape(this.md5Key) + "'");
				// Delete then insert keeps one row per key; the set and get timestamps both start
				// at the same moment.
				database.execWithParams("INSERT INTO wic_soap_get_cache (http_md5, http_time_set, http_time_get, http_size, http_data) VALUES (?, ?, ?, ?, ?)", 
						new int[]{1, 93, 93, 4, 2004},
						new Object[]{this.md5Key, timestamp, timestamp, Integer.valueOf(bytes.length), bytes});
				if (debug) LogUtils2.logDebug(this, "__storeGet2LocalCache", bytes.length + " bytes stored in " + watch.elapsedMillis() + " ms. ");
				responseBody = new ByteArrayProgressInputStream(listener, bytes, compressed);
			} catch (SQLException e1) {
				LogUtils2.log("E", this, "__storeGet2LocalCache", "Error writing to local cache", e1);
				responseBody = new ByteArrayProgressInputStream(listener, bytes, compressed);
			}
		}
		return responseBody;
	}
	
	/**
	 * @return array of SOAP requests
	 */
	private String [] loadPendingTransactions() {
		if (debug) LogUtils2.logDebug(this, "__getTransactionsPendingToUpload", "Reading SOAP-SET [" + host + "," + user + "] associated with md5=" + this.md5Key);
		
		ArrayList<String> requestList = new ArrayList<String>();
		
		// Rows for the current md5Key, ordered by http_time ascending.
		Cursor cursor = this.database.rawQuery("SELECT http_data FROM wic_soap_set_cache WHERE http_md5 = '" + sqlEscape(this.md5Key) + "' ORDER BY http_time");
		while (cursor.moveToNext()) {
			requestList.add(cursor.getString(0));   // Loop through the cursor and add
		}
		cursor.close();
		
		if (debug) LogUtils2.logDebug(this, "__getTransactionsPendingToUpload", requestList.size() + " transaction(s) found with md5=" + this.md5Key);
		
		// An empty result becomes null, never an empty array.
		String requestArray [] = requestList.size() == 0? null : requestList.toArray(new String[requestList.size()]);
		
		return requestArray;
	}
	
	/**
	 * Stores a SOAP set request
	 * @return always null
	 */
	private InputStream invokeCacheableSetLocal(SoapRequest request) {
		// fromCache true marks the call as handled locally even though nothing is read back.
		this.fromCache = true;
		storeSetToLocalCache(request);
		return null;
	}
	
	/**
	 * Copies a SET request to the local sqlite database
	 */
	private void storeSetToLocalCache(SoapRequest request) {
		Stopwatch watch = new Stopwatch();
		
		// An IOException from the key is rethrown unchecked.
		try { this.md5Key = request.getCacheKey(); } catch (IOException e) { throw sneakyThrow(e); }
		
		if (debug) LogUtils2.logDebug(this, "__storeSet2LocalCache", "Writing SOAP-SET [" + host + "," + user + "] to local cache with md5=" + this.md5Key);
		
	    try {
			// Values are positional, so they must follow the table's column order; the request
			// object itself is passed as a parameter, with 0 and an empty string for the last two
			// columns.
			database.execWithParams("INSERT INTO wic_soap_set_cache VALUES (?, ?, ?, ?, ?, ?, ?)", 
					new int[]{1, 1, 1, 93, 1, 4, 1},
					new Object[] {
					this.md5Key,
					host, 
					user, 
					Long.valueOf(System.currentTimeMillis()),
					request,
					Integer.valueOf(0),
					""});


			if (debug) LogUtils2.logDebug(this, "__storeSet2LocalCache", request.length() + " chars stored in " + watch.elapsedMillis() + " ms.");
	    } catch (SQLException e) {
			LogUtils2.log("E", this, "__storeSet2LocalCache", "failed to write to wic_soap_set_cache", e);
	    	// The SQLException is wrapped in an IOException carrying only its text and rethrown
	    	// unchecked, so it propagates out of invokeCacheableSet.
	    	throw sneakyThrow(new IOException(e.toString()));
	    }
		
	}

	
	private final void dumpResponse(byte [] bufferedBytes) throws IOException {
		// Both call sites check debug first, so output needs that flag and LogUtils2's debug mode;
		// the bytes are decoded as UTF-8 and logged one line at a time.
		if (LogUtils2.isDebugEnabled()) {
			Log.d("DUMP", "BEGIN");
			LineNumberReader reader = new LineNumberReader(new InputStreamReader(new ByteArrayInputStream(bufferedBytes), "UTF-8"), 8 * 1024);
			for(String line=reader.readLine(); line!=null; line=reader.readLine()) {
				Log.d("", line);
			}
			reader.close();
			Log.d("DUMP", "END");
		}
	}

	private final static byte [] readAllBytes(InputStream input) throws IOException {
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream output = new ByteArrayOutputStream(buffer.length);
		
		int read = 0;
		// Reads 1 KiB at a time until end of stream, then closes the input, so the stream passed
		// in cannot be reused.
		do {
			read = input.read(buffer);
			if (read!=-1) {
				output.write(buffer, 0, read);
			}
		} while (read != -1);
		input.close();
	
		return output.toByteArray();
	}

	// Escapes a value for use inside a single-quoted SQL literal
	private static String sqlEscape(String value) {
		// String.valueOf turns null into the text null; example: it's becomes it''s.
		return String.valueOf(value).replace("'", "''");
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original checked exception is thrown
		// unchanged; the RuntimeException return type only lets callers write throw
		// sneakyThrow(e), and nothing is ever returned.
		throw (T) thrown;
	}
	
	public final static String escapeXml(String s) {
		String appString = null;
		
		// null becomes an empty string here rather than a nil element.
		if (s==null) {
			appString = "";
		} else {
			// The capacity leaves one eighth extra for entities; example: a<b&c becomes
			// a&lt;b&amp;c.
			StringBuilder buf = new StringBuilder(s.length() + s.length() / 8);
			char ch;
			for (int i=0; i<s.length(); ++i) {
				ch = s.charAt(i);
				switch (ch) {
				case '<':
					buf.append("&lt;");
					break;
				case '>':
					buf.append("&gt;");
					break;
				case '&':
					buf.append("&amp;");
				 	break;
				case '"':
					buf.append("&quot;");
					break;
				case '\'':
					buf.append("&apos;");
					break;
				default:
					buf.append(ch);
				}
			}
			appString = buf.toString();
		}
		return appString;
	}

	// e.g. xmlString("result", resultDocument);
	public final static String xmlString(String name, String value) {
		// A null value gives a self-closed element with xsi:null='true' instead of empty text.
		if (value!=null) {
			return "<" + name + " xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" + escapeXml(value) + "</" + name + ">\n";
		} else {
			return "<" + name + " xsi:type='xsd:string' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/' xsi:null='true' />\n";
		}
	}

	// escapes every element in place
	public final static String[] escapeXmlArray(String[] values) {
		// The same array object is returned, so the caller's array holds the escaped values
		// afterwards.
		String [] result = values;
		if (values == null) {
			result = null;
		} else {
			for (int i=0; i<values.length; ++i) {
				result[i] = escapeXml(values[i]);
			}
		}
		return result;
	}
	
	/**
	 * An int cannot be null, so there is no nil form.
	 */
	public final static String xmlInt(String name, int value) {
		return "<" + name + " xsi:type='xsd:int' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" + value + "</" + name + ">\n";
	}
	
	/**
	 * One shared formatter for all helpers, set to GMT below, so output is UTC with millisecond
	 * precision and a literal Z suffix.
	 */
	protected static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
	static {
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
	/**
	 * A null date gives a nil element instead of a formatted value.
	 */
	public final static String xmlDateTime(String name, Date date) {
		if (date!=null) {
			return "<time xsi:type='xsd:dateTime' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>" + dateFormat.format(date) + "</time>\n";
		} else {
			return "<time xsi:type='xsd:dateTime' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/' xsi:null='true' />\n";
		}
	}
	
	/**
	 * arrayType carries the element count, e.g. three strings give xsd:string[3]; a null array
	 * throws NullPointerException at array.length.
	 */
	public final static void writeNamedArray(RequestBodyBase appData, String name, String [] array) {
		appData.append("<" + name + " xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:string[" + array.length + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
		writeArray(appData, array);
		appData.append("</" + name + ">\n");
	}
	

	/**
	 * Each Object[] row becomes an item array whose arrayType count is the row length, with its
	 * elements typed one by one by writeXml; an element that is not an Object[] throws
	 * ClassCastException.
	 */
	public final static void writeNamedArray(RequestBodyBase appData, String name, ArrayList data) {
		appData.append("<rows xmlns:ns2='http://xml.apache.org/xml-soap' xsi:type='ns2:Vector' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
		for(Object[] row : (ArrayList<Object[]>)data) {
			appData.append("<item xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:anyType[" + row.length + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
			writeArray(appData, row);
			appData.append("</item>\n");
		}
		appData.append("</rows>\n");
	}
	
	/**
	 * Same item encoding as each row in the ArrayList form of writeNamedArray.
	 */
	public final static void writeRow(RequestBodyBase appData, String name, Object [] array) {
		appData.append("<item xmlns:ns2='http://schemas.xmlsoap.org/soap/encoding/' xsi:type='ns2:Array' ns2:arrayType='xsd:anyType[" + array.length + "]' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
		writeArray(appData, array);
		appData.append("</item>\n");
	}
	
	/**
	 * Copies another body's buffer between rows tags as is, with no escaping.
	 */
	public final static void writeNested(RequestBodyBase appData, String name, RequestBodyBase message) {
		appData.append("<rows xmlns:ns2='http://xml.apache.org/xml-soap' xsi:type='ns2:Vector' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
		appData.appendBuffer(message);
		appData.append("</rows>\n");
	}
	

	/**
	 * Each entry becomes an item with a string key and a value typed by writeXml; keys must be
	 * Strings because of the unchecked cast, and order follows HashMap iteration.
	 */
	public final static void writeMap(RequestBodyBase appData, String namespace, HashMap map) {
		appData.append("<vars xmlns:ns2='http://xml.apache.org/xml-soap' xsi:type='ns2:HashMap' SOAP-ENV:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>\n");
		for(String key : (Set<String>) map.keySet()) {
			Object value = map.get(key);
			appData.append("<item>\n");
			appData.append("<key xsi:type=\"xsd:string\">" + escapeXml(key) + "</key>\n");
			writeXml(appData, "value", value);
			appData.append("</item>\n");
		}
		appData.append("</vars>\n");
	}
	
	/**
	 * null elements become nil items; others are escaped.
	 */
	public final static void writeArray(RequestBodyBase appData, String [] array) {
		for (int i=0; i<array.length; ++i) {
			if (array[i]==null) {
				appData.append("<item xsi:type='xsd:string' xsi:null='true' />\n");
			} else {
				appData.append("<item xsi:type='xsd:string'>" + escapeXml(array[i]) + "</item>\n");
			}
		}
	}
	

	/**
	 * Values are written with Java's own number formatting, with no null case since ints cannot be
	 * null.
	 */
	public final static void writeArray(RequestBodyBase appData, int [] array) {
		for (int i=0; i<array.length; ++i) {
			appData.append("<item xsi:type='xsd:int'>" + array[i] + "</item>\n");
		}
	}
	

	public final static void writeArray(RequestBodyBase appData, Integer [] array) {
		for (int i=0; i<array.length; ++i) {
			appData.append("<item xsi:type='xsd:int'>" + array[i] + "</item>\n");
		}
	}
	

	public final static void writeArray(RequestBodyBase appData, Long [] array) {
		for (int i=0; i<array.length; ++i) {
			appData.append("<item xsi:type='xsd:long'>" + array[i] + "</item>\n");
		}
	}
	

	/**
	 * Doubles use Java's toString; example: 1.5 gives 1.5 and 1e10 gives 1.0E10.
	 */
	public final static void writeArray(RequestBodyBase appData, Double [] array) {
		for (int i=0; i<array.length; ++i) {
			appData.append("<item xsi:type='xsd:double'>" + array[i] + "</item>\n");
		}
	}
	

	public final static void writeArray(RequestBodyBase appData, double [] array) {
		for (int i=0; i<array.length; ++i) {
			appData.append("<item xsi:type='xsd:double'>" + array[i] + "</item>\n");
		}
	}
	
	/**
	 * null dates become nil items; others use the shared GMT format.
	 */
	public final static void writeArray(RequestBodyBase appData, Date [] array) {
		for (int i=0; i<array.length; ++i) {
			if (array[i] == null) {
				appData.append("<item xsi:type='xsd:dateTime' xsi:null='true' />\n");
			} else {
				appData.append("<item xsi:type='xsd:dateTime'>" + dateFormat.format(array[i]) + "</item>\n");
			}
		}
	}
	

	/**
	 * Each element is typed by writeXml under the name item.
	 */
	public final static void writeArray(RequestBodyBase appData, Object [] array) {
		for (int i=0; i<array.length; ++i) {
			writeXml(appData, "item", array[i]);
		}
	}
	

	/**
	 * Writes the whole byte array as a single base64 item, not one item per byte.
	 */
	public final static void writeArray(RequestBodyBase appData, byte [] array) {
		if (array==null) {
			appData.append("<item xsi:type='xsd:base64Binary' xsi:null='true' />\n");
		} else {
			appData.append("<item xsi:type='xsd:base64Binary'>" + Base64Codec.encode(array) + "</item>\n");
		}
	}
	
	
	/**
	 * Types are tested in order and the first match wins; any unlisted type, such as Character,
	 * falls back to its toString as an escaped xsd:string. Example: Integer 7 under name n gives
	 * <n xsi:type='xsd:int'>7</n>.
	 */
	public final static void writeXml(RequestBodyBase appData, String name, Object value) {
		if (value==null) {
			appData.append("<" + name + " xsi:type='xsd:string' xsi:null='true' />\n");
		} else if (value instanceof String) {
			appData.append("<" + name + " xsi:type='xsd:string'>" + escapeXml(String.valueOf(value)) + "</" + name + ">\n");
		} else if (value instanceof Short){
			appData.append("<" + name + " xsi:type='xsd:short'>" + value + "</" + name + ">\n");
		} else if (value instanceof Integer){
			appData.append("<" + name + " xsi:type='xsd:int'>" + value + "</" + name + ">\n");
		} else if (value instanceof Long){
			appData.append("<" + name + " xsi:type='xsd:long'>" + value + "</" + name + ">\n");
		} else if (value instanceof Float){
			appData.append("<" + name + " xsi:type='xsd:float'>" + value + "</" + name + ">\n");
		} else if (value instanceof Double){
			appData.append("<" + name + " xsi:type='xsd:double'>" + value + "</" + name + ">\n");
		} else if (value instanceof BigDecimal){
			appData.append("<" + name + " xsi:type='xsd:decimal'>" + value + "</" + name + ">\n");
		} else if (value instanceof Date){
			appData.append("<" + name + " xsi:type='xsd:dateTime'>" + dateFormat.format(value) + "</" + name + ">\n");
		} else if (value instanceof Boolean){
			appData.append("<" + name + " xsi:type='xsd:boolean'>" + value + "</" + name + ">\n");
		} else if (value instanceof byte[]) {
			appData.append("<" + name + " xsi:type='xsd:base64Binary'>" + Base64Codec.encode((byte[]) value) + "</" + name + ">\n");
		} else {
			appData.append("<" + name + " xsi:type='xsd:string'>" + escapeXml(String.valueOf(value)) + "</" + name + ">\n");
		}
	}

	/**
	 * The platform default verifier, looked up once and set on each https connection in
	 * openConnection.
	 */
	static final HostnameVerifier hostnameVerifier;
	static {
		hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	}

}
