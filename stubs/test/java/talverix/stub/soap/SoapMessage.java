/*
 * Stand-in for the app's SOAP backend, which cannot be had here: reads one SOAP 1.1 RPC request.
 */
package talverix.stub.soap;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The operation element (first child of Body) and its parameters, read by position. The reader is
 * lenient: the client leaves some string values unescaped, so an element typed xsd:string is taken
 * verbatim up to its end tag.
 */
final class SoapMessage {

	static final class Node {
		final String qname;
		final String name;
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		final List<Node> children = new ArrayList<Node>();
		final StringBuilder text = new StringBuilder();
		final List<String> comments = new ArrayList<String>();

		Node(String qname) {
			this.qname = qname;
			this.name = local(qname);
		}

		String attr(String localName) {
			for (Map.Entry<String, String> e : attrs.entrySet()) {
				if (local(e.getKey()).equals(localName)) {
					return e.getValue();
				}
			}
			return null;
		}

		Node child(String localName) {
			for (Node c : children) {
				if (c.name.equals(localName)) {
					return c;
				}
			}
			return null;
		}
	}

	final String operation;
	final String urn;
	final Node op;

	private SoapMessage(Node op) {
		this.op = op;
		this.operation = op.name;
		String ns = null;
		for (Map.Entry<String, String> e : op.attrs.entrySet()) {
			if (e.getKey().startsWith("xmlns") && e.getValue().startsWith("urn:")) {
				ns = e.getValue();
			}
		}
		this.urn = ns;
	}

	static SoapMessage parse(String xml) {
		Node root = new Node("#document");
		List<Node> stack = new ArrayList<Node>();
		stack.add(root);
		int i = 0, n = xml.length();
		while (i < n) {
			char ch = xml.charAt(i);
			Node top = stack.get(stack.size() - 1);
			if (ch != '<' || i + 1 >= n) {
				int next = xml.indexOf('<', i + 1);
				if (next < 0) {
					next = n;
				}
				top.text.append(unescape(xml.substring(i, next)));
				i = next;
				continue;
			}
			char c1 = xml.charAt(i + 1);
			if (xml.startsWith("<?", i)) {
				i = end(xml, "?>", i) ;
			} else if (xml.startsWith("<!--", i)) {
				int e = xml.indexOf("-->", i);
				e = e < 0 ? n : e;
				top.comments.add(xml.substring(i + 4, e).trim());
				i = Math.min(n, e + 3);
			} else if (xml.startsWith("<![CDATA[", i)) {
				int e = xml.indexOf("]]>", i);
				e = e < 0 ? n : e;
				top.text.append(xml, i + 9, e);
				i = Math.min(n, e + 3);
			} else if (c1 == '/') {
				int e = xml.indexOf('>', i);
				e = e < 0 ? n : e;
				String qname = xml.substring(i + 2, e).trim();
				for (int k = stack.size() - 1; k > 0; k--) {
					if (stack.get(k).qname.equals(qname)) {
						while (stack.size() > k) {
							stack.remove(stack.size() - 1);
						}
						break;
					}
				}
				i = e + 1;
			} else if (Character.isLetter(c1) || c1 == '_') {
				int j = i + 1;
				while (j < n && !Character.isWhitespace(xml.charAt(j)) && xml.charAt(j) != '>' && xml.charAt(j) != '/') {
					j++;
				}
				Node node = new Node(xml.substring(i + 1, j));
				// attributes
				boolean selfClosing = false;
				while (j < n) {
					char a = xml.charAt(j);
					if (a == '>') {
						j++;
						break;
					} else if (a == '/' && j + 1 < n && xml.charAt(j + 1) == '>') {
						selfClosing = true;
						j += 2;
						break;
					} else if (Character.isWhitespace(a) || a == '/') {
						j++;
					} else {
						int eq = xml.indexOf('=', j);
						String aname = xml.substring(j, eq).trim();
						int q = eq + 1;
						while (Character.isWhitespace(xml.charAt(q))) {
							q++;
						}
						char quote = xml.charAt(q);
						int qe = xml.indexOf(quote, q + 1);
						node.attrs.put(aname, unescape(xml.substring(q + 1, qe)));
						j = qe + 1;
					}
				}
				top.children.add(node);
				i = j;
				if (!selfClosing) {
					String type = node.attr("type");
					if (type != null && local(type).equals("string")) {
						// verbatim up to the end tag: the value may hold unescaped markup
						String endTag = "</" + node.qname + ">";
						int e = xml.indexOf(endTag, i);
						e = e < 0 ? n : e;
						node.text.append(unescape(xml.substring(i, e)));
						i = Math.min(n, e + endTag.length());
					} else {
						stack.add(node);
					}
				}
			} else {
				top.text.append(ch);
				i++;
			}
		}
		Node body = find(root, "Body");
		if (body == null || body.children.isEmpty()) {
			throw new IllegalArgumentException("No SOAP Body with an operation element");
		}
		return new SoapMessage(body.children.get(0));
	}

	private static int end(String xml, String marker, int from) {
		int e = xml.indexOf(marker, from);
		return e < 0 ? xml.length() : e + marker.length();
	}

