package talverix.android.soap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talverix.android.errors.DbException;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.soap.auth.AuthHandlers;
import talverix.android.soap.auth.DigestAuthHandler;
import talverix.android.soap.parsers.SoapResponseParser;
import talverix.android.soap.parsers.objects.EngineInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The SOAP client against the stand-in server: basic and digest logins, faults, gzip replies,
 * multipart attachments and the GET cache.
 */
@RunWith(RobolectricTestRunner.class)
public class SoapClientTest {

	private StandInFixture f;

	@After
	public void stop() {
		if (f != null) {
			f.stop();
		}
	}

	private static List<String> column(ExtendedResultSet rs, int col) throws Exception {
		List<String> values = new ArrayList<String>();
		rs.beforeFirst();
		while (rs.next()) {
			values.add(rs.getString(col));
		}
		return values;
	}

	/** A query logs in with basic auth, runs on the server, and with the network off answers from the cache. */
	@Test
	public void queryRunsOnServerThenAnswersFromCacheOffline() throws Exception {
		f = StandInFixture.start();
		String sql = "SELECT name FROM customer WHERE city = 'Madrid' ORDER BY id";
		ExtendedResultSet rs = new SoapServerClient(f.app).executeQuery("demo", sql, true).getResult();
		assertEquals(Arrays.asList("Ana Lopez", "Marta Ruiz"), column(rs, 1));

		f.sql("DELETE FROM customer");
		f.network(false);
		SoapServerClient offline = new SoapServerClient(f.app);
		rs = offline.executeQuery("demo", sql, true).getResult();
		assertTrue(offline.isCacheUsable());
		assertEquals(Arrays.asList("Ana Lopez", "Marta Ruiz"), column(rs, 1));
	}

	/** A SOAP fault (bad SQL) reaches the caller as the server's error. */
	@Test
	public void soapFaultIsThrownWithServerMessage() throws Exception {
		f = StandInFixture.start();
		DbException e = assertThrows(DbException.class,
				() -> new SoapServerClient(f.app).executeQuery("demo", "SELECT * FROM no_such_table", false).getResult());
		assertTrue(e.getMessage(), e.getMessage().toLowerCase().contains("no_such_table"));
	}

	/** A server that wants digest answers 401; the client retries once with digest and gets the list. */
	@Test
	public void unauthorizedThenDigestRetry() throws Exception {
		f = StandInFixture.start("demo", "demo", true);
		ArrayList servers = new SoapServerClient(f.app).getServers();
		assertEquals(1, servers.size());
		assertEquals("local", ((EngineInfo) servers.get(0)).getCode());
	}

	/** A wrong password is refused: no policy, status 401. */
	@Test
	public void wrongPasswordIsRefused() throws Exception {
		f = StandInFixture.start("demo", "wrong", false);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		assertNull(new SoapServerClient(f.app).getPolicy(new ArrayList(), raw));
		assertEquals(401, f.app.getOverride().getStatusCode());
		assertEquals(0, raw.size());
	}

	/** A user without a desktop gets a policy fault: no policy, and no fault text kept as the policy. */
	@Test
	public void policyFaultGivesNoPolicy() throws Exception {
		f = StandInFixture.start("nodesk", "pw", false);
		f.sql("INSERT INTO soap_user (user_code, user_password) VALUES ('nodesk', 'pw')");
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		ArrayList info = new ArrayList();
		info.add(new String[] { "model", "robolectric" });
		assertNull(new SoapServerClient(f.app).getPolicy(info, raw));
		assertEquals(0, raw.size());
		assertEquals("robolectric", f.scalar("SELECT info_value FROM soap_device_info WHERE user_code = 'nodesk'"));
	}

	/** A large reply comes gzipped and is read whole. */
	@Test
	public void gzipReplyIsUnzipped() throws Exception {
		f = StandInFixture.start();
		int before = SoapInvoker.getTotalReceivedBytes();
		ExtendedResultSet rs = new SoapServerClient(f.app).executeQuery("demo",
				"SELECT REPEAT('abcdef', 50) AS pad FROM SYSTEM_RANGE(1, 200)", false).getResult();
		List<String> pads = column(rs, 1);
		assertEquals(200, pads.size());
		assertEquals(300, pads.get(199).length());
		// 200 rows of 300 characters arrive in far fewer bytes
		assertTrue(SoapInvoker.getTotalReceivedBytes() - before < 20000);
	}

