// Stand-in for the app's backend and for the outside services it calls, used for tests and local
// runs. Everything is computed from the content (content.xml and later apply() calls) and from the
// request; nothing is canned. JDK 17 only.
//
// Run: java stubs/server/stub/StubServer.java [port=18080] [content.xml]
//      (default content: stubs/server/content.xml, found from this file or the working dir)
// Tests (source root stubs/server, class stub.StubServer; a package so that tests in packages can
// use it): StubServer.start(0, path) ... apply(xml) ... stop().
//
// App endpoints (POST, XML body built by com.XML.XML, answer root <Valdador>); server_url is
// "http://127.0.0.1:18080" and the app joins server_url + *_api_url by plain concatenation, so
// each *_api_url starts with '/':
//   get_gig_api_url            /api/get_gig
//   get_flyer_api_url          /api/get_flyer
//   get_gallery_api_url        /api/get_gallery
//   get_blog_api_url           /api/get_blog
//   get_blog_comments_api_url  /api/get_blog_comments
//   get_podcast_api_url        /api/get_podcast
//   get_items_api_url          /api/get_items
//   reserve_items_api_url      /api/reserve_items
//   save_purchase_api_url      /api/save_purchase
//   get_purchase_api_url       /api/get_purchase
//   update_user_location       /api/update_user_location
//   twitter_api_url            /api/twitter_timeline
//   (an /api/ request may also come as a form post, name=value pairs standing for the XML
//   request's elements: Server.connect(ArrayList<NameValuePair>))
//   GET /files/<name>          files from files/ beside the content file
//   GET /watch?v=<id>          a tiny page per video (the default player url of a video)
// Outside services, reached as plain HTTP through http.proxyHost (routed by host, then path):
//   gdata.youtube.com   GET /feeds/api/users/<user>/uploads   Atom feed of the Video records
//   maps.googleapis.com GET /maps/api/geocode/xml?latlng=A,B  nearest Place record
//   203.0.113.10:8080   GET /mypush/mypush.jsp?LASTID         push messages after LASTID
//   api-3t.paypal.com   POST /nvp                             DoDirectPayment stand-in
//
// Content (stubs/server/content.xml, files/ beside it): any root element holding records, each
// shaped like its answer record:
//   <Gig> <Flyer> <Gallery> <Blog> (key BlogId) <Comment> <Podcast> (key PodcastId)
//   <Item type="CD|Clothes|Merchandise"> <Tweet><Id/><pubDate/><description/></Tweet>
//   <Video><Id/><Title/><Description/><Published/><Author/><Keywords/><ThumbnailBig/>
//          <ThumbnailSmall/><PlayerUrl/></Video>
//   <Place><Id/><Lat/><Lng/><address_component><long_name/><short_name/><type/>*
//          </address_component>*</Place>
// Every record has a key (Id unless noted). A record with deleted="1" is removed and kept as a
// deletion for the sync endpoints (deleting an unknown record does nothing). A changed record
// replaces the old one whole. Text values starting with "/files/" or "/watch" are written
// out with this server's base URL (http://127.0.0.1:<port>) in front.
// Push messages are made for Gig and Comment changes applied after start-up (the start-up
// content is the baseline and makes none); in the JSON, "id" is the message number, the number
// the app sends back as LASTID. The app reads the answer in 512-byte chunks; one answer holds,
// oldest first, only the messages that fit with the terminator in one such chunk; the rest come
// on the next connection.

