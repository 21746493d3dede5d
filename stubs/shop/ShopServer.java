/*
 * ShopServer: a stand-in for the shop's server (the app's backend), which we do not have.
 *
 * It serves the shop's content from shop.xml (this folder) and keeps its own state in memory:
 * members (ids, codes, keys, points, rank, segments, introducer codes), push tokens, stamps and
 * coupon exchanges, lottery draws and holdings, reservation queues per shop_no, community posts and
 * geofence pushes. Each request is answered from that state and from what was posted.
 * Paths are /<string resource name> (see ../shared/PROTOCOL.md); bodies come as k=v&k=v, not
 * URL-encoded. Images are plain GETs of /img/<name>.png, drawn here as solid-colour PNGs.
 *
 * Use: new ShopServer(port).start() ... stop(); state is in the public fields, content can be
 * changed with set(xpath, value), setMaintenance, setMenuType, setItemName.
 * Run alone: java -cp <classes> shop.ShopServer [port] [path of shop.xml]
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
	/**
	 * A shop member: cd is the member code and id the login id that keys members, with
	 * introductionCd and cardNumber derived from cd in newMember.
	 */
	public static class Member {
		public String cd, id, name = "", birthday = "", gender = "0", zipcode = "", address = "", addressSub = "",
				tel = "", isSpecial = "1", isInfo = "1", isTemp = "0", isAdmin = "0", checkKey = "",
				introductionCd, cardNumber, introducer = "", token = "";
		public int point, total;	// point: balance; total: stamps ever pushed (decides the rank)
		public List<String> segments = new ArrayList<>();
		public List<String[]> coupons = new ArrayList<>();	// {coupon_no, change_no, change_flg}
	}
	/**
	 * One waiting group in a shop's queue; called is set by call(), which turns that member's
	 * wait_status to 4.
	 */
	public static class Reservation { public String memberCd, name, size; public boolean called; }
	/**
	 * A lottery prize a member holds: cd numbers possessions from 1 in draw order, and isUse
	 * becomes "1" once the coupon is used.
	 */
	public static class Possession { public String cd, memberCd, eventNo, couponCd, isUse = "0"; }

	public final int port;
	public final String base;
	public final File file;
	/**
	 * Edited in place by set() and by lottery draws lowering stock; reload() parses the file again
	 * and those edits are gone.
	 */
	public Document doc;	// the shop content (shop.xml)
	/**
	 * Keyed by login id; lookups by member code go through memberByCd, a linear scan.
	 */
	public final Map<String, Member> members = new LinkedHashMap<>();	// by login id
	public final Map<String, String[]> pushTokens = new LinkedHashMap<>();	// token -> {type, member cd, device id}
	/**
	 * Filled by handle for every path outside /img/ and /pdf/, oldest first; last() searches from
	 * the end.
	 */
	public final List<Map<String, String>> requests = new ArrayList<>();	// every request's fields, plus "path"
	public final List<String[]> stamps = new ArrayList<>();	// {member cd, posted total, beacon id, date}
	public final List<String[]> mails = new ArrayList<>();	// {member id, kind, text}
	public final List<String[]> geoPushes = new ArrayList<>();	// {geo_key, geo member code}
	public final List<String[]> posts = new ArrayList<>();	// {manager id, member id, nickname, message, date}
	public final Map<String, List<Reservation>> queues = new HashMap<>();	// by shop_no
	public final Set<String> vacant = new HashSet<>();	// shop_no with free seats: wait_status 1 when nobody waits
	/**
	 * Draws count against lot_count for that member and event even when they win nothing.
	 */
	public final Map<String, Integer> drawsUsed = new HashMap<>();	// "member cd/event_no" -> draws made
	public final List<Possession> possessions = new ArrayList<>();
	/**
	 * key() and the lottery draw read this, so a seeded Random makes check keys and draws repeat.
	 */
	public Random random = new Random();
	/**
	 * now() formats this instead of the real time, so periods, stamp and opening hours and the
	 * daily stamp count all follow it.
	 */
	public Long now;	// fixed clock (ms) for tests; null = real time
	/**
	 * seq holds the highest member code seen, so with no seed above 1000 the first registration
	 * gets cd 1001; changeSeq numbers coupon exchanges and possSeq possessions.
	 */
	private int seq = 1000, changeSeq, possSeq;
	private HttpServer http;
	private ExecutorService pool;

	public ShopServer() { this(8054); }
	public ShopServer(int port) { this(port, new File("stubs/shop/shop.xml")); }
	public ShopServer(int port, File file) {
		this.port = port;
		this.file = file;
		base = "http://127.0.0.1:" + port + "/";
		// Parsed in the constructor, so get and set work before start and while the server is
		// stopped.
		reload();
	}

	public static void main(String[] a) {
		ShopServer s = new ShopServer(a.length > 0 ? Integer.parseInt(a[0]) : 8054,
				new File(a.length > 1 ? a[1] : "stubs/shop/shop.xml"));
		s.start();
		System.out.println("shop server at " + s.base);
	}

	public void start() {
		try {
			// Binds to loopback only; a port already in use fails here as UncheckedIOException.
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Daemon threads, so a running server does not keep the JVM alive once a test run or main
		// ends.
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shop-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		// One context takes every path; handle sorts them.
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		// No stop delay, so a launch right after finds no server. Members, tokens and the other
		// state stay, and start() builds a fresh HttpServer on the same port.
		if (http != null) http.stop(0);
		if (pool != null) pool.shutdownNow();
		// Cleared so a second stop() skips http.stop.
		http = null;
	}

	/** Reads shop.xml again (content only) and adds its seed members that are not there yet. */
	public synchronized void reload() {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setIgnoringComments(true);
			// Replacing doc drops content changes made by set(), while members and the other
			// in-memory state are kept.
			doc = f.newDocumentBuilder().parse(file);
		} catch (Exception e) {
			throw new RuntimeException("cannot read " + file.getAbsolutePath(), e);
		}
		// Whitespace-only text left by indentation would otherwise reach the app XML through
		// write() and show up in getTextContent.
		strip(doc.getDocumentElement());
		for (Element e : all(doc, "/mymakeapp/server/members/member")) {
			// A seed member already present keeps its in-memory points, key and coupons.
			if (members.containsKey(text(e, "id"))) continue;
			Member m = newMember(text(e, "cd"), text(e, "id"));
			m.name = text(e, "name"); m.birthday = text(e, "birthday"); m.gender = text(e, "gender");
			// point and total must be numbers; an empty one throws NumberFormatException and
			// reload fails.
			m.point = Integer.parseInt(text(e, "point")); m.total = Integer.parseInt(text(e, "total"));
			m.zipcode = text(e, "zipcode"); m.address = text(e, "address"); m.addressSub = text(e, "address_sub");
			m.tel = text(e, "tel"); m.checkKey = text(e, "check_key"); m.segments = list(text(e, "segments"));
		}
	}

	// ---- helpers for tests: read and change the content ----

	public synchronized String get(String xpath) { Element e = one(xpath); return e == null ? null : e.getTextContent(); }
	/**
	 * Changes only the first match, and setTextContent drops any child elements it had.
	 */
	public synchronized void set(String xpath, String value) {
		Element e = one(xpath);
		if (e == null) throw new IllegalArgumentException("no element " + xpath);
		e.setTextContent(value);
	}
	public void setMaintenance(String value) { set("/mymakeapp/maintenance", value); }
	public void setMenuType(String type) { set("/mymakeapp/items/menu_type", type); }
	/**
	 * Renames the first items element, in document order, whose cd equals the given one.
	 */
	public void setItemName(String cd, String name) { set("//items[cd='" + cd + "']/name", name); }
	public synchronized Element item(String cd) { return one("//items[cd='" + cd + "']"); }
	public synchronized Member memberByCd(String cd) {
		// First member in insertion order with that cd, or null.
		for (Member m : members.values()) if (m.cd.equals(cd)) return m;
		return null;
	}
	/** The fields of the last request to a path (e.g. "xml_send_push"), or null. */
	public synchronized Map<String, String> last(String path) {
		for (int i = requests.size() - 1; i >= 0; i--) if (path.equals(requests.get(i).get("path"))) return requests.get(i);
		return null;
	}
	/** The shop calls the first waiting group (its member then sees wait_status 4). */
	public synchronized void call(String shopNo) {
		// Calls the earliest uncalled group in queue order; an unknown shop, or a queue where
		// everyone is called, changes nothing.
		for (Reservation r : queues.getOrDefault(shopNo, new ArrayList<>())) if (!r.called) { r.called = true; return; }
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "text/xml; charset=UTF-8";
		int code = 200;
		try {
			// name is the last path segment, used only for images: /img/top_banner2.png draws
			// "top_banner2".
			String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/img/")) {
				out = png(name.replaceAll("\\.png$", ""));
				type = "image/png";
			} else if (path.startsWith("/pdf/")) {
				// The same fixed one-page PDF for any /pdf/ path.
				out = PDF.getBytes(ISO_8859_1);
				type = "application/pdf";
			} else {
				Map<String, String> p = params(ex);
				String s;
				// Recording and answering hold the server's lock, which the test helpers share, so
				// a set() from a test never runs halfway through an answer.
				synchronized (this) {
					// Without the leading slash, "/xml_url" becomes the switch key "xml_url" and
					// the "path" field that last() matches.
					p.put("path", path.substring(1));
					requests.add(p);
					s = answer(path.substring(1), p);
				}
				// Paths answer() does not know get 404 with a plain-text body.
				if (s == null) { code = 404; s = "not found"; }
				// Only the community and web/ pages start with <html; every other answer keeps the
				// XML type.
				if (s.startsWith("<html")) type = "text/html; charset=UTF-8";
				out = s.replace("http://127.0.0.1:8054/", base).getBytes(UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e).getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(out); }
	}

	/** Fields of the query and the body: split on & and the first =; %XX is decoded when present. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		// LinkedHashMap keeps field order; a field sent in both query and body ends with the
		// body's value, as that part is read second.
		Map<String, String> p = new LinkedHashMap<>();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads the whole body before anything is parsed; a GET gives an empty body.
		for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) b.write(buf, 0, n);
		String q = ex.getRequestURI().getRawQuery(), body = new String(b.toByteArray(), UTF_8);
		// Empty pieces, from a missing query or body or a doubled &, are skipped, and a piece
		// without = becomes a field with "" as value: query "c=5" and body "d=a%20b&x" give c=5,
		// d="a b", x="".
		for (String s : ((q == null ? "" : q) + "&" + body).split("&")) {
			if (s.isEmpty()) continue;
			int i = s.indexOf('=');
			p.put(i < 0 ? s : s.substring(0, i), i < 0 ? "" : dec(s.substring(i + 1)));
		}
		return p;
	}

	private static String dec(String s) {
		// A value with no %XX is returned as sent, so a plain "+" stays a plus.
		if (!s.matches("(?s).*%[0-9A-Fa-f]{2}.*")) return s;
		// "+" becomes %2B first so decoding keeps it a plus rather than a space: "a+b%21" gives
		// "a+b!". A malformed escape returns the value undecoded.
		try { return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"); } catch (Exception e) { return s; }
	}

	private String answer(String path, Map<String, String> p) {
		// c and d mean different things per path, such as login id, member code or shop_no; a
		// missing field reads as "".
		String c = v(p, "c"), d = v(p, "d");
		Member m;
		switch (path) {
		case "get_url":
			// The url handed out as the access point is this server's base.
			return app(x("url", base));
		case "xml_url":
			// c is the login id; an unknown or empty one gives the content with an empty member
			// block.
			return appXml(members.get(c));
		case "xml_send_push":
			// e is the new token and f the one it replaces; the entry is {d type, g member code, h
			// device id}, and a member with code g gets e as its token.
			if (v(p, "e").isEmpty()) return app(x("result", "-1"));
			pushTokens.remove(v(p, "f"));
			pushTokens.put(v(p, "e"), new String[] { d, v(p, "g"), v(p, "h") });
			if ((m = memberByCd(v(p, "g"))) != null) m.token = v(p, "e");
			return app(x("result", "0"));
		case "xml_member":
			return member(p);
		case "xml_member_backup":
			if ((m = members.get(c)) == null) return app(x("result", "-1"));
			// Each backup issues a new key, so an earlier key stops working.
			m.checkKey = key();
			return app(x("result", "1", "check_key", m.checkKey));
		case "xml_member_restore":
			// c may be the login id or the member code. The key must match and is cleared after
			// one restore, so it works once; f and g register the push token again.
			m = members.containsKey(c) ? members.get(c) : memberByCd(c);
			if (m == null || m.checkKey.isEmpty() || !m.checkKey.equals(d)) return app(x("result", "-1"));
			m.checkKey = "";
			token(m, v(p, "f"), v(p, "g"));
			return app(x("result", "1", "cd", m.cd, "id", m.id, "name", m.name, "birthday", m.birthday, "gender", m.gender,
					"point", "" + m.point, "address", m.address, "tel", m.tel, "is_special", m.isSpecial, "is_info", m.isInfo)
					+ rank(m) + memberTags(m) + segments(m, "member_parse_segment") + useCoupons(m, "use_coupons"));
		case "xml_member_question":	// forgotten key / new password: the key goes out by mail
			m = members.containsKey(c) ? members.get(c) : memberByCd(c);
			if (m == null) return app(x("result", "-1"));
			// A pending key is mailed again; a new one is made only when none is pending.
			if (m.checkKey.isEmpty()) m.checkKey = key();
			mails.add(new String[] { m.id, "question", m.checkKey });
			return app(x("result", "1"));
		case "send_request_mail":
			// Here c is the member code, not the login id.
			if ((m = memberByCd(c)) == null) return app(x("result", "-1"));
			mails.add(new String[] { m.id, "registration", m.cd });
			return app(x("result", "0"));
		case "xml_member_address_sub":
			for (Element z : all(doc, "/mymakeapp/server/zipcodes/zip"))
				if (text(z, "code").equals(c)) return app(x("result", "0", "address", text(z, "address")));
			return app(x("result", "-1"));
		case "xml_send_validation_member":
			// Digits only; then "1" when some member owns c as introduction code, else "0".
			if (!c.matches("\\d+")) return app(x("result", "-1"));
			return app(x("result", byIntroduction(c) != null ? "1" : "0"));
		case "xml_point_now_date":
			return app(x("nowdate", now("yyyy-MM-dd HH:mm:ss")));
		case "xml_point_send_point":
			// c is the login id here; an unknown one gets the empty answer from stamp().
			return stamp(members.get(c), p);
		case "xml_point_send_coupon_no":
			return exchange(members.get(c), d);
		case "xml_receive_sortition":
		case "xml_send_sortition":
		case "xml_send_sortition_coupon":
			// For these three, c is the member code, d the event_no and e the possession cd.
			return lottery(path, memberByCd(c), d, v(p, "e"));
		case "xml_receive_reserve":
		case "xml_send_reserve":
			// c is the shop_no and d the member code; sending also reads e, f and g.
			return reserve(path.equals("xml_send_reserve"), c, memberByCd(d), p);
		case "xml_geofence_push":
			// The first geofence whose geo_key equals c answers, and d is recorded as the geo
			// member code.
			for (Element g : all(doc, "/mymakeapp/geofencing_list/geofencing_data")) {
				if (!text(g, "geo_key").equals(c)) continue;
				geoPushes.add(new String[] { c, d });
				return app(x("result", "0", "geo_key", c, "msg", text(g, "msg"), "geo_index", text(g, "geo_index"),
						"color", text(g, "color"), "is_notification", "1"));
			}
			return app(x("result", "-1"));
		case "community_url":
			// A post is stored only with a non-blank message f and a member id d; c, the manager
			// id, picks which posts are listed, newest first.
			if (!v(p, "f").trim().isEmpty() && !d.isEmpty())
				posts.add(new String[] { c, d, v(p, "e"), v(p, "f"), now("yyyy-MM-dd HH:mm") });
			StringBuilder h = new StringBuilder("<html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" "
					+ "content=\"width=device-width\"></head><body><ul id=\"posts\">");
			for (int i = posts.size() - 1; i >= 0; i--) {
				String[] s = posts.get(i);
				if (s[0].equals(c)) h.append("<li><b>").append(esc(s[2])).append("</b> <small>").append(s[4])
						.append("</small><br>").append(esc(s[3])).append("</li>");
			}
			return h + "</ul></body></html>";
		}
		// The page shows the name after web/ and the escaped c inside #member.
		if (path.startsWith("web/"))	// pages behind web_url; a POST from the app carries the member (c)
			return "<html><head><meta charset=\"UTF-8\"></head><body><h1>" + esc(path.substring(4)) + "</h1><p id=\"member\">"
					+ esc(c) + "</p></body></html>";
		return null;
	}

	// ---- members ----

	private String member(Map<String, String> p) {
		// g picks the action: 1 register, 2 update, 3 delete; any other value, or an unknown c for
		// 2 and 3, answers -1.
		String g = v(p, "g"), c = v(p, "c");
		Member m = members.get(c);
		if (g.equals("1")) {	// register: c is the login id (empty when the shop uses no mail)
			if (m != null) return app(x("result", "-1"));
			// With seq 1000 the new cd is "1001", also the login id when c is empty; newMember
			// raises seq, so the next registration gets 1002.
			m = newMember(String.valueOf(seq + 1), c.isEmpty() ? String.valueOf(seq + 1) : c);
			// Registrations stay temporary members while use_member_auth is 1.
			m.isTemp = "1".equals(get("/mymakeapp/use_member_auth")) ? "1" : "0";
			fill(m, p);
			// k is the introducer's code; the intro != m check stops a new member introducing
			// itself, and both point settings must be numbers.
			Member intro = byIntroduction(v(p, "k"));
			if (intro != null && intro != m) {
				m.introducer = intro.cd;
				m.point += Integer.parseInt(get("/mymakeapp/member_introduction/guest_point"));
				intro.point += Integer.parseInt(get("/mymakeapp/member_introduction/introducer_point"));
			}
			return app(x("result", "1", "cd", m.cd, "member_id", m.id, "point", "" + m.point) + rank(m) + memberTags(m));
		}
		if (m == null) return app(x("result", "-1"));
		if (g.equals("2")) {
			fill(m, p);
			return app(x("result", "2", "cd", m.cd, "member_id", m.id) + memberTags(m));
		}
		if (g.equals("3")) {
			// Deleting also drops the member from every reservation queue; push tokens, stamps and
			// lottery holdings remain.
			members.remove(c);
			String cd = m.cd;
			for (List<Reservation> q : queues.values()) q.removeIf(r -> r.memberCd.equals(cd));
			return app(x("result", "3"));
		}
		return app(x("result", "-1"));
	}

	private Member newMember(String cd, String id) {
		Member m = new Member();
		m.cd = cd;
		m.id = id;
		// cd 1001 gives "80001001"; a cd longer than seven digits gives a longer code, and a
		// non-numeric cd throws.
		m.introductionCd = "8" + String.format("%07d", Long.parseLong(cd));
		String b = String.format("2%011d", Long.parseLong(cd));	// EAN-13 card number
		int s = 0;
		// Weights alternate 1 and 3 from the first digit: for cd 1001, b is "200000001001", the
		// sum is 2+1+3 = 6 and the check digit (10-6)%10 = 4, so the card is 2000000010014; the
		// outer %10 turns a sum ending in 0 into 0.
		for (int i = 0; i < 12; i++) s += (b.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
		m.cardNumber = b + (10 - s % 10) % 10;
		// Seeded and registered codes both raise seq, so a new registration's seq+1 never repeats
		// an existing cd.
		seq = Math.max(seq, Integer.parseInt(cd));
		// A member with the same login id is replaced.
		members.put(id, m);
		return m;
	}

	/** Takes the posted member fields that are there: d e f h i j l m q r, and the push token n/o/p. */
	private void fill(Member m, Map<String, String> p) {
		// A field sent empty clears the value here, while h and i below are only taken when
		// non-empty.
		if (p.containsKey("d")) m.name = p.get("d");
		if (p.containsKey("e")) {	// the app sends "1990<year>5<month>1<day>" in kanji; it reads back either form
			// "1990年5月1日" is stored as "1990-05-01"; anything else, such as an ISO date, is kept
			// as sent.
			String[] b = p.get("e").split("[\u5e74\u6708\u65e5]");
			m.birthday = p.get("e").matches("\\d+\u5e74\\d+\u6708\\d+\u65e5") ? String.format("%04d-%02d-%02d",
					Integer.valueOf(b[0]), Integer.valueOf(b[1]), Integer.valueOf(b[2])) : p.get("e");
		}
		if (p.containsKey("f")) m.gender = p.get("f");
		if (!v(p, "h").isEmpty()) m.isSpecial = p.get("h");
		if (!v(p, "i").isEmpty()) m.isInfo = p.get("i");
		if (p.containsKey("j")) m.segments = list(p.get("j"));
		if (p.containsKey("l")) m.address = p.get("l");
		if (p.containsKey("m")) m.tel = p.get("m");
		if (p.containsKey("q")) m.zipcode = p.get("q");
		if (p.containsKey("r")) m.addressSub = p.get("r");
		token(m, v(p, "o"), v(p, "p"));
	}

	private void token(Member m, String type, String token) {
		// An empty token or the text "null" leaves the member and pushTokens unchanged; an entry
		// made here starts with an empty device id.
		if (token.isEmpty() || token.equals("null")) return;
		m.token = token;
		pushTokens.put(token, new String[] { type, m.cd, "" });
	}

	private Member byIntroduction(String code) {
		// Introduction codes are never empty, so an empty code matches nobody.
		for (Member m : members.values()) if (m.introductionCd.equals(code)) return m;
		return null;
	}

	private String memberTags(Member m) {
		return x("introduction_cd", m.introductionCd, "card_number", m.cardNumber, "is_temp", m.isTemp,
				"zipcode", m.zipcode, "address_sub", m.addressSub);
	}

	/** The member's rank (member_type fields): the highest rank whose threshold the stamps reach. */
	private String rank(Member m) {
		Element best = null;
		// The last rank in document order whose threshold is at most total wins, the highest only
		// when shop.xml lists ranks in rising order: thresholds 0, 10, 30 and total 12 give the 10
		// rank. None reached gives "", an empty member_type.
		for (Element r : all(doc, "/mymakeapp/server/ranks/rank"))
			if (Integer.parseInt(text(r, "threshold")) <= m.total) best = r;
		if (best == null) return "";
		return x("upd_date", text(best, "upd_date"), "sub_cd", text(best, "sub_cd"), "type_name", text(best, "type_name"),
				"threshold", text(best, "threshold"), "member_img_url", text(best, "member_img_url"));
	}

	private String segments(Member m, String tag) {
		StringBuilder s = new StringBuilder("<" + tag + ">");
		for (String k : m.segments) s.append("<segment_list>").append(x("segment_key", k)).append("</segment_list>");
		return s + "</" + tag + ">";
	}

	private String useCoupons(Member m, String tag) {
		// An empty tag gives bare use_coupon elements, which appXml puts straight into member.
		StringBuilder s = new StringBuilder(tag.isEmpty() ? "" : "<" + tag + ">");
		for (String[] u : m.coupons)
			s.append("<use_coupon>").append(x("coupon_no", u[0], "change_no", u[1], "change_flg", u[2])).append("</use_coupon>");
		return s + (tag.isEmpty() ? "" : "</" + tag + ">");
	}

	/** The whole app XML: shop.xml without the server's own elements, plus the member posted as c. */
	private String appXml(Member m) {
		StringBuilder s = new StringBuilder();
		write(doc.getDocumentElement(), s);
		// Without a member the member block is empty and both options are "0".
		if (m == null) return app(s + "<member></member><member_option>" + x("is_special", "0", "is_info", "0") + "</member_option>");
		return app(s + "<member>" + x("cd", m.cd, "id", m.id, "name", m.name, "birthday", m.birthday, "gender", m.gender,
				"point", "" + m.point, "address", m.address, "tel", m.tel, "is_admin", m.isAdmin) + memberTags(m) + useCoupons(m, "")
				+ "</member><member_option>" + x("is_special", m.isSpecial, "is_info", m.isInfo) + "</member_option>"
				+ "<member_type>" + rank(m) + "</member_type>" + segments(m, "member_parse_segment"));
	}

	// ---- stamp card ----

	private String stamp(Member m, Map<String, String> p) {
		// An unknown member gets no point, push_stamp 0 and event_date 0.
		if (m == null) return app(x("point", "", "push_stamp", "0", "event_date", "0"));
		// event is "-1" when the point item has no period or no type 8 or 9 item exists; only "0",
		// outside the period, stops stamping.
		String event = period(pointItem(), "event_date_from", "event_date_to"), push, today = now("yyyy-MM-dd");
		// A limit of 0 means no daily limit; done counts this member's stamps dated today.
		int limit = Integer.parseInt(get("/mymakeapp/server/stamps_per_day")), done = 0;
		for (String[] s : stamps) if (s[0].equals(m.cd) && s[3].startsWith(today)) done++;
		// A beacon id in e lifts the daily limit when the shop allows several points by bluetooth.
		boolean beacon = !v(p, "e").isEmpty() && "1".equals(get("/mymakeapp/acquire_multiple_points_for_bluetooth"));
		// push_stamp is 0 outside the event or past the limit, 2 outside stamp_hours, 1 when a
		// stamp was added; with a limit of 1 the day's first stamp gives 1 and a second gives 0
		// unless it comes by beacon.
		if (event.equals("0")) push = "0";
		else if (!open(get("/mymakeapp/server/stamp_hours"))) push = "2";
		else if (limit > 0 && done >= limit && !beacon) push = "0";	// already stamped today
		else {
			m.point++;
			m.total++;
			stamps.add(new String[] { m.cd, v(p, "d"), v(p, "e"), now("yyyy-MM-dd HH:mm:ss") });
			push = "1";
		}
		// rank is read after the increment, so a threshold just reached already shows.
		return app(x("point", "" + m.point, "push_stamp", push, "event_date", event) + rank(m));
	}

	private Element pointItem() {
		for (Element i : all(doc, "//items")) if (text(i, "type").equals("8") || text(i, "type").equals("9")) return i;
		return null;
	}

	private String exchange(Member m, String no) {
		Element item = null;
		int idx = -1;
		for (Element i : all(doc, "//items[new_coupons]")) {
			List<Element> cs = all(i, "new_coupons/coupon_list/coupons");
			// Within an item the last coupon entry with that number wins, and its index picks the
			// changepoint at the same position: a coupon at index 1 costs the second changepoint's
			// point.
			for (int k = 0; k < cs.size(); k++) if (text(cs.get(k), "coupon_no").equals(no)) { item = i; idx = k; }
			if (item != null) break;
		}
		// With no item, both dates read "" and period returns "-1", but the exchange fails anyway
		// as item is null; "-1" otherwise counts as open.
		String date = period(item, "exchange_date_from", "exchange_date_to"), changeNo = "-1", flg = "0";
		if (m != null && item != null && !date.equals("0")) {
			int cost = Integer.parseInt(text(all(item, "new_coupons/coupon_changes/changepoint").get(idx), "point"));
			// A member short of points keeps them and gets change_no -1 and change_flg 0.
			if (m.point >= cost) {
				m.point -= cost;
				// Exchange numbers run 0001, 0002 and on, across all members.
				changeNo = String.format("%04d", ++changeSeq);
				flg = "1".equals(get("/mymakeapp/coupon_change_type")) ? "1" : "0";	// 1: used at once
				m.coupons.add(new String[] { no, changeNo, flg });
			}
		}
		return app(x("exchange_date", date, "coupon_no", no, "change_no", changeNo, "point", m == null ? "0" : "" + m.point,
				"change_flg", flg));
	}

	// ---- lottery ----

	private String lottery(String path, Member m, String eventNo, String possessionCd) {
		Element ev = null;
		// The last type 18 item with that event_no is the event.
		for (Element i : all(doc, "//items")) if (text(i, "type").equals("18") && text(i, "event_no").equals(eventNo)) ev = i;
		if (m == null || ev == null) return app(x("result", "-1"));
		String key = m.cd + "/" + eventNo;
		// Draws left stay at 0 or more even if lot_count drops below the draws made.
		int left = Math.max(0, Integer.parseInt(text(ev, "lot_count")) - drawsUsed.getOrDefault(key, 0));
		// No period at all ("-1") does not count as over.
		boolean over = period(ev, "event_from", "event_to").equals("0");
		if (path.equals("xml_receive_sortition")) {
			StringBuilder l = new StringBuilder();
			for (Possession h : possessions)
				if (h.memberCd.equals(m.cd) && h.eventNo.equals(eventNo))
					l.append("<coupon>").append(x("possession_cd", h.cd, "coupon_cd", h.couponCd, "is_use", h.isUse)).append("</coupon>");
			// Once the event is over lot_possible is 0, but holdings are still listed.
			return app(x("result", "1", "lot_possible", over ? "0" : "" + left)
					+ "<possession_list>" + l + "</possession_list>");
		}
		if (path.equals("xml_send_sortition")) {
			if (over) return app(x("result", "-3"));
			if (left == 0) return app(x("result", "-2"));
			// The draw is counted before the result, so a miss uses it up too.
			drawsUsed.put(key, drawsUsed.getOrDefault(key, 0) + 1);
			// r runs 0 to 99 against cumulative odds: with odds 10 and 30, r 0 to 9 hits the first
			// coupon, 10 to 39 the second and 40 to 99 misses.
			int r = random.nextInt(100), odds = 0;
			String won = "0", held = "";
			for (Element c : all(ev, "coupon_list/coupon")) {
				odds += Integer.parseInt(text(c, "odds"));
				if (r >= odds) continue;
				int stock = Integer.parseInt(text(c, "stock"));
				if (stock > 0) {	// a prize that has run out is a miss
					((Element) c.getElementsByTagName("stock").item(0)).setTextContent("" + (stock - 1));
					Possession h = new Possession();
					h.cd = held = "" + ++possSeq;
					h.memberCd = m.cd;
					h.eventNo = eventNo;
					h.couponCd = won = text(c, "coupon_cd");
					possessions.add(h);
				}
				// The loop stops at the coupon r fell in, so an empty stock is not passed on to a
				// later coupon.
				break;
			}
			// A miss answers coupon_cd "0" and an empty possession_cd.
			return app(x("result", "1", "coupon_cd", won, "possession_cd", held, "lot_possible", "" + (left - 1)));
		}
		for (Possession h : possessions) {	// xml_send_sortition_coupon: use a held coupon
			if (!h.cd.equals(possessionCd) || !h.memberCd.equals(m.cd) || h.isUse.equals("1")) continue;
			// The empty from tag reads as "", so only the end counts: a coupon_validity already
			// past gives result 2 and the coupon stays unused, while none at all gives "-1" and
			// allows use.
			if (period(ev, "", "coupon_validity").equals("0")) return app(x("result", "2"));
			h.isUse = "1";
			return app(x("result", "1"));
		}
		// No unused holding of this member with that cd answers -1.
		return app(x("result", "-1"));
	}

	// ---- reservations ----

	private String reserve(boolean send, String shopNo, Member m, Map<String, String> p) {
		Element s = null;
		// The last shop with that shop_no is used; an unknown one answers -1.
		for (Element e : all(doc, "/mymakeapp/server/reserve_shops/shop")) if (text(e, "shop_no").equals(shopNo)) s = e;
		if (s == null) return app(x("result", "-1"));
		// A queue is created for any known shop, even by a status query or a refused send.
		List<Reservation> q = queues.computeIfAbsent(shopNo, k -> new ArrayList<>());
		Reservation mine = null;
		for (Reservation r : q) if (m != null && r.memberCd.equals(m.cd)) mine = r;
		// Hours come from the shop or, when it has none, from the shared parent settings.
		boolean open = open(sv(s, "opening") + "-" + sv(s, "closing"));
		if (send) {
			String e = v(p, "e"), size = v(p, "g");
			// Joining (e 1) needs a known member not already waiting, open hours, a name in f and
			// a group size g from 1 to possible_count.
			if (m != null && e.equals("1") && mine == null && open && !v(p, "f").isEmpty() && size.matches("\\d+")
					&& Integer.parseInt(size) >= 1 && Integer.parseInt(size) <= Integer.parseInt(sv(s, "possible_count"))) {
				Reservation r = new Reservation();
				r.memberCd = m.cd;
				r.name = v(p, "f");
				r.size = size;
				q.add(r);
				return app(x("result", "1"));
			}
			// Leaving (e 2) works outside opening hours too.
			if (e.equals("2") && mine != null) {
				q.remove(mine);
				return app(x("result", "1"));
			}
			return app(x("result", "-1"));
		}
		int min = Integer.parseInt(sv(s, "minutes")), idx = q.indexOf(mine);
		// wait_status is 5 when closed, 4 when called, 3 when waiting, 1 with no queue and free
		// seats, else 2; with minutes 10 and this member third of three, my_turn is 3,
		// my_wait_time 20 and wait_time 30.
		String status = !open ? "5" : mine != null ? (mine.called ? "4" : "3") : q.isEmpty() && vacant.contains(shopNo) ? "1" : "2";
		return app(x("result", "1", "shop_no", shopNo, "shop_name", sv(s, "shop_name"), "wait_status", status,
				"msg_none", sv(s, "msg_none"), "msg_wait", sv(s, "msg_wait"), "msg_guide", sv(s, "msg_guide"),
				"msg_after", sv(s, "msg_after"), "msg_notice", sv(s, "msg_notice"), "opening", sv(s, "opening"),
				"closing", sv(s, "closing"), "is_24", sv(s, "opening").equals("00:00") && sv(s, "closing").equals("24:00") ? "1" : "0",
				"possible_count", sv(s, "possible_count"), "wait_group_count", "" + q.size(), "wait_time", "" + q.size() * min,
				"my_turn", idx < 0 ? "" : "" + (idx + 1), "my_wait_time", idx < 0 ? "" : "" + idx * min,
				"is_bluetus", sv(s, "is_bluetus"), "no_reception_bluetus_msg", sv(s, "no_reception_bluetus_msg"))
				+ (sv(s, "device_id").isEmpty() ? "" : "<bluetus>" + x("device_id", sv(s, "device_id"), "strength",
						sv(s, "strength"), "check_count", sv(s, "check_count"), "timeout", sv(s, "timeout")) + "</bluetus>"));
	}

	/** A shop's setting, or the one all shops share (the parent's). */
	private static String sv(Element shop, String tag) {
		String s = text(shop, tag);
		// An empty or missing value falls back to the same tag on the parent element.
		return s.isEmpty() ? text((Element) shop.getParentNode(), tag) : s;
	}

	// ---- time ----

	private String now(String pattern) {
		// Formats in the JVM's default time zone, with a new formatter each call.
		return new SimpleDateFormat(pattern).format(new Date(now != null ? now : System.currentTimeMillis()));
	}

	/** "1" inside the item's from..to, "0" outside, "-1" when it has no period (0000-... means open-ended). */
	private String period(Element item, String from, String to) {
		String a = text(item, from), b = text(item, to), t = now("yyyy-MM-dd HH:mm:ss");
		// A to date starting 0000 counts as no end.
		if (b.startsWith("0000")) b = "";
		if (a.isEmpty() && b.isEmpty()) return "-1";
		// Compared as strings, which order like times in the yyyy-MM-dd HH:mm:ss form; both bounds
		// are inclusive and an empty from has no start. From "2024-04-01 10:00:00" and to
		// "0000-00-00 00:00:00" at 2024-05-01 give "1".
		return (a.isEmpty() || a.compareTo(t) <= 0) && (b.isEmpty() || t.compareTo(b) <= 0) ? "1" : "0";
	}

	/** Whether now is within "HH:mm-HH:mm". */
	private boolean open(String hours) {
		String t = now("HH:mm"), h[] = hours.split("-");
		// Start inclusive, end exclusive, as HH:mm strings, so closing "24:00" covers the rest of
		// the day and a span over midnight such as "22:00-02:00" is never open; a value without
		// "-" throws.
		return t.compareTo(h[0]) >= 0 && t.compareTo(h[1]) < 0;
	}

	private String key() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 8; i++) s.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
		return s.toString();
	}

	// ---- XML ----

	private static String app(String inner) {
		// Every XML answer has mymakeapp as root, with no attributes anywhere.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><mymakeapp>" + inner + "</mymakeapp>";
	}

	/** <k>v</k> for each pair. */
	private static String x(String... kv) {
		StringBuilder s = new StringBuilder();
		// Values are escaped and null becomes an empty element; an odd number of arguments throws.
		for (int i = 0; i < kv.length; i += 2)
			s.append('<').append(kv[i]).append('>').append(esc(kv[i + 1])).append("</").append(kv[i]).append('>');
		return s.toString();
	}

	private static String esc(String s) {
		// & is replaced first so the entities added after it are not escaped again; quotes stay as
		// they are, since values only go into text content.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Writes the children of e, leaving out the server's own elements (s="1"). */
	private static void write(Element e, StringBuilder s) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element c = (Element) n;
				// An element with s="1" is left out with all it holds; the rest lose their
				// attributes, and comments and processing instructions are dropped.
				if (c.getAttribute("s").equals("1")) continue;
				s.append('<').append(c.getTagName()).append('>');
				write(c, s);
				s.append("</").append(c.getTagName()).append('>');
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				// CDATA is written out as escaped text.
				s.append(esc(n.getNodeValue()));
			}
		}
	}

	private static void strip(Node e) {
		for (Node n = e.getFirstChild(), next; n != null; n = next) {
			// next is read before removeChild, which would otherwise cut the walk short.
			next = n.getNextSibling();
			if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().isEmpty()) e.removeChild(n);
			else strip(n);
		}
	}

	/** Text of e's first child element named tag, or "". */
	private static String text(Element e, String tag) {
		// A null element or empty tag give "", which period() relies on for a missing item or
		// bound.
		if (e == null || tag.isEmpty()) return "";
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getTagName().equals(tag)) return n.getTextContent();
		return "";
	}

	private Element one(String xpath) {
		List<Element> l = all(doc, xpath);
		return l.isEmpty() ? null : l.get(0);
	}

	private static List<Element> all(Object context, String xpath) {
		List<Element> l = new ArrayList<>();
		try {
			// context may be the Document or an Element, against which relative paths such as
			// "coupon_list/coupon" resolve; a bad expression or a matched node that is not an
			// element throws IllegalArgumentException naming the path.
			NodeList n = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, context, XPathConstants.NODESET);
			for (int i = 0; i < n.getLength(); i++) l.add((Element) n.item(i));
		} catch (Exception e) {
			throw new IllegalArgumentException(xpath, e);
		}
		return l;
	}

	private static List<String> list(String csv) {
		List<String> l = new ArrayList<>();
		// "a, b,,c" gives [a, b, c]; an empty string gives an empty list.
		for (String s : csv.split(",")) if (!s.trim().isEmpty()) l.add(s.trim());
		return l;
	}

	private static String v(Map<String, String> p, String k) { return p.getOrDefault(k, ""); }

	// ---- files ----

	private static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>"
			+ "endobj\n3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 210 297]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";

	/** A solid-colour PNG whose colour comes from the name; "top..." banners are 2:1, the rest square. */
	static byte[] png(String name) throws IOException {
		// "top_banner2" is drawn 640 by 320, a name such as "coupon" 160 by 160.
		boolean wide = name.startsWith("top");
		int w = wide ? 640 : 160, h = wide ? 320 : 160, c = name.hashCode() * 0x9E3779B1;	// names one letter apart get far colours
		// A row is one filter byte, left 0 for no filter, then three bytes per pixel: 481 bytes at
		// width 160.
		byte[] row = new byte[1 + 3 * w], raw = new byte[row.length * h];
		for (int i = 0; i < w; i++) {
			// Each channel is 96 plus seven bits of c, so 96 to 223.
			row[1 + 3 * i] = (byte) (96 + (c & 127));
			row[2 + 3 * i] = (byte) (96 + (c >> 8 & 127));
			row[3 + 3 * i] = (byte) (96 + (c >> 16 & 127));
		}
		for (int y = 0; y < h; y++) System.arraycopy(row, 0, raw, y * row.length, row.length);
		ByteArrayOutputStream o = new ByteArrayOutputStream(), z = new ByteArrayOutputStream();
		// DeflaterOutputStream writes a zlib stream, the form IDAT data takes.
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw); }
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		// Width, height, bit depth 8 and colour type 2 (RGB); the last three bytes stay 0 from
		// allocate, meaning deflate, standard filtering and no interlace.
		chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return o.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(o);
		// The CRC covers the type and the data, not the length.
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(ISO_8859_1));
		crc.update(data);
		// DataOutputStream adds no buffering, so the bytes reach o without a flush.
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
