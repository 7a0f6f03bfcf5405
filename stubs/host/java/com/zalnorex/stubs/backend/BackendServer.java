// Stand-in for the app's back end (SOAP web service, discounts feed, tracking service): one HTTP server answering from the data files in /backend/.
package com.zalnorex.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves the web service at /nl/jsp/soaprouter.jsp (identification, getRestaurants,
 * forgottenPassword), the discounts feed at /index.php?c=fidpromo&a=mobile and the tracking service
 * at /app/visite.php. Dates in the data written "J+n" or "J-n HH:mm" are counted from today when a
 * reply is built.
 */
public class BackendServer {
	public static final int PORT = 18765;

	private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"urn:flo:carte\">"
			+ "<SOAP-ENV:Body>%s</SOAP-ENV:Body></SOAP-ENV:Envelope>\n";
	private static final Pattern RELATIVE_DATE = Pattern.compile("J([+-]\\d+)(?: (\\d\\d:\\d\\d))?");

	private final HttpServer server;
	private final Document accounts = load("accounts.xml");
	private final Document restaurants = load("restaurants.xml");
	private final Document promos = load("promos.xml");
	private final List<Map<String, String>> pageViews = new ArrayList<>();
	private int sessions;

	private BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/nl/jsp/soaprouter.jsp", this::soap);
		server.createContext("/index.php", this::discounts);
		server.createContext("/app/visite.php", this::tracking);
		server.start();
	}

	/** Binds 127.0.0.1:port (0 picks a free port) and returns the running server. */
	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("Back end stand-in on http://127.0.0.1:" + s.port());
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Every page view posted so far, oldest first: all the form fields as sent (page, datas, ts, iphoneid, mid). */
	public synchronized List<Map<String, String>> pageViews() {
		List<Map<String, String>> copy = new ArrayList<>();
		for (Map<String, String> view : pageViews) {
			copy.add(new LinkedHashMap<>(view));
		}
		return copy;
	}

	/** How many session ids the tracking service has handed out. */
	public synchronized int sessionCount() {
		return sessions;
	}

	private void soap(HttpExchange ex) throws IOException {
		Element request;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			request = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
		} catch (Exception e) {
			reply(ex, 500, "text/xml", String.format(ENVELOPE, fault("Requête illisible")));
			return;
		}
		String action = ex.getRequestHeaders().getFirst("SOAPAction");
		action = action == null ? "" : action.replace("\"", "");
		action = action.substring(action.indexOf('#') + 1);
		if (action.isEmpty()) {
			Element body = first(request, "Body");
			Node n = body == null ? null : body.getFirstChild();
			while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
				n = n.getNextSibling();
			}
			action = n == null ? "" : n.getLocalName();
		}
		String answer;
		switch (action) {
			case "identification":
				answer = "<ns1:identificationResponse><ns1:Account>" + identification(first(request, "account"))
						+ "</ns1:Account></ns1:identificationResponse>";
				break;
			case "getRestaurants":
				answer = "<ns1:getRestaurantsResponse><ns1:Restaurants>" + children(restaurants.getDocumentElement())
						+ "</ns1:Restaurants></ns1:getRestaurantsResponse>";
				break;
			// No e-mail is sent here. For an address found in accounts.xml, the reply only says
			// that one was sent.
			case "forgottenPassword":
				Element email = first(request, "email");
				boolean known = email != null && findAccount(email.getTextContent(), null) != null;
				answer = "<ns1:forgottenPasswordResponse>" + (known
						? "<password code=\"0\" message=\"Un e-mail contenant votre mot de passe vous a été envoyé.\"/>"
						: "<password code=\"-1\" message=\"Adresse e-mail inconnue\"/>") + "</ns1:forgottenPasswordResponse>";
				break;
			default:
				reply(ex, 500, "text/xml", String.format(ENVELOPE, fault("Action inconnue : " + action)));
				return;
		}
		reply(ex, 200, "text/xml", String.format(ENVELOPE, answer));
	}

	private String identification(Element account) {
		Element found = account == null ? null
				: findAccount(account.getAttribute("email"), account.getAttribute("password"));
		if (found == null) {
			return "<account code=\"-1\" message=\"Identifiant ou mot de passe incorrect\"/>";
		}
		StringBuilder sb = new StringBuilder("<account code=\"0\"");
		attributes(sb, found);
		return sb.append('>').append(children(found)).append("</account>").toString();
	}

	/** The account with this e-mail (case ignored) and, unless password is null, this password. */
	private Element findAccount(String email, String password) {
		NodeList list = accounts.getElementsByTagName("account");
		for (int i = 0; i < list.getLength(); i++) {
			Element a = (Element) list.item(i);
			if (a.getAttribute("email").equalsIgnoreCase(email.trim())
					&& (password == null || a.getAttribute("password").equals(password))) {
				return a;
			}
		}
		return null;
	}

	private void discounts(HttpExchange ex) throws IOException {
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		if (!ex.getRequestURI().getPath().equals("/index.php") || !"fidpromo".equals(q.get("c"))
				|| !"mobile".equals(q.get("a"))) {
			reply(ex, 404, "text/plain", "Page introuvable");
			return;
		}
		reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<promos>\n"
				+ children(promos.getDocumentElement()) + "</promos>\n");
	}

	private void tracking(HttpExchange ex) throws IOException {
		Map<String, String> fields = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String answer;
		synchronized (this) {
			if (fields.containsKey("page")) {
				pageViews.add(fields);
				answer = "OK";
			} else if (fields.containsKey("ts") && fields.containsKey("iphoneid")) {
				sessions++;
				answer = UUID.randomUUID().toString().replace("-", "");
			} else {
				answer = null;
			}
		}
		if (answer == null) {
			reply(ex, 400, "text/plain", "Paramètres manquants");
		} else {
			reply(ex, 200, "text/plain", answer);
		}
	}

	private static String fault(String message) {
		return "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>" + escape(message)
				+ "</faultstring></SOAP-ENV:Fault>";
	}

	/** The element's children as XML, each element on its own line, passwords left out. */
	private static String children(Element parent) {
		StringBuilder sb = new StringBuilder();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element) n;
				sb.append('<').append(e.getTagName());
				attributes(sb, e);
				boolean leaf = e.getElementsByTagName("*").getLength() == 0;
				if (leaf && e.getTextContent().isBlank()) {
					sb.append("/>\n");
				} else if (leaf) {
					sb.append('>').append(escape(e.getTextContent())).append("</").append(e.getTagName()).append(">\n");
				} else {
					sb.append(">\n").append(children(e)).append("</").append(e.getTagName()).append(">\n");
				}
			}
		}
		return sb.toString();
	}

	private static void attributes(StringBuilder sb, Element e) {
		NamedNodeMap atts = e.getAttributes();
		for (int i = 0; i < atts.getLength(); i++) {
			Node a = atts.item(i);
			if (!a.getNodeName().equals("password")) {
				sb.append(' ').append(a.getNodeName()).append("=\"").append(escape(date(a.getNodeValue()))).append('"');
			}
		}
	}

	/** "J+12" gives the date 12 days from today (yyyy-MM-dd), "J-3 12:30" that date and time as yyyy-MM-dd HH:mm:ss.SSSZ. */
	private static String date(String value) {
		Matcher m = RELATIVE_DATE.matcher(value);
		if (!m.matches()) {
			return value;
		}
		String day = LocalDate.now().plusDays(Long.parseLong(m.group(1))).toString();
		return m.group(2) == null ? day : day + " " + m.group(2) + ":00.000Z";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Element first(Element root, String localName) {
		return (Element) root.getElementsByTagNameNS("*", localName).item(0);
	}

	private static Map<String, String> form(String s) {
		Map<String, String> map = new LinkedHashMap<>();
		if (s != null && !s.isEmpty()) {
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static Document load(String name) {
		try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name)) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read /backend/" + name, e);
		}
	}

	private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
