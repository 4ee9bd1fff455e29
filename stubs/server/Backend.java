/*
 * Stand-in for the app's backend: the index.php (Setting.indexURL) and home.php (Setting.homeURL) server that
 * cn.dratalia.base.*Page post to, written from what those pages send and what their callers parse. JDK HTTP server on
 * loopback, data in memory (fresh at each start), uploaded files (multipart field "upfile") kept and served at
 * http://127.0.0.1:<port>/files/<name>. Module "u" and action "s" pick a handler from ACTIONS (one "u/s" entry each);
 * the caller is known by the session cookie SID set at sign-in. At sign-up each user's IM account is registered on the
 * XMPP server (xmppHost:xmppPort, domain xmppDomain) by in-band registration; no XMPP server just leaves it for the
 * next sign-in. SMS captchas are not sent: they are printed and read back with captcha(mobile).
 * Run alone: java -cp <app classes>:<Maven class path> server.Backend [port [xmppPort]]   (port 0 = a free one)
 * In tests: Backend.start(0); Setting.indexURL = Backend.indexURL(); Setting.homeURL = Backend.homeURL(); ... Backend.stop();
 */
package server;

import cn.dratalia.data.*;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class Backend {
	public static String xmppHost = "127.0.0.1", xmppDomain = "localhost";
	public static int xmppPort = 5222, latestVersion = 1;

	interface Action { Object run(Req q) throws Exception; }

	static final Map<String, Action> ACTIONS = new HashMap<>();
	static final Set<String> OPEN = Set.of("signup", "signin", "forgetpasswd", "version", "sys");
	static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
	static final SecureRandom RND = new SecureRandom();
	static final String ZERO = "0000-00-00 00:00:00", MOBILE = "1\\d{10}";
	static final long DAY = 86400000L;
	static HttpServer http;
	static String base;
	static Db d;
	static int caller;

	static class User {
		UserAccount a = new UserAccount();
		UserInfo i = new UserInfo();
		IMUser im = new IMUser();
		String pwd, mtime;
		int sid;
		boolean imOk;
	}

	static class Db {
		int seq = 1000, hidSeq = 100000;
		Map<Integer, User> users = new LinkedHashMap<>();
		Map<Integer, UserAvatar> pics = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		Map<String, Integer> sessions = new HashMap<>();
		Map<String, String[]> captchas = new HashMap<>();
		List<Location> locs = new ArrayList<>();
		List<PlaceUser> placeUsers = new ArrayList<>();
		List<Share> shares = new ArrayList<>();
		List<SharePhoto> sharePhotos = new ArrayList<>();
		List<ShareLike> shareLikes = new ArrayList<>();
		List<ShareComment> shareComments = new ArrayList<>();
		List<SecretDescription> secrets = new ArrayList<>();
		List<SecretPhoto> secretPhotos = new ArrayList<>();
		List<SecretDescriptionComment> secretComments = new ArrayList<>();
		List<SecretDescriptionUser> sdus = new ArrayList<>();
		List<SecretDialog> dialogs = new ArrayList<>();
		List<Friend> friends = new ArrayList<>();
		List<FriendRequest> requests = new ArrayList<>();
		List<BXAudio> audios = new ArrayList<>();
		List<BXPhoto> photos = new ArrayList<>();
		List<Notification> notes = new ArrayList<>();
		List<Map<String, String>> records = new ArrayList<>(); // crash reports, installations, feedback, mails
	}

	static class Req {
		Map<String, String> p = new HashMap<>();
		String fileName, cookie, ip;
		byte[] file;
		User me;
		int hid;

		String s(String k) { String v = p.get(k); return v == null ? "" : v; }
		int i(String k) { try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return 0; } }
		double d(String k) { try { return Double.parseDouble(s(k).trim()); } catch (NumberFormatException e) { return -1000; } }
	}

	// ---------------------------------------------------------------- start, stop, test hooks

	public static synchronized int start(int port) throws IOException {
		stop();
		d = new Db();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", Backend::handle);
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		return http.getAddress().getPort();
	}

	public static void stop() {
		HttpServer server;
		synchronized (Backend.class) { server = http; http = null; }
		// outside the lock: stopping waits for a request in flight, which needs the lock to finish
		if (server != null) server.stop(0);
	}

	public static String indexURL() { return base + "/mobile/index.php"; }

	public static String homeURL() { return base + "/mobile/home.php"; }

	/** The last SMS captcha generated for the mobile number, or null. */
	public static synchronized String captcha(String mobile) {
		String[] c = d == null ? null : d.captchas.get(mobile);
		return c == null ? null : c[0];
	}

	public static void main(String[] args) throws IOException {
		if (args.length > 1) xmppPort = Integer.parseInt(args[1]);
		start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("indexURL=" + indexURL());
		System.out.println("homeURL=" + homeURL());
	}

	// ---------------------------------------------------------------- transport

	static void handle(HttpExchange x) throws IOException {
		byte[] out;
		int code = 200;
		String type = "application/json; charset=utf-8";
		try {
			String path = x.getRequestURI().getPath();
			Req q = parse(x);
			Object r;
			synchronized (Backend.class) {
				String u = q.s("u"), key = u + "/" + q.s("s");
				Integer hid = q.cookie == null ? null : d.sessions.get(q.cookie);
				q.me = hid == null ? null : d.users.get(hid);
				q.hid = caller = q.me == null ? 0 : hid;
				q.cookie = null;
				Action a = ACTIONS.get(key);
				if (path.startsWith("/files/")) r = d.files.get(path.substring(7));
				else if (a == null) { System.err.println("[backend] no action " + key); r = null; }
				else r = q.me == null && !OPEN.contains(u) ? res(0) : a.run(q);
			}
			if (q.cookie != null) x.getResponseHeaders().add("Set-Cookie", "SID=" + q.cookie + "; path=/");
			if (r instanceof byte[]) type = "application/octet-stream";
			if (r == null) code = 404;
			out = r == null ? new byte[0] : r instanceof byte[] ? (byte[]) r : G.toJson((JsonElement) r).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	static Req parse(HttpExchange x) throws IOException {
		Req q = new Req();
		byte[] body = x.getRequestBody().readAllBytes();
		form(q, x.getRequestURI().getRawQuery());
		String ct = x.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.startsWith("multipart/")) {
			String s = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : s.split(Pattern.quote("--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1")))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
				if (!n.find()) continue;
				byte[] v = part.substring(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)).getBytes(StandardCharsets.ISO_8859_1);
				Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
				if (f.find()) { q.fileName = f.group(1); q.file = v; }
				else q.p.put(n.group(1), new String(v, StandardCharsets.UTF_8));
			}
		} else form(q, new String(body, StandardCharsets.UTF_8));
		Matcher c = Pattern.compile("SID=([0-9a-f]+)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Cookie")));
		q.cookie = c.find() ? c.group(1) : null;
		q.ip = x.getRemoteAddress().getAddress().getHostAddress();
		return q;
	}

	static void form(Req q, String s) {
		if (s != null) for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (!kv.isEmpty()) q.p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
		}
	}

	// ---------------------------------------------------------------- helpers

	static void on(String key, Action a) { ACTIONS.put(key, a); }

	static JsonObject res(int result) { JsonObject r = new JsonObject(); r.addProperty("result", result); return r; }

	static JsonObject ok(Object... kv) { return with(res(1), kv); }

	static JsonObject with(JsonObject r, Object... kv) {
		for (int k = 0; k < kv.length; k += 2) r.add((String) kv[k], tree(kv[k + 1]));
		return r;
	}

	static JsonElement tree(Object o) {
		if (o instanceof JsonElement) return (JsonElement) o;
		return G.toJsonTree(o instanceof Stream ? ((Stream<?>) o).collect(Collectors.toList()) : o);
	}

	static String now() { return time(System.currentTimeMillis()); }

	static String time(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }

	static long ms(String t) {
		try { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t).getTime(); } catch (ParseException e) { return 0; }
	}

	static boolean recent(String t, long span) { return System.currentTimeMillis() - ms(t) < span; }

	static String token(int bytes) { byte[] b = new byte[bytes]; RND.nextBytes(b); return String.format("%0" + bytes * 2 + "x", new java.math.BigInteger(1, b)); }

	static double dist(double la1, double lo1, double la2, double lo2) {
		double r = Math.PI / 180, a = Math.pow(Math.sin((la2 - la1) * r / 2), 2) + Math.cos(la1 * r) * Math.cos(la2 * r) * Math.pow(Math.sin((lo2 - lo1) * r / 2), 2);
		return 12742000 * Math.asin(Math.sqrt(a));
	}

	static Object get(Object o, String f) {
		try { return o.getClass().getField(f).get(o); } catch (ReflectiveOperationException e) { return null; }
	}

	static void set(Object o, String f, Object v) {
		try { o.getClass().getField(f).set(o, v); } catch (ReflectiveOperationException | IllegalArgumentException e) { }
	}

	static int id(Object o) { return (Integer) get(o, "primid"); }

	static <T> T find(Collection<T> l, int id) { return first(l, t -> id(t) == id); }

	static <T> T first(Collection<T> l, Predicate<T> p) { return l.stream().filter(p).findFirst().orElse(null); }

	static <T> List<T> of(Collection<T> l, Predicate<T> p) { return l.stream().filter(p).collect(Collectors.toList()); }

	static <T> T live(Collection<T> l, int id) { return first(l, t -> id(t) == id && Objects.equals(get(t, "status"), 1)); }

	/** Copies the request fields named like the object's fields (not its keys or status). */
	static <T> T fill(T o, Req q) {
		for (Field f : o.getClass().getFields()) {
			String n = f.getName();
			if (!q.p.containsKey(n) || n.equals("primid") || n.equals("userprimid") || n.equals("status")) continue;
			set(o, n, f.getType() == int.class ? (Object) q.i(n) : f.getType() == double.class ? (Object) q.d(n) : q.s(n));
		}
		return o;
	}

	/** A new row of the caller: request fields, a new primid, times now, status 1. */
	static <T> T row(T o, Req q) {
		fill(o, q);
		String t = now();
		set(o, "primid", ++d.seq);
		set(o, "userprimid", q.hid);
		set(o, "createtime", t);
		set(o, "updatetime", t);
		set(o, "status", 1);
		return o;
	}

	/** Keeps the uploaded file and points the row's name, path and size fields at it. */
	static <T> T file(T o, Req q) {
		String ext = q.fileName != null && q.fileName.contains(".") ? q.fileName.substring(q.fileName.lastIndexOf('.') + 1).toLowerCase() : "bin";
		String name = id(o) + "." + ext, url = base + "/files/" + name;
		d.files.put(name, q.file);
		set(o, "filename", name);
		for (String f : new String[] {"path", "bigpath", "largepath", "encodepath", "thumbpath"}) set(o, f, url);
		set(o, "ext", ext);
		set(o, "size", q.file.length);
		set(o, "storein", 1);
		return o;
	}

	static UserAvatar pic(Req q) { UserAvatar a = file(row(new UserAvatar(), q), q); d.pics.put(a.primid, a); return a; }

	/** Rows in the time window [begin, end) of the named time field, newest first, then begin/offset paging. */
	static <T> List<T> list(Collection<T> l, Predicate<T> keep, Req q, String time, String begin, String end) {
		String b = q.s(begin), e = q.s(end);
		return page(l.stream().filter(keep).filter(t -> { String v = (String) get(t, time); return (b.isEmpty() || v.compareTo(b) >= 0) && (e.isEmpty() || v.compareTo(e) < 0); })
				.sorted(Comparator.comparing((T t) -> (String) get(t, time)).thenComparing(t -> id(t)).reversed()), q);
	}

	static <T> List<T> page(Stream<T> s, Req q) { return s.skip(Math.max(0, q.i("begin"))).limit(q.i("offset") > 0 ? q.i("offset") : 20).collect(Collectors.toList()); }

	static Set<Integer> ids(Collection<?> l, String f) { return l.stream().map(o -> (Integer) get(o, f)).collect(Collectors.toSet()); }

	/** List rows with the client's cache keys: mtype = scope, mlocation = locationid, muserprimid = caller. */
	static JsonArray echo(List<?> l, Req q, int type) {
		JsonArray a = new JsonArray();
		for (Object o : l) {
			JsonObject j = G.toJsonTree(o).getAsJsonObject();
			j.addProperty("mtype", type);
			j.addProperty("mlocation", q.i("locationid"));
			j.addProperty("muserprimid", q.hid);
			a.add(j);
		}
		return a;
	}

	// ---------------------------------------------------------------- users

	static User login(String id) {
		if (id.trim().matches(MOBILE)) return first(d.users.values(), u -> u.a.tel.equals(id.trim()));
		try { return d.users.get(Integer.parseInt(id.trim())); } catch (NumberFormatException e) { return null; }
	}

	static JsonObject signin(User u, Req q) {
		if (!u.imOk) u.imOk = register(u.im);
		u.a.lastlogintime = now();
		u.a.lastloginip = q.ip;
		u.a.logintimes++;
		q.cookie = token(16);
		d.sessions.put(q.cookie, u.a.hid);
		caller = u.a.hid;
		JsonObject r = one(u);
		r.addProperty("hid", u.a.hid);
		return r;
	}

	/** In-band registration of the IM account; true when it exists on the XMPP server afterwards. */
	static boolean register(IMUser im) {
		XMPPConnection c = null;
		try {
			SmackConfiguration.setPacketReplyTimeout(5000);
			ConnectionConfiguration cc = new ConnectionConfiguration(xmppHost, xmppPort, xmppDomain);
			cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			cc.setReconnectionAllowed(false);
			c = new XMPPConnection(cc);
			c.connect();
			c.getAccountManager().createAccount(im.userid, im.passwd);
			return true;
		} catch (Exception e) {
			System.err.println("[backend] IM account " + im.userid + " not registered: " + e);
			return e instanceof XMPPException && ((XMPPException) e).getXMPPError() != null && ((XMPPException) e).getXMPPError().getCode() == 409;
		} finally {
			if (c != null) c.disconnect();
		}
	}

	static UserAvatar pic(int id) { return d.pics.get(id); }

	/** Another user's IM account goes out without its password. */
	static IMUser im(User u) {
		if (u.a.hid == caller) return u.im;
		IMUser m = G.fromJson(G.toJson(u.im), IMUser.class);
		m.passwd = "";
		return m;
	}

	/** One user as objects (getuserinfo and sign-in replies). */
	static JsonObject one(User u) {
		JsonObject r = ok("account", u.a, "userinfo", u.i, "imuser", im(u));
		if (pic(u.a.avatar) != null) r.add("useravatar", tree(pic(u.a.avatar)));
		if (pic(u.i.profilecover) != null) r.add("profilecover", tree(pic(u.i.profilecover)));
		List<Location> ls = of(d.locs, l -> l.userprimid == u.a.hid);
		return with(r, "location", ls, "locationthumb", ls.stream().map(l -> pic(l.thumb)).filter(Objects::nonNull));
	}

	/** The users' bundle as lists; the avatar list's key differs per action. */
	static JsonObject users(JsonObject r, Collection<Integer> ids, String avatarKey) {
		List<User> us = ids.stream().distinct().map(d.users::get).filter(Objects::nonNull).collect(Collectors.toList());
		List<Location> ls = of(d.locs, l -> ids.contains(l.userprimid));
		r.add("account", tree(us.stream().map(u -> u.a)));
		r.add("userinfo", tree(us.stream().map(u -> u.i)));
		r.add(avatarKey, tree(us.stream().map(u -> pic(u.a.avatar)).filter(Objects::nonNull)));
		r.add("profilecover", tree(us.stream().map(u -> pic(u.i.profilecover)).filter(Objects::nonNull)));
		return with(r, "imuser", us.stream().map(Backend::im), "location", ls, "locationthumb", ls.stream().map(l -> pic(l.thumb)).filter(Objects::nonNull));
	}

	/** The friend list's index letter (the name's first Latin letter; others sort under "#"). */
	static void setName(User u, String name) {
		u.a.username = name.trim();
		char c = Character.toUpperCase(u.a.username.charAt(0));
		u.a.sortkey = c >= 'A' && c <= 'Z' ? String.valueOf(c) : "";
	}

	static boolean setInfo(User u, Req q) {
		if (q.i("gender") != 1 && q.i("gender") != 2 || !q.s("birthday").matches("\\d{4}-\\d{2}-\\d{2}")) return false;
		u.i.gender = q.i("gender");
		u.i.birthday = q.s("birthday");
		u.i.hometown = q.i("hometown");
		u.i.city = q.i("city");
		u.mtime = now();
		return true;
	}

	static SecretUserInfo secretInfo(User u) {
		SecretUserInfo s = new SecretUserInfo();
		s.primid = u.sid;
		s.userprimid = u.a.hid;
		s.name = u.a.username;
		s.imuserid = u.im.userid;
		try { s.age = Period.between(LocalDate.parse(u.i.birthday), LocalDate.now()).getYears(); } catch (RuntimeException e) { }
		s.gender = u.i.gender;
		s.createtime = u.a.registertime;
		s.description = u.i.description;
		s.updatetime = u.mtime;
		s.avatar = u.a.avatar;
		s.avatarpath = pic(u.a.avatar) == null ? "" : pic(u.a.avatar).bigpath;
		s.bluravatar = "";
		s.status = 1;
		return s;
	}

	static JsonObject captchaSend(String mobile) {
		String code = String.format("%06d", RND.nextInt(1000000));
		d.captchas.put(mobile, new String[] {code, String.valueOf(System.currentTimeMillis())});
		System.out.println("[backend] captcha " + mobile + " " + code);
		return res(1);
	}

	static boolean captchaOk(String mobile, String code) {
		String[] c = d.captchas.get(mobile);
		return c != null && c[0].equals(code.trim()) && System.currentTimeMillis() - Long.parseLong(c[1]) < 1800000;
	}

	static boolean isFriend(int fans, int user) { return first(d.friends, f -> f.fans == fans && f.userprimid == user && f.status == 1) != null; }

	static Friend friend(int fans, int user, int on) {
		Friend f = first(d.friends, x -> x.fans == fans && x.userprimid == user);
		if (f == null) {
			d.friends.add(f = new Friend());
			f.primid = ++d.seq;
			f.fans = fans;
			f.userprimid = user;
			f.createtime = now();
		}
		f.isfriend = f.status = on;
		f.updatetime = now();
		d.users.get(fans).i.friendnums = of(d.friends, x -> x.fans == fans && x.status == 1).size();
		return f;
	}

	/** The default location: the user's only one of type 1, and the newest toptime (the app picks by toptime). */
	static void top(Location l) {
		for (Location x : of(d.locs, x -> x.userprimid == l.userprimid && x.type == 1)) { x.type = 0; x.updatetime = now(); }
		l.type = 1;
		l.toptime = l.updatetime = now();
	}

	/** Marks the caller active at the location (a place user there). */
	static void present(Req q, int locationid) {
		Location l = live(d.locs, locationid);
		if (l == null) return;
		PlaceUser p = first(d.placeUsers, x -> x.userprimid == q.hid && x.locationid == l.primid);
		if (p == null) d.placeUsers.add(p = row(new PlaceUser(), new Req()));
		p.userprimid = q.hid;
		p.locationid = l.primid;
		p.gender = q.me.i.gender;
		p.latitude = l.latitude;
		p.longitude = l.longitude;
		p.radius = l.radius;
		p.invisible = 1;
		p.updatetime = now();
	}

	/** Scope 1 friends (and mine), 2 within radius of the location, else all. */
	static Predicate<Share> shareScope(Req q) {
		Location l = find(d.locs, q.i("locationid"));
		int scope = q.i("scope"), radius = q.i("radius") > 0 ? q.i("radius") : l == null ? 0 : l.radius;
		return s -> scope == 1 ? s.userprimid == q.hid || isFriend(q.hid, s.userprimid)
				: scope != 2 || l != null && dist(l.latitude, l.longitude, s.latitude, s.longitude) <= radius;
	}

	static JsonObject shares(List<Share> l, JsonElement rows) {
		Set<Integer> ids = ids(l, "primid"), us = ids(l, "userprimid");
		List<ShareLike> likes = of(d.shareLikes, x -> ids.contains(x.shareprimid));
		List<ShareComment> comments = of(d.shareComments, x -> ids.contains(x.shareprimid));
		us.addAll(ids(likes, "userprimid"));
		us.addAll(ids(comments, "userprimid"));
		return users(ok("share", rows, "sharephoto", of(d.sharePhotos, x -> ids.contains(x.shareprimid)), "sharelike", likes, "sharecomment", comments), us, "avatar");
	}

	static SecretDescriptionUser sdu(SecretDescription s, int hid, Req q) {
		SecretDescriptionUser x = first(d.sdus, y -> y.secretprimid == s.primid && y.userprimid == hid);
		if (x != null) return q == null ? x : fill(x, q);
		d.sdus.add(x = row(new SecretDescriptionUser(), q == null ? new Req() : q));
		x.userprimid = hid;
		x.secretprimid = s.primid;
		x.iscreator = s.userprimid == hid ? 1 : 0;
		x.name = x.iscreator == 1 ? "楼主" : "路人" + of(d.sdus, y -> y.secretprimid == s.primid && y.iscreator == 0).size();
		x.bluravatar = "";
		x.liketime = x.exposuretime = ZERO;
		return x;
	}

	/** A secret exposed within 24 hours cannot be deleted, nor its comments. */
	static boolean locked(SecretDescription s) { return first(d.sdus, x -> x.secretprimid == s.primid && !x.exposuretime.equals(ZERO) && recent(x.exposuretime, DAY)) != null; }

	static Predicate<SecretDescription> secretScope(Req q) {
		Location l = find(d.locs, q.i("locationid"));
		int scope = q.i("scope"), radius = q.i("radius") > 0 ? q.i("radius") : l == null ? 0 : l.radius;
		return s -> scope == 1 ? l != null && dist(l.latitude, l.longitude, s.latitude, s.longitude) <= radius
				: scope != 2 || first(d.sdus, x -> x.secretprimid == s.primid && x.userprimid == q.hid) != null;
	}

	/** Secrets with their participants; real profiles only of secrets whose author is exposed. */
	static JsonObject secrets(JsonObject r, Collection<Integer> ids, String sduKey) {
		List<SecretDescriptionUser> us = of(d.sdus, x -> ids.contains(x.secretprimid));
		Set<Integer> open = ids(of(d.secrets, s -> ids.contains(s.primid) && s.invisible == 1), "primid");
		r.add(sduKey, tree(us));
		r.add("secretuserinfo", tree(ids(us, "userprimid").stream().map(h -> secretInfo(d.users.get(h)))));
		return users(r, ids(of(us, x -> open.contains(x.secretprimid)), "userprimid"), "avatar");
	}

	/** The caller's dialog; one without activity for 24 hours is lost. */
	static SecretDialog dialog(int id, int hid) {
		SecretDialog g = find(d.dialogs, id);
		if (g == null || g.userprimid != hid && g.chatuserprimid != hid) return null;
		if (g.status == 1 && ms(g.lastactivetime) + DAY < System.currentTimeMillis()) {
			g.status = -1;
			g.closetime = time(ms(g.lastactivetime) + DAY);
			g.updatetime = now();
		}
		return g;
	}

	static List<SecretDescription> sendErrors(Req q) {
		return of(d.secrets, s -> s.userprimid == q.hid && s.status == 1 && !recent(s.updatetime, 600000) && of(d.secretPhotos, p -> p.secretprimid == s.primid).size() < s.photonums);
	}

	/** Tells a user about the caller's comment, reply, like or exposure (app 1 share, 3 secret); secret ones name nobody but an exposer. */
	static void note(int to, Req q, int app, int type, int relateprimid, int parentid, String content) {
		if (to == q.hid || !d.users.containsKey(to)) return;
		Notification n = row(new Notification(), new Req());
		n.userprimid = to;
		n.app = app;
		n.type = type;
		n.relateprimid = relateprimid;
		n.parentid = parentid;
		n.content = content;
		n.nums = 1;
		n.relateuserprimid = app == 3 && type != 5 ? 0 : q.hid;
		d.notes.add(n);
	}

	/** The caller's pending friend request named by id, answered with the status. */
	static FriendRequest answer(Req q, int status) {
		FriendRequest r = live(d.requests, q.i("id"));
		if (r == null || r.requested != q.hid) return null;
		r.status = status;
		r.updatetime = now();
		return r;
	}

	static Object record(Req q) { Map<String, String> m = new TreeMap<>(q.p); m.put("hid", String.valueOf(q.hid)); m.put("time", now()); d.records.add(m); return res(1); }

	// ---------------------------------------------------------------- index.php

	static {
		on("signup/hsmscaptchasend", q -> !q.s("tel").matches(MOBILE) ? res(-1) : login(q.s("tel")) != null ? res(-5) : captchaSend(q.s("tel")));
		on("forgetpasswd/gethsmscaptcha", q -> {
			User u = login(q.s("loginid"));
			return u == null || u.a.tel.isEmpty() ? res(-1) : with(captchaSend(u.a.tel), "mobile", u.a.tel);
		});
		on("signup/signup", q -> {
			String m = q.s("mobile");
			if (!m.matches(MOBILE)) return res(-1);
			if (!captchaOk(m, q.s("hsmscaptcha"))) return res(-2);
			if (q.s("passwd").length() < 6 || q.s("passwd").length() > 30) return res(-3);
			if (q.s("realname").trim().isEmpty()) return res(-4);
			if (login(m) != null) return res(-5);
			User u = new User();
			int hid = ++d.hidSeq;
			u.a.primid = u.a.hid = hid;
			setName(u, q.s("realname"));
			u.a.tel = m;
			u.a.registertime = u.mtime = now();
			u.a.registerip = q.ip;
			u.a.status = 1;
			u.a.type = 1;
			u.i.primid = ++d.seq;
			u.i.userprimid = hid;
			u.i.birthday = "0000-00-00";
			u.im.primid = ++d.seq;
			u.im.parentid = hid;
			u.im.usertype = 1;
			u.im.createtime = now();
			u.im.userid = "bigxu_im_" + hid + "_1_" + (100000 + RND.nextInt(900000));
			u.im.passwd = token(8);
			u.im.servicename = xmppDomain;
			u.pwd = q.s("passwd");
			u.sid = ++d.seq;
			d.users.put(hid, u);
			return signin(u, q);
		});
		on("signin/signin", q -> {
			User u = login(q.s("hid"));
			return u == null ? res(-1) : !u.pwd.equals(q.s("pwd")) ? res(-2) : signin(u, q);
		});
		on("signin/signinbymobile", q -> {
			User u = login(q.s("mobile"));
			return u == null ? res(-1) : !captchaOk(u.a.tel, q.s("hsmscaptcha")) ? res(-2) : signin(u, q);
		});
		on("version/getlatestversion", q -> {
			// No build of the app is to be had here: the package for version N is a small placeholder body.
			String name = "bigxu_" + latestVersion + ".apk";
			d.files.putIfAbsent(name, ("placeholder package, version " + latestVersion).getBytes(StandardCharsets.UTF_8));
			return ok("internalversion", latestVersion, "downloadurl", base + "/files/" + name);
		});
		on("sys/crashcontent", Backend::record);
		on("sys/installation", Backend::record);

		// ------------------------------------------------------------ home.php: the caller's account

		on("home/getuserinfo", q -> one(q.me));
		on("home/getservertime", q -> ok("time", System.currentTimeMillis() / 1000));
		on("home/inituserinfo", q -> res(setInfo(q.me, q) ? 1 : -1));
		on("home/updateuserinfo", q -> {
			if (q.s("username").trim().isEmpty() || !setInfo(q.me, q)) return res(-1);
			setName(q.me, q.s("username"));
			q.me.i.description = q.s("description");
			return res(1);
		});
		on("user/getuserinfo", q -> d.users.containsKey(q.i("id")) ? one(d.users.get(q.i("id"))) : res(-1));
		on("user/getuserinfobyimuserid", q -> {
			User u = first(d.users.values(), x -> x.im.userid.equalsIgnoreCase(q.s("imuserid")));
			return u == null ? res(-1) : one(u);
		});
		on("user/getuserlistbykeyword", q -> {
			String k = q.s("key").trim();
			JsonObject r = users(res(1), page(d.users.values().stream().filter(u -> !k.isEmpty() && u.a.status == 1
					&& (u.a.username.contains(k) || String.valueOf(u.a.hid).equals(k) || u.a.tel.equals(k))).map(u -> u.a.hid), q), "avatar");
			r.add("data", r.remove("account"));
			return r;
		});
		on("user/uploadlogo", q -> {
			if (q.file == null) return res(-1);
			UserAvatar a = pic(q);
			q.me.a.avatar = a.primid;
			q.me.mtime = now();
			return ok("data", a);
		});
		on("user/uploadprofilecover", q -> {
			if (q.file == null) return res(-1);
			UserAvatar a = pic(q);
			q.me.i.profilecover = a.primid;
			return ok("data", a);
		});
		on("user/setdefaultlogo", q -> { q.me.a.avatar = 0; return res(1); });
		on("user/defaultprofilecover", q -> { q.me.i.profilecover = 0; return res(1); });
		on("user/updatemobile", q -> {
			String m = q.s("mobile");
			if (!m.matches(MOBILE) || login(m) != null && login(m) != q.me) return res(-2);
			if (!captchaOk(m, q.s("hsmscaptcha"))) return res(-3);
			q.me.a.tel = m;
			return res(1);
		});
		on("user/updateemail", q -> {
			String e = q.s("email").trim();
			if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return res(-1);
			if (first(d.users.values(), u -> u != q.me && u.a.userid.equalsIgnoreCase(e)) != null) return res(-5);
			q.me.a.userid = e;
			q.me.a.active = -1;
			return res(1);
		});
		on("user/updatepasswd", q -> {
			if (!q.me.pwd.equals(q.s("passwd"))) return res(-3);
			if (q.s("new").length() < 6 || q.s("new").length() > 30) return res(-1);
			q.me.pwd = q.s("new");
			return res(1);
		});
		on("setting/setpasswdbyhsmscaptcha", q -> {
			if (q.s("passwd").length() < 6 || q.s("passwd").length() > 30) return res(-1);
			if (!captchaOk(q.me.a.tel, q.s("hsmscaptcha"))) return res(-2);
			q.me.pwd = q.s("passwd");
			return res(1);
		});
		on("setting/sendqrcodetoemail", q -> q.s("email").contains("@") ? record(q) : res(-1));
		on("setting/feedback", q -> q.s("content").trim().isEmpty() ? res(-1) : record(q));

		// ------------------------------------------------------------ locations and place users

		on("location/newlocation", q -> {
			Location l = q.i("id") > 0 ? live(d.locs, q.i("id")) : q.i("instant") == 1 ? first(d.locs, x -> x.userprimid == q.hid && x.instant == 1 && x.status == 1) : null;
			if (l != null && l.userprimid != q.hid || l == null && q.i("id") > 0) return res(-1);
			if (l == null && q.i("instant") != 1 && of(d.locs, x -> x.userprimid == q.hid && x.instant != 1 && x.status == 1).size() >= 10) return res(-2);
			if (l == null) d.locs.add(l = row(new Location(), q));
			fill(l, q).updatetime = now();
			l.byinstanttime = l.instant == 1 && q.i("manual") == 1 ? time(System.currentTimeMillis() + 3600000) : ZERO;
			if (l.type == 1) top(l);
			if (q.file != null) l.thumb = pic(q).primid;
			return ok("data", l, "thumb", pic(l.thumb) == null ? new JsonObject() : pic(l.thumb));
		});
		on("location/default", q -> {
			Location l = live(d.locs, q.i("id"));
			if (l == null || l.userprimid != q.hid) return res(-1);
			l.toptime = l.updatetime = now(); // the newest toptime is the app's default; the type stays
			return res(1);
		});
		on("location/delete", q -> {
			Location l = live(d.locs, q.i("id"));
			if (l == null || l.userprimid != q.hid) return res(-1);
			l.status = 0;
			l.updatetime = now();
			return res(1);
		});
		on("placeuser/getuserlist", q -> {
			present(q, q.i("id"));
			Set<Integer> seen = new HashSet<>();
			int g = q.i("gender");
			List<PlaceUser> l = list(d.placeUsers, p -> p.userprimid != q.hid && (g != 1 && g != 2 || p.gender == g) && (q.i("avatar") != 1 || d.users.get(p.userprimid).a.avatar > 0)
					&& dist(q.d("latitude"), q.d("longitude"), p.latitude, p.longitude) <= q.i("radius"), q, "updatetime", "beginupdatetime", "endupdatetime");
			l = of(l, p -> seen.add(p.userprimid));
			return users(ok("data", l), ids(l, "userprimid"), "useravatar");
		});
		on("placeuser/getlocationuserlist", q -> {
			int g = q.i("gender");
			double la = q.d("latitude"), lo = q.d("longitude");
			List<Location> l = page(d.locs.stream().filter(x -> x.instant == 1 && x.status == 1 && x.userprimid != q.hid && (g != 1 && g != 2 || d.users.get(x.userprimid).i.gender == g)
					&& (q.i("avatar") != 1 || d.users.get(x.userprimid).a.avatar > 0) && dist(la, lo, x.latitude, x.longitude) >= q.i("mindistance") && dist(la, lo, x.latitude, x.longitude) <= q.i("radius"))
					.sorted(Comparator.comparing(x -> dist(la, lo, x.latitude, x.longitude))), q);
			return users(ok("data", l), ids(l, "userprimid"), "useravatar");
		});
		on("placeuser/clear", q -> {
			for (PlaceUser p : of(d.placeUsers, p -> p.userprimid == q.hid && p.invisible == 1)) { p.invisible = 0; p.updatetime = now(); }
			return res(1);
		});

		// ------------------------------------------------------------ shares

		on("share/newshare", q -> {
			if (q.s("content").trim().isEmpty() && q.i("photonums") <= 0) return res(-1);
			Share s = row(new Share(), q);
			d.shares.add(s);
			present(q, s.locationid);
			return ok("data", s);
		});
		on("share/uploadphoto", q -> {
			Share s = live(d.shares, q.i("shareprimid"));
			if (s == null || s.userprimid != q.hid || q.file == null) return res(-1);
			SharePhoto p = file(row(new SharePhoto(), q), q);
			p.shareprimid = s.primid;
			d.sharePhotos.add(p);
			s.updatetime = now();
			return ok("data", p);
		});
		on("share/comment", q -> {
			Share s = live(d.shares, q.i("id"));
			if (s == null || q.s("content").trim().isEmpty()) return res(-1);
			ShareComment c = row(new ShareComment(), q);
			c.shareprimid = s.primid;
			d.shareComments.add(c);
			s.commentnums++;
			s.updatetime = now();
			note(s.userprimid, q, 1, 1, s.primid, c.primid, c.content);
			if (c.atuserprimid != s.userprimid) note(c.atuserprimid, q, 1, 3, s.primid, c.primid, c.content);
			return ok("data", c);
		});
		on("share/deletecomment", q -> {
			ShareComment c = live(d.shareComments, q.i("id"));
			Share s = c == null ? null : find(d.shares, c.shareprimid);
			if (s == null || c.userprimid != q.hid && s.userprimid != q.hid) return res(-1);
			c.status = 0;
			c.updatetime = s.updatetime = now();
			s.commentnums--;
			return res(1);
		});
		on("share/like", q -> {
			Share s = live(d.shares, q.i("id"));
			if (s == null) return res(-1);
			ShareLike l = first(d.shareLikes, x -> x.shareprimid == s.primid && x.userprimid == q.hid);
			if (l == null) { d.shareLikes.add(l = row(new ShareLike(), q)); l.shareprimid = s.primid; l.status = 0; }
			l.status = 1 - fill(l, q).status;
			l.updatetime = s.updatetime = now();
			s.likenums += l.status == 1 ? 1 : -1;
			if (l.status == 1) note(s.userprimid, q, 1, 2, s.primid, l.primid, "赞了你的分享");
			return ok("islike", l.status, "data", l);
		});
		on("share/deleteshare", q -> {
			Share s = live(d.shares, q.i("id"));
			if (s == null || s.userprimid != q.hid) return res(-1);
			s.status = 0;
			s.updatetime = now();
			return res(1);
		});
		on("placeshare/getlistbycreatetime", q -> {
			List<Share> l = list(d.shares, shareScope(q).and(s -> s.status == 1), q, "createtime", "begintime", "endtime");
			return shares(l, echo(l, q, q.i("scope")));
		});
		on("placeshare/getlistbyupdatetime", q -> {
			List<Share> l = list(d.shares, shareScope(q), q, "updatetime", "begintime", "endtime");
			return shares(l, echo(l, q, q.i("scope")));
		});
		on("share/getsharelistbyuserprimid", q -> {
			List<Share> l = list(d.shares, s -> s.userprimid == q.i("id") && s.status == 1, q, "createtime", "begincreatetime", "endcreatetime");
			return shares(l, tree(l));
		});
		on("share/getlikelist", q -> {
			List<ShareLike> l = list(d.shareLikes, x -> x.shareprimid == q.i("id") && x.status == 1, q, "createtime", "begintime", "endtime");
			return users(ok("data", l), ids(l, "userprimid"), "avatar");
		});
		on("share/getcommentlist", q -> {
			List<ShareComment> l = list(d.shareComments, x -> x.shareprimid == q.i("id") && x.status == 1, q, "createtime", "begintime", "endtime");
			return users(ok("data", l), ids(l, "userprimid"), "avatar");
		});
		// a share whose photos stopped arriving for 10 minutes is a send error until it is sent again
		on("share/getsenderrorlist", q -> ok("data", of(d.shares, s -> s.userprimid == q.hid && s.status == 1 && !recent(s.updatetime, 600000)
				&& of(d.sharePhotos, p -> p.shareprimid == s.primid).size() < s.photonums)));
		on("share/resend", q -> {
			Share s = live(d.shares, q.i("id"));
			if (s == null || s.userprimid != q.hid) return res(-1);
			s.updatetime = now();
			return res(1);
		});

		// ------------------------------------------------------------ secrets

		on("secret/userinfo", q -> ok("data", secretInfo(q.me)));
		on("secret/description", q -> {
			if (q.s("content").trim().isEmpty() && q.i("pnums") <= 0) return res(-1);
			SecretDescription s = row(new SecretDescription(), q);
			s.photonums = q.i("pnums");
			s.invisibletime = ZERO;
			d.secrets.add(s);
			return ok("data", s, "user", sdu(s, q.hid, q));
		});
		on("secret/uploadphoto", q -> {
			SecretDescription s = live(d.secrets, q.i("secretprimid"));
			if (s == null || s.userprimid != q.hid || q.file == null) return res(-1);
			SecretPhoto p = file(row(new SecretPhoto(), q), q);
			p.secretprimid = s.primid;
			d.secretPhotos.add(p);
			s.updatetime = now();
			return ok("data", p);
		});
		on("secret/getsecretlistbycreatetime", q -> {
			List<SecretDescription> l = list(d.secrets, secretScope(q).and(s -> s.status == 1), q, "createtime", "begintime", "endtime");
			Set<Integer> ids = ids(l, "primid");
			return secrets(ok("data", echo(l, q, q.i("scope")), "photo", of(d.secretPhotos, p -> ids.contains(p.secretprimid)),
					"secretcomment", of(d.secretComments, c -> ids.contains(c.secretdescriptionprimid) && c.status == 1)), ids, "secretdescriptionuser");
		});
		on("secret/getsecretlistbyupdatetime", q -> {
			List<SecretDescription> l = list(d.secrets, secretScope(q), q, "updatetime", "begintime", "endtime");
			Set<Integer> ids = ids(l, "primid");
			return secrets(ok("data", echo(l, q, q.i("scope")), "photo", of(d.secretPhotos, p -> ids.contains(p.secretprimid)),
					"secretcomment", of(d.secretComments, c -> ids.contains(c.secretdescriptionprimid))), ids, "secretdescriptionuser");
		});
		on("secret/getsecretdescriptionuserlistbysecretid", q -> {
			List<SecretDescriptionUser> l = list(d.sdus, x -> x.secretprimid == q.i("id") && x.status == 1, q, "updatetime", "", "");
			return ok("data", l, "secretuserinfo", ids(l, "userprimid").stream().map(h -> secretInfo(d.users.get(h))));
		});
		on("secret/getcommentlistbysecretid", q -> secrets(ok("comment", list(d.secretComments, c -> c.secretdescriptionprimid == q.i("id") && c.status == 1, q,
				"createtime", "begincreatetime", "endcreatetime")), Set.of(q.i("id")), "secretdescriptionuser"));
		on("secret/secretlike", q -> {
			SecretDescription s = live(d.secrets, q.i("id"));
			if (s == null) return res(-1);
			SecretDescriptionUser x = sdu(s, q.hid, q);
			boolean on = x.liketime.equals(ZERO);
			x.liketime = on ? now() : ZERO;
			s.likenums += on ? 1 : -1;
			x.updatetime = s.updatetime = now();
			if (on) note(s.userprimid, q, 3, 2, s.primid, x.primid, "赞了你的私语");
			return ok("data", x);
		});
		// the author's exposure reveals the author; an exposure cannot be taken back within 24 hours
		on("secret/exposure", q -> {
			SecretDescription s = live(d.secrets, q.i("id"));
			if (s == null) return res(-1);
			SecretDescriptionUser x = sdu(s, q.hid, q);
			boolean on = x.exposuretime.equals(ZERO);
			if (!on && recent(x.exposuretime, DAY)) return res(-2);
			x.exposuretime = on ? now() : ZERO;
			s.exposurenums += on ? 1 : -1;
			if (s.userprimid == q.hid) { s.invisible = on ? 1 : 0; s.invisibletime = x.exposuretime; }
			else if (on) note(s.userprimid, q, 3, 5, s.primid, x.primid, "曝光了你的私语");
			x.updatetime = s.updatetime = now();
			return ok("data", s, "secretdescriptionuser", x);
		});
		on("secret/comment", q -> {
			SecretDescription s = live(d.secrets, q.i("id"));
			if (s == null || q.s("content").trim().isEmpty()) return res(-1);
			SecretDescriptionComment c = row(new SecretDescriptionComment(), q);
			c.secretdescriptionprimid = s.primid;
			d.secretComments.add(c);
			SecretDescriptionUser x = sdu(s, q.hid, q);
			x.commentnums++;
			s.commentnums++;
			x.updatetime = s.updatetime = now();
			note(s.userprimid, q, 3, 1, s.primid, c.primid, c.content);
			if (c.atuserprimid != s.userprimid) note(c.atuserprimid, q, 3, 3, s.primid, c.primid, c.content);
			return ok("data", c, "user", x);
		});
		on("secret/deletecomment", q -> {
			SecretDescriptionComment c = live(d.secretComments, q.i("id"));
			SecretDescription s = c == null ? null : find(d.secrets, c.secretdescriptionprimid);
			if (s == null || c.userprimid != q.hid && s.userprimid != q.hid) return res(-1);
			if (locked(s)) return res(-2);
			c.status = 0;
			s.commentnums--;
			sdu(s, c.userprimid, null).commentnums--;
			c.updatetime = s.updatetime = now();
			return res(1);
		});
		on("secret/delete", q -> {
			SecretDescription s = live(d.secrets, q.i("id"));
			if (s == null || s.userprimid != q.hid) return res(-1);
			if (locked(s)) return res(-2);
			s.status = 0;
			s.updatetime = now();
			return res(1);
		});
		on("secret/getsenderrorlist", q -> ok("data", sendErrors(q)));

		// ------------------------------------------------------------ secret dialogs (a chat about a secret)

		on("secret/newdialogbysecretdescription", q -> {
			SecretDescription s = live(d.secrets, q.i("id"));
			int o = q.i("chatid");
			if (s == null || !d.users.containsKey(o) || o == q.hid) return res(-1);
			SecretDialog g = first(d.dialogs, x -> x.parentid == s.primid && x.createtype == 2
					&& (x.userprimid == q.hid && x.chatuserprimid == o || x.userprimid == o && x.chatuserprimid == q.hid));
			if (g != null) return dialog(g.primid, q.hid).status == 1 ? ok("data", g) : res(-2);
			d.dialogs.add(g = row(new SecretDialog(), q));
			SecretDescriptionUser mine = sdu(s, q.hid, q), theirs = sdu(s, o, null);
			g.chatuserprimid = o;
			g.username = mine.name;
			g.userbluravatar = mine.bluravatar;
			g.chatusername = theirs.name;
			g.chatbluravatar = theirs.bluravatar;
			g.visibletime = g.closetime = ZERO;
			g.lastactivetime = g.createtime;
			g.createtype = 2;
			g.parentid = s.primid;
			return ok("data", g);
		});
		on("secret/getdialoglist", q -> {
			List<SecretDialog> l = list(d.dialogs, x -> x.userprimid == q.hid || x.chatuserprimid == q.hid, q, "updatetime", "beginupdatetime", "endupdatetime");
			l.forEach(x -> dialog(x.primid, q.hid));
			Set<Integer> us = ids(l, "userprimid"), open = ids(of(l, x -> x.visible == 1), "userprimid");
			us.addAll(ids(l, "chatuserprimid"));
			open.addAll(ids(of(l, x -> x.visible == 1), "chatuserprimid"));
			return users(ok("data", l, "secretuserinfo", us.stream().map(h -> secretInfo(d.users.get(h)))), open, "avatar");
		});
		on("secret/dialoginfo", q -> {
			SecretDialog g = dialog(q.i("id"), q.hid);
			if (g == null) return res(-1);
			int o = g.userprimid == q.hid ? g.chatuserprimid : g.userprimid;
			SecretDescriptionUser x = first(d.sdus, y -> y.secretprimid == g.parentid && y.userprimid == o);
			return ok("data", g, "secretuserinfo", secretInfo(d.users.get(o)), "secretdescriptionuser", x == null ? new JsonObject() : x);
		});
		on("secret/updatedialog", q -> {
			SecretDialog g = dialog(q.i("id"), q.hid);
			if (g == null) return res(-1);
			if (g.status == 1) { g.lastactivetime = g.updatetime = now(); g.activenums++; }
			return ok("data", g);
		});
		on("secret/closedialog", q -> {
			SecretDialog g = dialog(q.i("id"), q.hid);
			if (g == null) return res(-1);
			if (g.status != 1) return res(-2);
			g.status = -1;
			g.closetime = g.updatetime = now();
			return res(1);
		});
		// exposure 1 asks for (or grants the other's request for) showing both real profiles, -1 refuses
		on("secret/dialogexposure", q -> {
			SecretDialog g = dialog(q.i("id"), q.hid);
			if (g == null) return res(-1);
			if (g.status != 1) return res(-2);
			if (q.i("exposure") == 1 && g.request > 0 && g.request != q.hid) { g.visible = 1; g.visibletime = now(); }
			else g.request = q.i("exposure") == 1 ? q.hid : 0;
			g.updatetime = now();
			return ok("data", g);
		});

		// each notification is handed out once
		on("notification/getlist", q -> {
			List<Notification> l = list(d.notes, n -> n.userprimid == q.hid, q, "createtime", "", "");
			d.notes.removeAll(l);
			return users(ok("data", l), ids(l, "relateuserprimid"), "useravatar");
		});

		// ------------------------------------------------------------ friends, contacts

		on("friend/getlist", q -> {
			List<Friend> l = list(d.friends, f -> f.fans == q.hid, q, "updatetime", "begintime", "endtime");
			return users(ok("friend", l), ids(l, "userprimid"), "useravatar");
		});
		// recommendations (type 2, once each): friends of the caller's friends; dropped (status 0) once they are friends
		on("friend/getrequestlist", q -> {
			for (Friend f : of(d.friends, f -> f.fans == q.hid && f.status == 1))
				for (Friend g : of(d.friends, g -> g.fans == f.userprimid && g.status == 1 && g.userprimid != q.hid && !isFriend(q.hid, g.userprimid)))
					if (first(d.requests, r -> r.type == 2 && r.requested == q.hid && r.userprimid == g.userprimid) == null) {
						FriendRequest r = row(new FriendRequest(), q);
						r.userprimid = g.userprimid;
						r.requested = q.hid;
						r.type = 2;
						r.content = "共同好友：" + d.users.get(f.userprimid).a.username;
						d.requests.add(r);
					}
			for (FriendRequest r : of(d.requests, r -> r.type == 2 && r.requested == q.hid && r.status == 1 && isFriend(q.hid, r.userprimid))) {
				r.status = 0;
				r.updatetime = now();
			}
			List<FriendRequest> l = list(d.requests, r -> r.requested == q.hid, q, "updatetime", "begintime", "endtime");
			return users(ok("data", l), ids(l, "userprimid"), "useravatar");
		});
		// a request to someone who already asked the caller makes them friends at once
		on("friend/request", q -> {
			User t = d.users.get(q.i("id"));
			if (t == null || t == q.me) return res(-1);
			if (isFriend(q.hid, t.a.hid)) return res(-2);
			FriendRequest r = first(d.requests, x -> x.userprimid == t.a.hid && x.requested == q.hid && x.status == 1 && x.type == 1);
			if (r != null) {
				r.status = 2;
				r.updatetime = now();
				return ok("imuser", im(t), "friend", friend(q.hid, t.a.hid, 1), "friendresponse", friend(t.a.hid, q.hid, 1));
			}
			r = first(d.requests, x -> x.userprimid == q.hid && x.requested == t.a.hid && x.status == 1 && x.type == 1);
			if (r == null) { d.requests.add(r = row(new FriendRequest(), q)); r.requested = t.a.hid; r.type = 1; }
			r.content = q.s("content");
			r.updatetime = now();
			return ok("imuser", im(t), "data", r);
		});
		on("friend/approve", q -> {
			FriendRequest r = answer(q, 2);
			return r == null ? res(-1) : ok("data", friend(q.hid, r.userprimid, 1), "imuser", im(d.users.get(r.userprimid)), "friend", friend(r.userprimid, q.hid, 1));
		});
		for (int status : new int[] {-1, 0}) on(status < 0 ? "friend/refuse" : "friend/ignore", q -> {
			FriendRequest r = answer(q, status);
			return r == null ? res(-1) : ok("data", r, "imuser", im(d.users.get(r.userprimid)));
		});
		on("friend/delete", q -> {
			if (!isFriend(q.hid, q.i("id"))) return res(-1);
			friend(q.hid, q.i("id"), 0);
			if (first(d.friends, f -> f.fans == q.i("id") && f.userprimid == q.hid) != null) friend(q.i("id"), q.hid, 0);
			return res(1);
		});
		on("contact/update", q -> {
			Set<String> tels = new HashSet<>();
			for (JsonElement e : JsonParser.parseString(q.s("content")).getAsJsonArray()) tels.add(e.getAsJsonObject().get("contentvalue").getAsString());
			return users(res(1), of(d.users.values(), u -> u != q.me && tels.contains(u.a.tel)).stream().map(u -> u.a.hid).collect(Collectors.toList()), "useravatar");
		});

		// ------------------------------------------------------------ chat files (the messages go over XMPP)

		on("chat/uploadaudio", q -> {
			if (q.file == null) return res(-1);
			BXAudio a = file(row(new BXAudio(), q), q);
			d.audios.add(a);
			return ok("data", a);
		});
		on("chat/uploadphoto", q -> {
			if (q.file == null) return res(-1);
			BXPhoto p = file(row(new BXPhoto(), q), q);
			d.photos.add(p);
			return ok("data", p);
		});
		on("chat/downaudio", q -> {
			BXAudio a = find(d.audios, q.i("id"));
			return a == null || a.userprimid != q.hid && a.touserprimid != q.hid ? null : d.files.get(a.filename);
		});
		on("chat/downphoto", q -> {
			BXPhoto p = find(d.photos, q.i("id"));
			return p == null || p.userprimid != q.hid && p.touserprimid != q.hid ? null : d.files.get(p.filename);
		});
	}
}
