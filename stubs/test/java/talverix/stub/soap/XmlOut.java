/*
 * Stand-in for the app's SOAP backend, which cannot be had here: a small XML writer and the SOAP
 * envelopes the client's parsers accept.
 */
package talverix.stub.soap;

import java.math.BigDecimal;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class XmlOut {

	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private final StringBuilder b = new StringBuilder(1024);

	static String esc(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder r = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '<': r.append("&lt;"); break;
			case '>': r.append("&gt;"); break;
			case '&': r.append("&amp;"); break;
			case '"': r.append("&quot;"); break;
			case '\'': r.append("&apos;"); break;
			case '\r': r.append("&#xd;"); break;
			default:
				if (ch < 0x20 && ch != '\n' && ch != '\t') {
					r.append(' ');
				} else {
					r.append(ch);
				}
			}
		}
		return r.toString();
	}

	/** Opens an element; attrs are name/value pairs, a null value leaves the attribute out. */
	XmlOut open(String name, Object... attrs) {
		tag(name, attrs);
		b.append('>');
		return this;
	}

	XmlOut empty(String name, Object... attrs) {
		tag(name, attrs);
		b.append("/>");
		return this;
	}

	XmlOut elem(String name, Object text, Object... attrs) {
		tag(name, attrs);
		b.append('>').append(esc(text == null ? "" : String.valueOf(text))).append("</").append(name).append('>');
		return this;
	}

	XmlOut text(String text) {
		b.append(esc(text));
		return this;
	}

	XmlOut raw(String xml) {
		b.append(xml);
		return this;
	}

	XmlOut close(String name) {
		b.append("</").append(name).append('>');
		return this;
	}

	private void tag(String name, Object[] attrs) {
		b.append('<').append(name);
		for (int i = 0; i + 1 < attrs.length; i += 2) {
			if (attrs[i + 1] != null) {
				b.append(' ').append(attrs[i]).append("=\"").append(esc(String.valueOf(attrs[i + 1]))).append('"');
			}
		}
	}

	@Override
	public String toString() {
		return b.toString();
	}

	// ------------------------------------------------------------------ envelopes

	static String envelope(String urn, String operation, String inner) {
		return "<?xml version='1.0' encoding='UTF-8'?>\n"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
				+ "<SOAP-ENV:Body>\n"
				+ "<ns1:" + operation + "Response xmlns:ns1=\"" + urn + "\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n"
				+ inner
				+ "</ns1:" + operation + "Response>\n"
				+ "</SOAP-ENV:Body>\n"
				+ "</SOAP-ENV:Envelope>\n";
	}

	static String fault(String code, String message) {
		return "<?xml version='1.0' encoding='UTF-8'?>\n"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV + "\">\n"
				+ "<SOAP-ENV:Body>\n"
				+ "<SOAP-ENV:Fault><faultcode>" + esc(code) + "</faultcode><faultstring>" + esc(message) + "</faultstring></SOAP-ENV:Fault>\n"
				+ "</SOAP-ENV:Body>\n"
				+ "</SOAP-ENV:Envelope>\n";
	}

	/** A typed &lt;return&gt; (the RET shape); null writes no return at all (void). */
	static String ret(Object value) {
		return ret(value, "HashMap");
	}

	/** mapType is the name the client expects for a map return: HashMap or Map. */
	static String ret(Object value, String mapType) {
		if (value == null) {
			return "";
		}
		XmlOut x = new XmlOut();
		x.mapType = mapType;
		x.value("return", value);
		return x.toString() + "\n";
	}

	private String mapType = "HashMap";

	/** Writes one value with its xsi:type: maps as HashMap, lists as Array, simple types as xsd. */
	@SuppressWarnings("unchecked")
	XmlOut value(String name, Object v) {
		if (v instanceof Map) {
			open(name, "xmlns:ns2", "http://xml.apache.org/xml-soap", "xsi:type", "ns2:" + mapType);
			for (Map.Entry<Object, Object> e : ((Map<Object, Object>) v).entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				open("item");
				value("key", e.getKey());
				value("value", e.getValue());
				close("item");
			}
			return close(name);
		}
		if (v instanceof List) {
			List<Object> list = (List<Object>) v;
			String itemType = list.isEmpty() ? "anyType" : "xsd:" + simpleType(list.get(0)).substring(4);
			open(name, "xmlns:ns3", "http://schemas.xmlsoap.org/soap/encoding/", "xsi:type", "ns3:Array", "ns3:arrayType", itemType.replace("anyType", "xsd:anyType") + "[" + list.size() + "]");
			for (Object o : list) {
				value("item", o);
			}
			return close(name);
		}
		if (v instanceof byte[]) {
			return elem(name, Base64.getEncoder().encodeToString((byte[]) v), "xsi:type", "xsd:base64Binary");
		}
		if (v instanceof Date) {
			return elem(name, SoapMessage.formatDate((Date) v), "xsi:type", "xsd:dateTime");
		}
		return elem(name, v, "xsi:type", simpleType(v));
	}

	private static String simpleType(Object v) {
		if (v instanceof Integer) {
			return "xsd:int";
		} else if (v instanceof Long) {
			return "xsd:long";
		} else if (v instanceof Short) {
			return "xsd:short";
		} else if (v instanceof Double || v instanceof Float) {
			return "xsd:double";
		} else if (v instanceof BigDecimal) {
			return "xsd:decimal";
		} else if (v instanceof Boolean) {
			return "xsd:boolean";
		} else if (v instanceof byte[]) {
			return "xsd:base64Binary";
		} else if (v instanceof Date) {
			return "xsd:dateTime";
		}
		return "xsd:string";
	}
}
