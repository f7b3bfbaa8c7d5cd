/*
 * Turns a SOAP response stream into either a result value or a recorded fault. The invoker
 * constructor first checks the HTTP status and records a fault without parsing when there is no
 * stream, or a non-200 answer that is not text/xml. Otherwise the SAX handlers count Envelope and
 * Body depth and skip Header. They switch to fault mode if Body's first child is Fault. For a
 * return element they either deserialize simple text at its end or hand later events to a delegate
 * deserializer. Callers then use hasFault, getFault or getResultOrThrow.
 */
package talverix.android.soap.parsers;

import talverix.android.font.StringUtils;
import talverix.android.soap.SoapInvoker;
import talverix.android.soap.SoapResponse;
import talverix.android.soap.parsers.deserializers.AbstractDeserializer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SoapResponseParser extends AbstractDeserializer {
	private Object					result;

	/**
	 * Set on the return start tag; until then end tags in the body store no result.
	 */
	private boolean					returnSeen;

	private boolean					inHeader;
	/**
	 * 1 inside Envelope, 2 inside Body; body children are rejected unless it is 2.
	 */
	private int						depth2;

	private boolean					inFault;

	/**
	 * Must equal the return element's type name exactly, e.g. "int".
	 */
	private String					expectedReturnType;

	private String					faultCode;
	private String					faultString;
	private String					faultStack;
	/**
	 * Ensures only the first element inside Body can switch on fault mode.
	 */
	private boolean					bodyStarted;

	public SoapResponseParser(SoapInvoker soapInvoker, InputStream is) {
		this(soapInvoker, is, "void");
	}
	public SoapResponseParser(SoapInvoker soapInvoker, InputStream is,
			String returnType) {
		super (0);
		try {
			expectedReturnType = returnType;

			SoapResponse response = soapInvoker.getApplication().getOverride();
			// A non-200 status with a text/xml body is still parsed, as SOAP faults arrive that
			// way and the Fault element then supplies code and text.
			if (is == null
					|| (response.getStatusCode() != HttpURLConnection.HTTP_OK && !response
							.matchesPrefix("text/xml"))) {
				// The HTTP status becomes the fault code, and the stack of the response's error,
				// if any, the fault stack.
				faultCode = String.valueOf(response.getStatusCode());
				if (is == null || response.getStatusCode() != HttpURLConnection.HTTP_OK) {
					faultString = response.getDescription();
				} else {
					faultString = "Unexpected response type: "
							+ response.getRequestName();
				}
				faultStack = (response.getError() != null) ? StringUtils
						.stackTraceToString(response.getError())
						: "<no exception>";
			} else {

				// create SAXParser
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				SAXParser parser = factory.newSAXParser();

				try {
					parser.parse(is, this);
				} finally {
					// Closed whether or not parsing succeeds.
					is.close();
				}
			}
		} catch (Throwable e) {
			// Rethrows any failure, checked ones included, without wrapping, though the
			// constructor declares none.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Parses a response stream without an invoker.
	 * @throws IOException   on IO error
	 * @throws ParserConfigurationException on parsing config error
	 * @throws SAXException   on SAX error
	 */
	public SoapResponseParser(InputStream aIs, String returnType) throws IOException, ParserConfigurationException, SAXException {
		super(0); // this is the root of a response stack
		expectedReturnType = returnType;

		// create SAXParser
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser parser = factory.newSAXParser();

		try {
			parser.parse(aIs, this);
		} finally {
			aIs.close();
		}
	}

	@Override
	public Object getValue() {
		// With a delegate the value comes from it, so complex returns read the delegate rather
		// than result.
		return (delegate != null) ? delegate.getValue() : result;
	}

	public boolean hasFault() {
		return (faultCode != null);
	}

	public SoapFaultException getFault() {
		return (faultCode != null) ? new SoapFaultException(faultCode, faultString, faultStack) : null;
	}

	/**
	 * Return the parsed result object or throw the parsed fault.
	 */
	public Object getResultOrThrow() {
		try {
			if (hasFault()) {
				// The fault leaves through sneakyThrow as a checked exception the method does not
				// declare.
				throw new SoapFaultException(faultCode, faultString, faultStack);
			} else {
				return getValue();
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		String tagName = localName;
		if (tagName == null || tagName.length() == 0) {
			tagName = name; // if namespace awareness is switched off
		}

		if (inFault) {
			onFaultStart(tagName);
		} else if (tagName.equalsIgnoreCase("envelope") || tagName.equalsIgnoreCase("body")) {
			// Envelope and Body, matched case-insensitively, must use the SOAP 1.1 envelope
			// namespace; each one raises depth2.
			if (uri.equals("http://schemas.xmlsoap.org/soap/envelope/")) {
				depth2++;
			} else {
				throw new RuntimeException("Invalid URI From Server: " + uri + ", expected: http://schemas.xmlsoap.org/soap/envelope/");
			}
		} else if (depth2 == 1 && uri.equals("http://schemas.xmlsoap.org/soap/envelope/") && tagName.toLowerCase().equals("header")) {
			// Ignore "header" node so long nothing declared with mustUnderstand
			inHeader = true;
		} else {
			// Header children are skipped unless mustUnderstand is "1", which aborts the parse.
			if (inHeader) {
				// Reject elements that must be understood
				String mustUnderStand = attributes.getValue("http://schemas.xmlsoap.org/soap/envelope/", "mustUnderstand");
				if (mustUnderStand != null && mustUnderStand.equals("1")) {
					throw new RuntimeException("Unsupported header element with mustUnderstand");
				}
				return;
			}
			if (depth2 != 2) {
				throw new RuntimeException("Missing SOAP Body or Envelope");
			}

			// Only the first element of Body is checked; once fault mode is on, every later start
			// and end goes to the fault handlers.
			if (!bodyStarted) {
				bodyStarted = true;
				if (tagName.equalsIgnoreCase("fault")) {
					inFault = true;
				}
			}

			if (delegate != null) {
				delegate.startElement(uri, localName, name, attributes);
			} else {
				// body child found
				if (tagName.equals("return")) {
					returnSeen = true;

					String returnType = getTypeName();
					if (returnType==null) {
						throw new SAXException("No return type");
					}
					if (!returnType.equals(expectedReturnType)) {
						throw new SAXException("Return type expected was '"
							+expectedReturnType+"' while found '"+returnType+"'");
					}

					// These twelve built-in types are read from the return text at its end tag;
					// any other name needs a deserializer one level deeper, which then receives
					// all later body events.
					if (   !returnType.equals("string")
						&& !returnType.equals("boolean")
						&& !returnType.equals("short")
						&& !returnType.equals("int")
						&& !returnType.equals("long")
						&& !returnType.equals("float")
						&& !returnType.equals("double")
						&& !returnType.equals("decimal")
						&& !returnType.equals("date")
						&& !returnType.equals("time")
						&& !returnType.equals("dateTime")
						&& !returnType.equals("base64Binary")) {

						delegate = AbstractDeserializer.createDeserializer(returnType, level + 1);
						if (delegate == null) {
							throw new SAXException("No deserializer found for type '"+returnType+"'");
						}
					}
				}

				// Clears text at each body start without a delegate, so the end tag deserializes
				// only the text after the last start.
				resetText();
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);

		String tagName = localName;
		if (tagName == null || tagName.length() == 0) {
			tagName = name; // if namespace awareness is switched off
		}

		if (inFault) {
			// In fault mode the closing Body and Envelope also go to onFaultEnd, so depth2 is no
			// longer tracked.
			onFaultEnd(tagName);
		} else if (tagName.toLowerCase().equals("envelope") || tagName.toLowerCase().equals("body")) {
			if (uri.equals("http://schemas.xmlsoap.org/soap/envelope/")) {
				depth2--;
			} else {
				throw new RuntimeException("Invalid URI From Server: " + uri + ", expected: http://schemas.xmlsoap.org/soap/envelope/");
			}
		} else if (inHeader) {
			if (depth2 == 1 && uri.equals("http://schemas.xmlsoap.org/soap/envelope/") && tagName.equalsIgnoreCase("header")) {
				inHeader = false;
			}
		} else if (delegate != null) {
			delegate.endElement(uri, localName, name);
		} else if (returnSeen){
			// Runs at the end of return and again at any later non-envelope end tag outside a
			// delegate, each time from the current trimmed text.
			result = deserializeValue(expectedReturnType, text.toString().trim());
		}
	}

	private void onFaultStart(String localName) {
		// start tags inside a fault need no handling
	}
	private void onFaultEnd(String localName) {
		if (localName.equalsIgnoreCase("Envelope")
				|| localName.equalsIgnoreCase("Body")
				|| localName.equalsIgnoreCase("Fault")
				|| localName.equalsIgnoreCase("detail")) {
			// ignore
		} else if (localName.equalsIgnoreCase("faultcode")) {
			faultCode = text.toString();
		} else if (localName.equalsIgnoreCase("faultstring")) {
			faultString = text.toString();
		} else if (localName.equalsIgnoreCase("faultactor")) {
			// ignore
		} else if (localName.equalsIgnoreCase("stacktrace")) {
			// Stack text passes through XmlEscaper before being stored.
			faultStack = XmlEscaper.escape(text.toString());
		} else {
			logDebug("unable to parser endFault tag " + localName);
		}
		// Each fault field gets only the text read since the previous fault end tag.
		resetText();
	}

	/**
	 * The unchecked cast to T lets a checked Throwable leave without a throws clause; the
	 * RuntimeException return type lets callers write throw sneakyThrow(e).
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