	private static Node find(Node node, String name) {
		if (node.name.equals(name)) {
			return node;
		}
		for (Node c : node.children) {
			Node f = find(c, name);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	static String local(String qname) {
		int i = qname.indexOf(':');
		return i < 0 ? qname : qname.substring(i + 1);
	}

	static String unescape(String s) {
		if (s.indexOf('&') < 0) {
			return s;
		}
		StringBuilder b = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char ch = s.charAt(i);
			int semi = ch == '&' ? s.indexOf(';', i) : -1;
			if (semi > i && semi - i <= 10) {
				String ent = s.substring(i + 1, semi);
				String rep = null;
				if (ent.equals("lt")) {
					rep = "<";
				} else if (ent.equals("gt")) {
					rep = ">";
				} else if (ent.equals("amp")) {
					rep = "&";
				} else if (ent.equals("quot")) {
					rep = "\"";
				} else if (ent.equals("apos")) {
					rep = "'";
				} else if (ent.startsWith("#x")) {
					rep = String.valueOf((char) Integer.parseInt(ent.substring(2), 16));
				} else if (ent.startsWith("#")) {
					rep = String.valueOf((char) Integer.parseInt(ent.substring(1)));
				}
				if (rep != null) {
					b.append(rep);
					i = semi + 1;
					continue;
				}
			}
			b.append(ch);
			i++;
		}
		return b.toString();
	}

	// ------------------------------------------------------------------ parameters by position

	int count() {
		return op.children.size();
	}

	Node node(int position) {
		return position < op.children.size() ? op.children.get(position) : null;
	}

	Object value(int position) {
		Node n = node(position);
		return n == null ? null : decode(n);
	}

	String string(int position) {
		Object v = value(position);
		return v == null ? null : v instanceof Date ? formatDate((Date) v) : String.valueOf(v);
	}

	int integer(int position, int otherwise) {
		Object v = value(position);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		return v == null || String.valueOf(v).trim().length() == 0 ? otherwise : Integer.parseInt(String.valueOf(v).trim());
	}

	boolean bool(int position) {
		Object v = value(position);
		return v instanceof Boolean ? (Boolean) v : v != null && Boolean.parseBoolean(String.valueOf(v).trim());
	}

	Date date(int position) {
		Object v = value(position);
		return v instanceof Date ? (Date) v : null;
	}

	@SuppressWarnings("unchecked")
	List<Object> list(int position) {
		Object v = value(position);
		return v instanceof List ? (List<Object>) v : new ArrayList<Object>();
	}

	@SuppressWarnings("unchecked")
	Map<Object, Object> map(int position) {
		Object v = value(position);
		return v instanceof Map ? (Map<Object, Object>) v : new LinkedHashMap<Object, Object>();
	}

	/** Decodes one element by its xsi:type (arrays, vectors and maps recursively). */
	static Object decode(Node n) {
		String isNull = n.attr("null");
		if ("true".equals(isNull) || "1".equals(isNull)) {
			return null;
		}
		String type = n.attr("type");
		String t = type == null ? null : local(type);
		String text = n.text.toString();
		if (t == null || t.equals("anyType")) {
			if (n.children.isEmpty()) {
				return text;
			}
			t = n.children.get(0).child("key") != null ? "Map" : "Array";
		}
		if (t.equals("Array") || t.equals("ArrayList") || t.equals("Vector") || t.equals("List")) {
			List<Object> list = new ArrayList<Object>();
			for (Node c : n.children) {
				list.add(decode(c));
			}
			return list;
		}
		if (t.equals("Map") || t.equals("HashMap") || t.equals("Hashtable")) {
			Map<Object, Object> map = new LinkedHashMap<Object, Object>();
			for (Node item : n.children) {
				Node k = item.child("key"), v = item.child("value");
				map.put(k == null ? null : decode(k), v == null ? null : decode(v));
			}
			return map;
		}
		String s = text.trim();
		if (t.equals("string")) {
			return text;
		}
		if (s.length() == 0) {
			return null;
		}
		if (t.equals("int") || t.equals("short") || t.equals("byte")) {
			return Integer.valueOf(s);
		} else if (t.equals("long")) {
			return Long.valueOf(s);
		} else if (t.equals("double") || t.equals("float")) {
			return Double.valueOf(s);
		} else if (t.equals("decimal")) {
			return new BigDecimal(s);
		} else if (t.equals("boolean")) {
			return Boolean.valueOf(s.equals("1") || s.equalsIgnoreCase("true"));
		} else if (t.equals("dateTime") || t.equals("date") || t.equals("time")) {
			return parseDate(s);
		} else if (t.equals("base64Binary")) {
			return Base64.getMimeDecoder().decode(s);
		}
		return text;
	}

	static Date parseDate(String s) {
		String[] patterns = { "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd" };
		for (String p : patterns) {
			SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			f.setLenient(false);
			try {
				return f.parse(s);
			} catch (ParseException e) {
				// next pattern
			}
		}
		throw new IllegalArgumentException("Unparsable dateTime '" + s + "'");
	}

	static String formatDate(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(d);
	}
}