package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {

	/** A purchase as saved for a device; items hold type, Id, Title, Description, Url, Quantity,
	 * ShippingAmount, Amount, Size. */
	public record Purchase(String transactionId, String deviceId, String amount, String date,
			long stamp, Map<String, String> buyer, List<Map<String, String>> items) {}

	private static final class Rec {
		final String kind, id;
		Element el;
		long stamp;
		boolean deleted;
		Rec(String kind, String id) { this.kind = kind; this.id = id; }
	}

	private record Line(String id, String size, int qty) {}

	private record Reply(int code, String type, byte[] body) {}

	private static final Map<String, String> KEYS = Map.of("Blog", "BlogId", "Podcast", "PodcastId");
	private static final List<String> KINDS = List.of("Gig", "Flyer", "Gallery", "Blog", "Comment",
			"Podcast", "Item", "Tweet", "Video", "Place");
	private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Path files;
	private final Map<String, Rec> recs = new LinkedHashMap<>();
	private final List<String[]> pushes = new ArrayList<>(); // {changeIn, changeType}; number = index + 1
	private final Map<String, List<Line>> reservations = new HashMap<>();
	private final List<Purchase> purchases = new ArrayList<>();
	private final Map<String, String[]> locations = new HashMap<>();
	private final List<Map<String, String>> payments = new ArrayList<>();
	private volatile boolean approve;
	private volatile long pushWaitMillis = 1000;
	private static final int PUSH_READ = 512; // the app reads the push answer 512 bytes at a time
	private static final String PUSH_END = ":::::::::";
	private volatile boolean log;
	private long clock;
	private int txSeq;

	/** Starts on 127.0.0.1:port (0 picks a free port) with the default content file. */
	public StubServer(int port) throws IOException { this(port, defaultContent()); }

	/** Starts on 127.0.0.1:port (0 picks a free port) with the given content file. */
	public StubServer(int port, Path content) throws IOException {
		files = content.toAbsolutePath().normalize().getParent().resolve("files");
		load(Files.readString(content), false);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public static StubServer start(int port, Path content) throws IOException {
		return new StubServer(port, content);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		Path content = args.length > 1 ? Path.of(args[1]) : defaultContent();
		StubServer s = new StubServer(port, content);
		s.log = true;
		System.out.println("StubServer on " + s.baseUrl() + " with " + content);
	}

	static Path defaultContent() {
		String src = System.getProperty("jdk.launcher.sourcefile");
		List<Path> tries = new ArrayList<>();
		if (src != null) tries.add(Path.of(src).toAbsolutePath().getParent().resolveSibling("content.xml"));
		tries.add(Path.of("stubs", "server", "content.xml"));
		return tries.stream().filter(Files::exists).findFirst().orElse(Path.of("content.xml"));
	}

	public int port() { return http.getAddress().getPort(); }

	public String baseUrl() { return "http://127.0.0.1:" + port(); }

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Whether each request is printed to stderr (on when run standalone). */
	public void log(boolean on) { log = on; }

	/** Drops all content and everything the app sent: a server as new, with no records. */
	public synchronized void reset() {
		recs.clear();
		pushes.clear();
		reservations.clear();
		purchases.clear();
		locations.clear();
		payments.clear();
		approve = false;
	}

	/** Adds, changes or deletes records (same format as content.xml), stamping each. */
	public void apply(String xml) { load(xml, true); }

	/** The last location stored for the device, {lat, lng}, or null. */
	public synchronized String[] location(String deviceId) {
		String[] l = locations.get(deviceId);
		return l == null ? null : l.clone();
	}

	/** Test-only: whether the PayPal NVP stand-in approves payments (default false: unpaid). */
	public void approvePayments(boolean on) { approve = on; }

	/** How long a push request with nothing new waits for a message (default 1000 ms). */
	public void pushWait(long millis) { pushWaitMillis = millis; }

	public synchronized List<Purchase> purchases(String deviceId) {
		return purchases.stream().filter(p -> p.deviceId().equals(deviceId)).toList();
	}

	/** The device's reservation: "Id" or "Id/Size" (Clothes) -> quantity. */
	public synchronized Map<String, Integer> reservations(String deviceId) {
		Map<String, Integer> m = new LinkedHashMap<>();
		for (Line l : reservations.getOrDefault(deviceId, List.of()))
			m.merge(l.size().isEmpty() ? l.id() : l.id() + "/" + l.size(), l.qty(), Integer::sum);
		return m;
	}

	/** The stored Quantity text of an item ('/'-list for Clothes), or null. */
	public synchronized String quantity(String itemId) {
		Rec r = recs.get("Item\u0000" + itemId);
		return r == null || r.deleted ? null : t(r.el, "Quantity");
	}

	/** The NVP forms received by the PayPal stand-in (decoded). */
	public synchronized List<Map<String, String>> payments() { return new ArrayList<>(payments); }

	/** The push messages made so far, as "changeIn:changeType", message n at index n-1. */
	public synchronized List<String> pushMessages() {
		return pushes.stream().map(p -> p[0] + ":" + p[1]).toList();
	}

	// ---------------------------------------------------------------- content

	private synchronized void load(String xml, boolean push) {
		Element root = parse(xml.getBytes(StandardCharsets.UTF_8));
		for (Element e : children(root, null)) {
			String kind = e.getTagName();
			if (!KINDS.contains(kind)) throw new IllegalArgumentException("unknown record <" + kind + ">");
			String id = t(e, KEYS.getOrDefault(kind, "Id"));
			if (id.isEmpty()) throw new IllegalArgumentException("<" + kind + "> without its key");
			String key = kind + "\u0000" + id;
			Rec r = recs.get(key);
			if (r == null && "1".equals(e.getAttribute("deleted"))) continue;
			boolean existed = r != null && !r.deleted, del = "1".equals(e.getAttribute("deleted"));
			if (r == null) recs.put(key, r = new Rec(kind, id));
			if (!del || r.el == null) r.el = e;
			r.deleted = del;
			r.stamp = tick();
			if (push && (kind.equals("Gig") || kind.equals("Comment")) && (existed || !del))
				pushes.add(new String[] { kind.equals("Gig") ? "gig" : "cmt", del ? "del" : existed ? "upd" : "add" });
		}
		notifyAll();
	}

	private long tick() { return clock = Math.max(System.currentTimeMillis(), clock + 1); }

	private List<Rec> live(String kind) {
		return recs.values().stream().filter(r -> r.kind.equals(kind) && !r.deleted).toList();
	}

	// ---------------------------------------------------------------- http

	private void handle(HttpExchange x) {
		Reply r;
		try {
			URI u = x.getRequestURI();
			String host = u.getHost() != null ? u.getHost() : x.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			byte[] body = x.getRequestBody().readAllBytes();
			String type = x.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded") && u.getPath().startsWith("/api/"))
				body = form(body);
			r = route(host, u.getPath(), u.getRawQuery(), body);
		} catch (IllegalArgumentException e) {
			r = xml(400, "<Result>0</Result><ErrorCode>400</ErrorCode>" + tag("ErrorMsg", String.valueOf(e.getMessage())));
		} catch (Exception e) {
			r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		try {
			if (log) System.err.println(x.getRequestMethod() + " " + x.getRequestURI() + " -> " + r.code());
			x.getResponseHeaders().set("Content-Type", r.type());
			x.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
			x.getResponseBody().write(r.body());
			x.getResponseBody().flush();
		} catch (IOException ignored) {
		} finally {
			x.close();
		}
	}

	private Reply route(String host, String path, String query, byte[] body) throws Exception {
		switch (host) {
		case "gdata.youtube.com":
			if (path.matches("/feeds/api/users/[^/]+/uploads")) return youtube(path.split("/")[4]);
			return notFound();
		case "maps.googleapis.com":
			return path.equals("/maps/api/geocode/xml") ? geocode(param(query, "latlng")) : notFound();
		case "203.0.113.10":
			return path.equals("/mypush/mypush.jsp") ? push(query) : notFound();
		case "api-3t.paypal.com":
		case "api-3t.sandbox.paypal.com":
			return path.equals("/nvp") ? nvp(new String(body, StandardCharsets.UTF_8)) : notFound();
		default:
		}
		if (path.startsWith("/files/")) return file(path.substring(7));
		if (path.equals("/watch")) return watch(param(query, "v"));
		if (!path.startsWith("/api/")) return notFound();
		Element q = body.length == 0 ? parse("<Valdador/>".getBytes(StandardCharsets.UTF_8)) : parse(body);
		String since = t(q, "LastSyncTimeStamp"), dev = t(q, "DeviceId");
		switch (path.substring(5)) {
		case "get_gig": return xml(200, list("Gig", "Id", "Title", "Venue", "Eventdate", "Country", "Url", "City"));
		case "get_flyer": return xml(200, list("Flyer", "Id", "Url"));
		case "get_gallery": return xml(200, list("Gallery", "Id", "Url", "Section"));
		case "get_blog": return xml(200, sync("Blog", since, false, "BlogId", "BlogTitle", "BlogText", "CreationDate"));
		case "get_blog_comments":
			return xml(200, sync("Comment", since, true, "Id", "BlogId", "CommentText", "PostedDate", "DeleteStatus"));
		case "get_podcast": return xml(200, sync("Podcast", since, true, "PodcastId", "Title", "Url", "DeleteStatus"));
		case "get_items":
			return xml(200, sync("Item", since, true, "Id", "Title", "Description", "Url", "Quantity",
					"ShippingAmount", "Amount", "Size", "DeleteStatus"));
		case "reserve_items": return xml(200, reserve(dev, children(q, "Items")));
		case "save_purchase": return xml(200, savePurchase(q, dev));
		case "get_purchase": return xml(200, getPurchase(dev, since));
		case "update_user_location": return xml(200, updateLocation(dev, t(q, "Latitude"), t(q, "Longitude")));
		case "twitter_timeline": return twitter();
		default: return notFound();
		}
	}

	/** A form post to the app's API read as the request it names: name=value -> <name>value</name>. */
	private static byte[] form(byte[] body) {
		StringBuilder sb = new StringBuilder("<Valdador>");
		for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) sb.append(tag(dec(kv.substring(0, i)), dec(kv.substring(i + 1))));
		}
		return sb.append("</Valdador>").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static Reply notFound() { return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); }

	private static Reply xml(int code, String inner) {
		return text(code, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Valdador>" + inner + "</Valdador>\n");
	}

	private static Reply text(int code, String type, String s) { return new Reply(code, type, s.getBytes(StandardCharsets.UTF_8)); }

	private Reply file(String name) throws IOException {
		Path p = files.resolve(name).normalize();
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || !p.startsWith(files) || !Files.isRegularFile(p))
			return notFound();
		String type = Files.probeContentType(p);
		if (type == null) type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
		return new Reply(200, type, Files.readAllBytes(p));
	}

	private synchronized Reply watch(String id) {
		Rec r = recs.get("Video\u0000" + id);
		if (r == null || r.deleted) return notFound();
		return text(200, "text/html; charset=UTF-8", "<html><body><h1>" + esc(t(r.el, "Title")) + "</h1><p>"
				+ esc(t(r.el, "Description")) + "</p></body></html>\n");
	}

	// ---------------------------------------------------------------- app API

	/** Every live record of the kind. */
	private synchronized String list(String kind, String... fields) {
		StringBuilder sb = new StringBuilder();
		for (Rec r : live(kind)) sb.append(record(r, fields));
		return sb.toString();
	}

	/** ServerTimeStamp + records changed since (everything live when since is empty or not a number). */
	private synchronized String sync(String kind, String since, boolean deletions, String... fields) {
		long s = num(since);
		StringBuilder sb = new StringBuilder(tag("ServerTimeStamp", Long.toString(tick())));
		for (Rec r : recs.values())
			if (r.kind.equals(kind) && (s < 0 ? !r.deleted : r.stamp > s && (deletions || !r.deleted)))
				sb.append(record(r, fields));
		return sb.toString();
	}

	private String record(Rec r, String... fields) {
		String type = r.kind.equals("Item") ? " type=\"" + esc(r.el.getAttribute("type")) + "\"" : "";
		StringBuilder sb = new StringBuilder("<" + r.kind + type + ">");
		for (String f : fields) sb.append(tagU(f, f.equals("DeleteStatus") ? (r.deleted ? "1" : "0") : t(r.el, f)));
		return sb.append("</").append(r.kind).append(">").toString();
	}

	private synchronized String reserve(String dev, List<Element> items) {
		List<Line> lines = new ArrayList<>();
		String[] err = lines(items, lines);
		if (err == null) err = shortage(dev, lines);
		if (err != null) return "<Result>0</Result>" + tag("ErrorCode", err[0]) + tag("ErrorMsg", err[1]);
		reservations.put(dev, lines);
		return "<Result>1</Result><RespCode>1</RespCode>" + tag("RespMsg", lines.size() + " item line(s) reserved");
	}

	/** Reads request lines into out; returns {ErrorCode, ErrorMsg} or null. */
	private String[] lines(List<Element> items, List<Line> out) {
		for (Element e : items) {
			String id = t(e, "Id");
			Rec r = recs.get("Item\u0000" + id);
			if (r == null || r.deleted) return error(1, "Unknown item " + id);
			int q;
			try {
				q = Integer.parseInt(t(e, "Quantity"));
			} catch (NumberFormatException ex) {
				q = 0;
			}
			if (q <= 0) return error(3, "Invalid quantity for " + t(r.el, "Title"));
			String size = clothes(r) ? t(e, "Size") : "";
			if (clothes(r) && stock(r, size) < 0) return error(1, "Unknown size " + size + " of " + t(r.el, "Title"));
			out.add(new Line(id, size, q));
		}
		return null;
	}

	/** Checks the lines against stock less what other devices hold; returns {ErrorCode, ErrorMsg} or null. */
	private String[] shortage(String dev, List<Line> lines) {
		Map<String, Integer> want = new LinkedHashMap<>();
		for (Line l : lines) want.merge(l.id() + "\u0000" + l.size(), l.qty(), Integer::sum);
		for (Map.Entry<String, Integer> w : want.entrySet()) {
			String[] k = w.getKey().split("\u0000", -1);
			Rec r = recs.get("Item\u0000" + k[0]);
			int held = 0;
			for (Map.Entry<String, List<Line>> e : reservations.entrySet())
				if (!e.getKey().equals(dev))
					for (Line l : e.getValue()) if (l.id().equals(k[0]) && l.size().equals(k[1])) held += l.qty();
			int left = Math.max(0, stock(r, k[1]) - held);
			if (w.getValue() > left)
				return error(2, "Not enough stock of " + t(r.el, "Title") + (k[1].isEmpty() ? "" : " (size " + k[1] + ")")
						+ ": " + left + " left, " + w.getValue() + " asked");
		}
		return null;
	}

	private static String[] error(int code, String msg) { return new String[] { Integer.toString(code), msg }; }

	private static boolean clothes(Rec r) { return "Clothes".equals(r.el.getAttribute("type")); }

	/** Stock of the item (of the size for Clothes), -1 when the size is unknown. */
	private int stock(Rec r, String size) {
		String[] q = t(r.el, "Quantity").split("/");
		int i = clothes(r) ? List.of(t(r.el, "Size").split("/")).indexOf(size) : 0;
		if (i < 0 || i >= q.length) return -1;
		try {
			return Integer.parseInt(q[i].trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private synchronized String savePurchase(Element q, String dev) {
		String tx = t(q, "TransactionId");
		if (tx.isEmpty()) return "<Result>0</Result>" + tag("ErrorMsg", "No transaction id");
		if (purchases.stream().anyMatch(p -> p.transactionId().equals(tx)))
			return "<Result>0</Result>" + tag("ErrorMsg", "Transaction " + tx + " was already saved");
		List<Element> items = children(q, "Items");
		List<Line> lines = new ArrayList<>();
		String[] err = lines(items, lines);
		if (err == null) err = shortage(dev, lines);
		if (err != null) return "<Result>0</Result>" + tag("ErrorMsg", err[1]);
		double total = 0;
		List<Map<String, String>> bought = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			Element e = items.get(i);
			double amt = money(t(e, "Amount")), ship = money(t(e, "ShippingAmount"));
			if (Double.isNaN(amt) || Double.isNaN(ship))
				return "<Result>0</Result>" + tag("ErrorMsg", "Bad amount for item " + t(e, "Id"));
			total += lines.get(i).qty() * (amt + ship);
		}
		long stamp = tick();
		for (int i = 0; i < items.size(); i++) {
			Line l = lines.get(i);
			Rec r = recs.get("Item\u0000" + l.id());
			Map<String, String> m = new LinkedHashMap<>();
			m.put("type", r.el.getAttribute("type"));
			for (String f : List.of("Id", "Title", "Description", "Url")) m.put(f, t(r.el, f));
			m.put("Quantity", Integer.toString(l.qty()));
			m.put("ShippingAmount", t(items.get(i), "ShippingAmount"));
			m.put("Amount", t(items.get(i), "Amount"));
			m.put("Size", l.size());
			bought.add(m);
			String[] qs = t(r.el, "Quantity").split("/");
			int k = clothes(r) ? List.of(t(r.el, "Size").split("/")).indexOf(l.size()) : 0;
			qs[k] = Integer.toString(Math.max(0, stock(r, l.size()) - l.qty()));
			child(r.el, "Quantity").setTextContent(String.join("/", qs));
			r.stamp = stamp;
		}
		Map<String, String> buyer = new LinkedHashMap<>();
		for (String f : List.of("FirstName", "MiddleName", "LastName", "ContactNumber", "Email", "City", "Country",
				"PinCode", "ShippingAddress")) buyer.put(f, t(q, f));
		purchases.add(new Purchase(tx, dev, String.format(Locale.ROOT, "%.2f", total),
				LocalDateTime.now().format(DAY_TIME), stamp, buyer, bought));
		reservations.remove(dev);
		return "<Result>1</Result>" + tag("RespMsg", "Purchase " + tx + " saved");
	}

	private static double money(String s) {
		try {
			double d = Double.parseDouble(s.trim());
			return d < 0 ? Double.NaN : d;
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private synchronized String getPurchase(String dev, String since) {
		long s = num(since);
		StringBuilder sb = new StringBuilder(tag("ServerTimeStamp", Long.toString(tick())));
		for (Purchase p : purchases) {
			if (!p.deviceId().equals(dev) || p.stamp() <= s) continue;
			sb.append("<Transaction TransactionId=\"").append(esc(p.transactionId())).append("\" TransactionAmount=\"")
					.append(p.amount()).append("\" TransactionDate=\"").append(p.date()).append("\">");
			for (Map<String, String> m : p.items()) {
				sb.append("<Item type=\"").append(esc(m.get("type"))).append("\">");
				for (String f : List.of("Id", "Title", "Description", "Url", "Quantity", "ShippingAmount", "Amount", "Size"))
					sb.append(tagU(f, m.get(f)));
				sb.append(tag("TransactionId", p.transactionId())).append("</Item>");
			}
			sb.append("</Transaction>");
		}
		return sb.toString();
	}

	private synchronized String updateLocation(String dev, String lat, String lng) {
		if (lat.isEmpty() || lng.isEmpty()) return "<Result>0</Result>";
		locations.put(dev, new String[] { lat, lng });
		return "<Result>1</Result>";
	}

	private synchronized Reply twitter() {
		List<Rec> tweets = new ArrayList<>(live("Tweet"));
		tweets.sort(Comparator.comparingLong(this::when).thenComparingLong(r -> r.stamp).reversed());
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
				+ "<title>Timeline</title>");
		for (Rec r : tweets)
			sb.append("<item>").append(tag("pubDate", t(r.el, "pubDate").isEmpty() ? rfc(r.stamp) : t(r.el, "pubDate")))
					.append(tag("description", t(r.el, "description"))).append(tag("guid", r.id)).append("</item>");
		return text(200, "text/xml; charset=UTF-8", sb.append("</channel></rss>\n").toString());
	}

	private long when(Rec r) {
		try {
			return ZonedDateTime.parse(t(r.el, "pubDate"), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
		} catch (RuntimeException e) {
			return r.stamp;
		}
	}

	private static String rfc(long millis) {
		return DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC));
	}

	// ---------------------------------------------------------------- outside services

	private synchronized Reply youtube(String user) {
		String feed = "http://gdata.youtube.com/feeds/api/users/" + user + "/uploads";
		List<Rec> videos = new ArrayList<>(live("Video"));
		videos.sort(Comparator.comparing((Rec r) -> published(r)).reversed());
		StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n<feed xmlns='http://www.w3.org/2005/Atom'"
				+ " xmlns:media='http://search.yahoo.com/mrss/' xmlns:gd='http://schemas.google.com/g/2005'>");
		sb.append(tag("id", feed)).append(tag("updated", iso(clock))).append(tag("title", "Uploads by " + user));
		for (Rec r : videos) {
			String id = r.id, author = t(r.el, "Author").isEmpty() ? user : t(r.el, "Author");
			String player = t(r.el, "PlayerUrl").isEmpty() ? "/watch?v=" + id : t(r.el, "PlayerUrl");
			sb.append("<entry>").append(tag("id", "http://gdata.youtube.com/feeds/api/videos/" + id))
					.append(tag("published", published(r))).append(tag("updated", iso(r.stamp)))
					.append("<title type='text'>").append(esc(t(r.el, "Title"))).append("</title>")
					.append("<content type='text'>").append(esc(t(r.el, "Description"))).append("</content>")
					.append("<link rel='alternate' type='text/html' href='").append(esc(url(player))).append("'/>")
					.append("<author>").append(tag("name", author))
					.append(tag("uri", "http://gdata.youtube.com/feeds/api/users/" + author)).append("</author>")
					.append("<gd:comments><gd:feedLink href='http://gdata.youtube.com/feeds/api/videos/").append(esc(id))
					.append("/comments'/></gd:comments><media:group>").append(tag("media:keywords", t(r.el, "Keywords")))
					.append("<media:player url='").append(esc(url(player))).append("'/>")
					.append("<media:thumbnail url='").append(esc(url(t(r.el, "ThumbnailBig")))).append("' height='360' width='480'/>")
					.append("<media:thumbnail url='").append(esc(url(t(r.el, "ThumbnailSmall")))).append("' height='90' width='120'/>")
					.append("</media:group></entry>");
		}
		return text(200, "application/atom+xml; charset=UTF-8", sb.append("</feed>\n").toString());
	}

	private String published(Rec r) { return t(r.el, "Published").isEmpty() ? iso(r.stamp) : t(r.el, "Published"); }

	private static String iso(long millis) { return DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(millis)); }

	private synchronized Reply geocode(String latlng) {
		String[] p = latlng == null ? new String[0] : latlng.split(",");
		double lat, lng;
		try {
			lat = Double.parseDouble(p[0].trim());
			lng = Double.parseDouble(p[1].trim());
		} catch (RuntimeException e) {
			return geo("INVALID_REQUEST", "");
		}
		Rec best = null;
		double bestD = Double.MAX_VALUE;
		for (Rec r : live("Place")) {
			double la = num(t(r.el, "Lat"), 999), lo = num(t(r.el, "Lng"), 999);
			if (la == 999 || lo == 999) continue;
			double dx = Math.toRadians(lo - lng) * Math.cos(Math.toRadians((la + lat) / 2)), dy = Math.toRadians(la - lat);
			if (dx * dx + dy * dy < bestD) {
				bestD = dx * dx + dy * dy;
				best = r;
			}
		}
		if (best == null) return geo("ZERO_RESULTS", "");
		StringBuilder sb = new StringBuilder("<result>");
		for (Element c : children(best.el, "address_component")) {
			sb.append("<address_component>").append(tag("long_name", t(c, "long_name"))).append(tag("short_name", t(c, "short_name")));
			for (Element ty : children(c, "type")) sb.append(tag("type", ty.getTextContent().trim()));
			sb.append("</address_component>");
		}
		return geo("OK", sb.append("</result>").toString());
	}

	private static Reply geo(String status, String result) {
		return text(200, "application/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse>"
				+ tag("status", status) + result + "</GeocodeResponse>\n");
	}

	/**
	 * Messages numbered above LASTID, oldest first, as one JSON array of as many as fit with the
	 * terminator in PUSH_READ bytes (the rest wait for the next connection), or nodata, after
	 * waiting briefly for one.
	 */
	private Reply push(String query) throws InterruptedException {
		long last = Math.max(0, num(query == null ? "" : query.trim()));
		StringBuilder sb = new StringBuilder();
		synchronized (this) {
			long end = System.currentTimeMillis() + pushWaitMillis;
			while (pushes.size() <= last && System.currentTimeMillis() < end)
				wait(Math.max(1, end - System.currentTimeMillis()));
			for (int i = (int) Math.min(last, pushes.size()); i < pushes.size(); i++) {
				String message = "{\"changeIn\":\"" + pushes.get(i)[0] + "\",\"id\":\"" + (i + 1)
						+ "\",\"changeType\":\"" + pushes.get(i)[1] + "\"}";
				// "[" or "," before it, then "]" and the terminator after the last one
				if (sb.length() + 1 + message.length() + 1 + PUSH_END.length() > PUSH_READ)
					break;
				sb.append(sb.length() == 0 ? "[" : ",").append(message);
			}
		}
		return text(200, "text/plain; charset=UTF-8", (sb.length() == 0 ? "nodata" : sb.append("]")) + PUSH_END);
	}

	/** PayPal NVP DoDirectPayment stand-in: unpaid unless a test approved payments. */
	private Reply nvp(String form) {
		Map<String, String> f = new LinkedHashMap<>();
		for (String kv : form.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) f.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
		synchronized (this) {
			payments.add(f);
		}
		Map<String, String> out = new LinkedHashMap<>();
		out.put("TIMESTAMP", iso(System.currentTimeMillis()));
		out.put("VERSION", f.getOrDefault("VERSION", "").isEmpty() ? "56.0" : f.get("VERSION"));
		double amt = money(f.getOrDefault("AMT", ""));
		if (!"DoDirectPayment".equals(f.get("METHOD")))
			fail(out, "81002", "Unspecified Method", "Method Specified is not Supported");
		else if (Double.isNaN(amt) || amt <= 0)
			fail(out, "10527", "Invalid Data", "This transaction cannot be processed. Please enter a valid amount.");
		else if (f.getOrDefault("ACCT", "").replaceAll("\\D", "").length() < 12)
			fail(out, "10759", "Invalid Data", "This transaction cannot be processed. Please enter a valid credit card number and type.");
		else if (!approve)
			fail(out, "10002", "Security error", "Security header is not valid");
		else {
			out.put("ACK", "Success");
			out.put("AMT", String.format(Locale.ROOT, "%.2f", amt));
			out.put("CURRENCYCODE", f.getOrDefault("CURRENCYCODE", "USD"));
			synchronized (this) {
				out.put("TRANSACTIONID", String.format("STUB%013d", ++txSeq));
			}
		}
		StringBuilder sb = new StringBuilder();
		out.forEach((k, v) -> sb.append(sb.length() == 0 ? "" : "&").append(k).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)));
		return text(200, "text/plain; charset=UTF-8", sb.toString());
	}

	private static void fail(Map<String, String> out, String code, String shortMsg, String longMsg) {
		out.put("ACK", "Failure");
		out.put("L_ERRORCODE0", code);
		out.put("L_SHORTMESSAGE0", shortMsg);
		out.put("L_LONGMESSAGE0", longMsg);
		out.put("L_SEVERITYCODE0", "Error");
	}

	// ---------------------------------------------------------------- helpers

	private static Element parse(byte[] xml) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			f.setExpandEntityReferences(false);
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(null);
			InputStream in = new ByteArrayInputStream(xml);
			return b.parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("bad XML: " + e.getMessage());
		}
	}

	private static List<Element> children(Element e, String name) {
		List<Element> l = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element c && (name == null || c.getTagName().equals(name))) l.add(c);
		return l;
	}

	private static Element child(Element e, String name) {
		List<Element> l = children(e, name);
		if (!l.isEmpty()) return l.get(0);
		Element c = e.getOwnerDocument().createElement(name);
		e.appendChild(c);
		return c;
	}

	/** Trimmed text of the first child element with the name, "" when there is none. */
	private static String t(Element e, String name) {
		List<Element> l = children(e, name);
		return l.isEmpty() ? "" : l.get(0).getTextContent().trim();
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static double num(String s, double dflt) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static String param(String query, String name) {
		if (query == null) return null;
		for (String kv : query.split("&"))
			if (kv.startsWith(name + "=")) return dec(kv.substring(name.length() + 1));
		return null;
	}

	private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

	private String url(String v) { return v.startsWith("/files/") || v.startsWith("/watch") ? baseUrl() + v : v; }

	private String tagU(String n, String v) { return tag(n, url(v)); }

	private static String tag(String name, String value) { return "<" + name + ">" + esc(value) + "</" + name + ">"; }

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