	/** getMobileApk answers with a multipart/related reply; the second part becomes the file. */
	@Test
	public void multipartAttachmentBecomesFile() throws Exception {
		f = StandInFixture.start();
		f.sql("INSERT INTO soap_apk VALUES ('talverix.demo', 3, X'504B03040A000000')");
		File apk = new SoapServerClient(f.app).downloadApk("talverix.demo", 2);
		assertNotNull(apk);
		assertArrayEquals(new byte[] { 0x50, 0x4B, 0x03, 0x04, 0x0A, 0, 0, 0 }, Files.readAllBytes(apk.toPath()));
	}

	/**
	 * A table download that gets no reply stream, or no reply at all (server down), gives the
	 * client its timeout back and ends the session (the Wi-Fi lock is released).
	 */
	@Test
	public void failedTableDownloadRestoresTimeoutAndEndsSession() throws Exception {
		f = StandInFixture.start();
		SoapServerClient noStream = new SoapServerClient(f.app) {
			@Override
			protected InputStream invokeNonCacheableGet(SoapRequest request) {
				return null;
			}
		};
		SoapServerClient down = new SoapServerClient(f.app);
		f.stop();
		java.lang.reflect.Field lock = talverix.android.mainApplication.class.getDeclaredField("backupWifiLock");
		lock.setAccessible(true);
		for (SoapServerClient client : new SoapServerClient[] { noStream, down }) {
			int timeout = client.getTimeout();
			assertThrows(Exception.class, () -> client.downloadTable("demo", "customer", "D", false, null, null, "id", null, new HashMap()));
			assertEquals(timeout, client.getTimeout());
			assertTrue("the Wi-Fi lock is released", lock.get(f.app) == null);
		}
	}

	/** A reply with a SOAP Header (no mustUnderstand) is read past the header. */
	@Test
	public void soapHeaderIsSkipped() throws Exception {
		String xml = "<?xml version='1.0' encoding='UTF-8'?>\n"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>\n"
				+ "<SOAP-ENV:Header><ns1:session xmlns:ns1='urn:SOAPAPPServer'>42</ns1:session></SOAP-ENV:Header>\n"
				+ "<SOAP-ENV:Body><ns1:getMobileSQLCommandResponse xmlns:ns1='urn:SOAPAPPServer'>\n"
				+ "<return xsi:type='xsd:string'>SELECT 1</return>\n"
				+ "</ns1:getMobileSQLCommandResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>\n";
		assertEquals("SELECT 1", new SoapResponseParser(new ByteArrayInputStream(xml.getBytes("UTF-8")), "string").getValue());
	}

	/** A map's xsd:date and xsd:time values keep their day and time of day, in GMT as dateTime does. */
	@Test
	public void dateAndTimeValuesAreReadWithTheirOwnPatterns() throws Exception {
		String xml = "<?xml version='1.0' encoding='UTF-8'?>\n"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>\n"
				+ "<SOAP-ENV:Body><ns1:getObjectResponse xmlns:ns1='urn:SOAPOBJServer'>\n"
				+ "<return xmlns:ns2='http://xml.apache.org/xml-soap' xsi:type='ns2:HashMap'>"
				+ "<item><key xsi:type='xsd:string'>day</key><value xsi:type='xsd:date'>2026-01-12</value></item>"
				+ "<item><key xsi:type='xsd:string'>at</key><value xsi:type='xsd:time'>10:30:15</value></item></return>\n"
				+ "</ns1:getObjectResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>\n";
		HashMap map = (HashMap) new SoapResponseParser(new ByteArrayInputStream(xml.getBytes("UTF-8")), "HashMap").getValue();
		assertEquals(java.time.Instant.parse("2026-01-12T00:00:00Z").toEpochMilli(), ((java.util.Date) map.get("day")).getTime());
		assertEquals(java.time.Instant.parse("1970-01-01T10:30:15Z").toEpochMilli(), ((java.util.Date) map.get("at")).getTime());
	}

	/** Authentication-Info as servers write it, nc and qop unquoted at the end, verifies the digest login. */
	@Test
	public void digestAuthenticationInfoWithUnquotedValuesIsVerified() {
		DigestAuthHandler handler = new DigestAuthHandler("Digest realm=\"talverix\", qop=\"auth\", nonce=\"abc\"");
		String authorization = handler.buildAuthorization("/soap/servlet/rpcrouter", "demo", "demo");
		String cnonce = (String) AuthHandlers.parseParams(authorization).get("cnonce");
		assertTrue(handler.verify("rspauth=\"0f\", cnonce=\"" + cnonce + "\", nc=00000001, qop=auth"));
	}
}
