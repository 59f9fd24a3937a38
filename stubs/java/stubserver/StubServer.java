// Stand-in for the app's server (not the real one): its TCP protocol and its files over HTTP.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server, written from the app's request and Ack classes; not the real server.
 * TCP: one request per connection, read up to {@code </ApplyData>}, answered with header lines and a
 * {@code <Return>} body in one write, then closed. HTTP: {@code /dir.png}, {@code /thumb/*.png},
 * {@code /media/<Id><ext>} (placeholders in stubs/www) and uploads under {@code dataDir/www}, with byte ranges;
 * hand-written because the JDK's HttpServer refuses the raw UTF-8 paths (Chinese user names) that HttpURLConnection sends.
 * The catalog is read from stubs/catalog.txt (the folder is {@code -Dstubserver.home}, default "stubs");
 * accounts, favourites, steps and blogs live in memory.
 */
public class StubServer {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String[] PRODUCT = { "", "oneMonth", "threeMonth", "halfYear", "forever" }; // ProductType 1..4
	static final int[] MONTHS = { 0, 1, 3, 6, 0 };

	static class Item { String id, cat, type, name, info, ext, size; }
	static class TypeRow { String id, cat, name, info; int count; }
	static class Acct { String pw, birthday = "", grade = "", start, stop; }
	static class Entry { String id, user, parent, title, info, time; List<String[]> att = new ArrayList<>(); }

	final File home, www, dataWww;
	final String urlHead;
	final Map<String, String[]> catByList = new HashMap<>(), catByData = new HashMap<>(); // cmd -> {code, name}
	final List<TypeRow> types = new ArrayList<>();
	final List<Item> items = new ArrayList<>();
	final Map<String, Item> byMd5 = new HashMap<>();
	final Set<String> codes = new HashSet<>();
	final Map<String, Acct> accts = new HashMap<>();
	final Map<String, LinkedHashMap<String, String[]>> favs = new HashMap<>(); // user -> srcId -> {name, type}
	final Map<String, Entry> steps = new LinkedHashMap<>(), blogs = new LinkedHashMap<>();
	final Map<String, Set<String>> blogFavs = new HashMap<>();
	int nextId = 1;
	LocalDateTime lastBlog = LocalDateTime.MIN;
	ServerSocket tcp, http;

	StubServer(int httpPort, File dataDir) throws IOException {
		home = new File(System.getProperty("stubserver.home", "stubs"));
		www = new File(home, "www");
		dataWww = new File(dataDir, "www").getCanonicalFile();
		urlHead = "http://127.0.0.1:" + httpPort;
		for (String line : Files.readAllLines(new File(home, "catalog.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (line.startsWith("#") || f.length < 2) continue;
			if (f[0].equals("C")) { catByList.put(f[3], new String[] { f[1], f[2] }); catByData.put(f[4], new String[] { f[1], f[2] }); }
			else if (f[0].equals("T")) { TypeRow t = new TypeRow(); t.id = f[1]; t.cat = f[2]; t.name = f[3]; t.info = f[4]; types.add(t); }
			else if (f[0].equals("I")) {
				Item i = new Item(); i.id = f[1]; i.cat = f[2]; i.type = f[3]; i.name = f[4]; i.info = f[5]; i.ext = f[6]; i.size = f[7];
				items.add(i); byMd5.put(md5(i.name), i);
			} else if (f[0].equals("V")) codes.add(f[1]);
		}
		for (TypeRow t : types) for (Item i : items) if (i.type.equals(t.id)) t.count++;
	}

	/** Starts the TCP protocol and the HTTP file server on 127.0.0.1 in daemon threads and returns at once. */
	public static StubServer start(int tcpPort, int httpPort, File dataDir) throws IOException {
		StubServer s = new StubServer(httpPort, dataDir);
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		s.tcp = listen(lo, tcpPort, s::serveTcp);
		s.http = listen(lo, httpPort, s::serveHttp);
		return s;
	}

	static ServerSocket listen(InetAddress lo, int port, Consumer<Socket> serve) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(lo, port));
		daemon(() -> {
			while (!ss.isClosed()) {
				try { Socket c = ss.accept(); daemon(() -> serve.accept(c)).start(); } catch (IOException e) { }
			}
		}).start();
		return ss;
	}

	public void stop() {
		try { tcp.close(); http.close(); } catch (IOException e) { }
	}

	public static void main(String[] args) throws Exception {
		int tcpPort = args.length > 0 ? Integer.parseInt(args[0]) : 9190, httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 9191;
		File dir = args.length > 2 ? new File(args[2]) : Files.createTempDirectory("stubserver").toFile();
		start(tcpPort, httpPort, dir);
		System.out.println("Server stand-in: protocol on 127.0.0.1:" + tcpPort + ", files at http://127.0.0.1:" + httpPort + ", data in " + dir);
		Thread.currentThread().join();
	}

	static Thread daemon(Runnable r) { Thread t = new Thread(r); t.setDaemon(true); return t; }

	// ---------- TCP ----------

	void serveTcp(Socket c) {
		try (c) {
			c.setSoTimeout(60000);
			InputStream in = c.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[65536], end = "</ApplyData>".getBytes(StandardCharsets.US_ASCII);
			for (int n; !contains(buf, end) && (n = in.read(b)) > 0;) buf.write(b, 0, n);
			if (buf.size() == 0) return;
			OutputStream out = c.getOutputStream();
			out.write(handle(buf.toString(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) { }
	}

	static boolean contains(ByteArrayOutputStream buf, byte[] end) {
		byte[] a = buf.toByteArray(); // requests are small apart from attachments; good enough for a stand-in
		outer: for (int i = a.length - end.length; i >= 0; i--) {
			for (int j = 0; j < end.length; j++) if (a[i + j] != end[j]) continue outer;
			return true;
		}
		return false;
	}

	synchronized String handle(String req) {
		String cmd = "", user = "";
		for (String line : req.split("\n")) {
			if (line.startsWith("<")) break;
			if (line.startsWith("Command:")) cmd = line.substring(8).trim();
			if (line.startsWith("Userid:")) user = line.substring(7).trim();
		}
		int at = req.indexOf("<ApplyData>");
		String body = at < 0 ? "" : req.substring(at);
		StringBuilder r = new StringBuilder();
		String err;
		try {
			err = dispatch(cmd, user, body, r);
		} catch (Exception e) {
			err = "ServerError|" + e;
		}
		String xml = err == null ? "<ErrorId>None</ErrorId>" + r
				: "<ErrorId>" + esc(err.substring(0, err.indexOf('|'))) + "</ErrorId><ErrorInfo>" + esc(err.substring(err.indexOf('|') + 1)) + "</ErrorInfo>";
		String head = "Command:" + cmd + "_ACK\nFrom:srv\nExpires:90\nUserid:" + user + "\nContentLength:";
		String tail = "\n<?xml version=\"1.0\"?>\n<Return>" + xml + "</Return>";
		return head + String.format("%010d", head.length() + 10 + tail.length()) + tail;
	}

	/** Appends the reply's elements to r; returns null on success or "ErrorId|ErrorInfo". */
	String dispatch(String cmd, String user, String body, StringBuilder r) throws IOException {
		String top = body.replaceAll("(?s)<Attach>.*?</Attach>", "");
		String name = tag(top, "Name"), now = LocalDateTime.now().format(TIME);
		LocalDate today = LocalDate.now();
		Acct a = accts.get(name);
		if (catByList.containsKey(cmd) || catByData.containsKey(cmd)) {
			boolean list = catByList.containsKey(cmd);
			String code = (list ? catByList : catByData).get(cmd)[0], filter = tag(top, "Fliter"), mtid = tag(top, "MTID");
			List<Object> rows = new ArrayList<>();
			if (list) for (TypeRow t : types) if (t.cat.equals(code) && match(filter, t.name, t.info)) rows.add(t);
			for (Item i : items)
				if (list ? i.cat.equals(code) && i.type.isEmpty() && match(filter, i.name, i.info) : i.type.equals(mtid)) rows.add(i);
			int count = num(tag(top, "Count"), 0), off = Math.max(0, num(tag(top, "CurrentCount"), 0));
			if (count <= 0) count = 20;
			x(r, "Time", now);
			for (Object o : rows.subList(Math.min(off, rows.size()), Math.min(off + count, rows.size()))) {
				if (o instanceof Item) data(r, (Item) o);
				else { TypeRow t = (TypeRow) o; r.append("<Type>"); x(r, "MTID", t.id); x(r, "MCNT", t.count); x(r, "Name", t.name); x(r, "Info", t.info); r.append("</Type>"); }
			}
			return null;
		}
		switch (cmd) {
		case "LOGIN_SRV":
			if (a == null || !a.pw.equals(tag(top, "Password"))) return "LoginFailed|用户名或密码错误";
			account(r, a);
			x(r, "UserLevel", "0");
			return null;
		case "REG_USER":
			if (name.isEmpty() || a != null) return "UserExists|用户名为空或已存在";
			a = new Acct();
			a.pw = tag(top, "Password");
			a.start = today.toString();
			a.stop = today.minusDays(1).toString();
			accts.put(name, a);
			account(r, a);
			return null;
		case "GET_PASSWORD":
			return a == null ? "NoUser|没有这个用户" : null;
		case "MODI_USER_INFO":
			if (a == null) return "NoUser|没有这个用户";
			if (!tag(top, "Password").isEmpty()) a.pw = tag(top, "Password");
			a.birthday = tag(top, "Birthday");
			a.grade = tag(top, "Grade");
			return null;
		case "VERIFY_CODE": {
			String code = tag(top, "InvateString");
			if (!code.isEmpty() && !codes.contains(code)) return "BadCode|邀请码无效";
			x(r, "InvateString", code);
			return null;
		}
		case "BUY_NOTICE": {
			a = accts.get(user);
			int p = num(tag(top, "ProductType"), -1);
			if (a == null) return "NoUser|没有这个用户";
			if (p < 1 || p >= PRODUCT.length) return "BadProduct|没有这个产品";
			LocalDate from = LocalDate.parse(a.stop).isAfter(today) ? LocalDate.parse(a.stop) : today;
			a.stop = (p == 4 ? LocalDate.of(2099, 12, 31) : from.plusMonths(MONTHS[p])).toString();
			return null;
		}
		case "QUERY_MEDIA_DATA": {
			String f = tag(top, "FliterString");
			x(r, "Time", now);
			for (Item i : items) if (match(f, i.name, i.info)) data(r, i);
			return null;
		}
		case "ADD_FAVORITE": {
			Item i = byMd5.get(tag(top, "SrcId"));
			String type = tag(top, "Type");
			favs.computeIfAbsent(user, k -> new LinkedHashMap<>()).put(tag(top, "SrcId"), new String[] { name, type.isEmpty() && i != null ? i.cat : type });
			return null;
		}
		case "QUERY_FAVORITE": {
			String type = tag(top, "Type");
			for (Map.Entry<String, String[]> e : favs.getOrDefault(user, new LinkedHashMap<>()).entrySet()) {
				Item i = byMd5.get(e.getKey());
				if (!type.equals("0") && !type.isEmpty() && !type.equals(e.getValue()[1]) && (i == null || !type.equals(i.cat))) continue;
				if (i == null) {
					i = new Item(); i.id = e.getKey(); i.name = e.getValue()[0]; i.info = ""; i.ext = ""; i.size = "0";
				}
				data(r, i);
			}
			return null;
		}
		case "DELE_FAVORITE":
			return favs.getOrDefault(user, new LinkedHashMap<>()).remove(tag(top, "SrcId")) == null ? "NotFound|没有这个收藏" : null;
		case "ADD_STEP": case "RELEASE_BLOG": case "REPLY_BLOG": {
			boolean reply = cmd.equals("REPLY_BLOG");
			Entry e = new Entry();
			e.id = String.valueOf(nextId++);
			e.user = user;
			e.title = tag(top, "Title");
			e.info = tag(top, "Info");
			e.time = time(tag(top, "Time"), now);
			if (reply) {
				Entry p = blogs.get(tag(top, "BlogParentId"));
				if (p == null || p.parent != null) return "NotFound|没有这个博客";
				e.parent = p.id;
			} else if (cmd.equals("RELEASE_BLOG")) {
				LocalDateTime t = LocalDateTime.now().withNano(0);
				lastBlog = t.isAfter(lastBlog) ? t : lastBlog.plusSeconds(1); // blog times are unique, so LastQTime pages exactly
				e.time = lastBlog.format(TIME);
			}
			saveAttachments(e, body);
			(cmd.equals("ADD_STEP") ? steps : blogs).put(e.id, e);
			x(r, cmd.equals("ADD_STEP") ? "StepId" : reply ? "SubBlogId" : "BlogId", e.id);
			return null;
		}
		case "MODI_STEP": case "MODI_BLOG": {
			boolean step = cmd.equals("MODI_STEP");
			Entry e = (step ? steps : blogs).get(tag(top, step ? "StepId" : "BlogId"));
			if (e == null) return "NotFound|没有这条记录";
			e.title = tag(top, "Title");
			e.info = tag(top, "Info");
			if (step) e.time = time(tag(top, "Time"), e.time);
			if (step || body.contains("<Attach>")) {
				rm(new File(dataWww, "UserData/" + e.user + "/" + e.id));
				e.att.clear();
				saveAttachments(e, body);
			}
			return null;
		}
		case "DELE_STEP": case "DELE_BLOG": {
			Map<String, Entry> m = cmd.equals("DELE_STEP") ? steps : blogs;
			Entry e = m.remove(tag(top, cmd.equals("DELE_STEP") ? "StepId" : "BlogId"));
			if (e == null) return "NotFound|没有这条记录";
			rm(new File(dataWww, "UserData/" + e.user + "/" + e.id));
			m.values().removeIf(c -> e.id.equals(c.parent));
			return null;
		}
		case "QUERY_STEP": {
			String u = who(top, user);
			for (Entry e : steps.values()) {
				if (!e.user.equals(u)) continue;
				r.append("<Step>");
				x(r, "StepId", e.id); x(r, "Title", e.title); x(r, "Info", e.info); x(r, "Time", e.time);
				attachments(r, e);
				r.append("</Step>");
			}
			return null;
		}
		case "QUERY_BLOG": {
			String u = who(top, user), type = tag(top, "Type"), last = tag(top, "LastQTime");
			Set<String> fav = blogFavs.getOrDefault(u, Collections.emptySet()), replied = new HashSet<>();
			for (Entry e : blogs.values()) if (e.parent != null && e.user.equals(u)) replied.add(e.parent);
			if (!Arrays.asList("0", "1", "2", "9").contains(type)) return "BadType|查询类型错误";
			List<Entry> list = new ArrayList<>();
			for (Entry e : blogs.values())
				if (e.parent == null && (last.isEmpty() || last.equals("null") || e.time.compareTo(last) < 0)
						&& (type.equals("9") || type.equals("0") && e.user.equals(u) || type.equals("1") && replied.contains(e.id) || type.equals("2") && fav.contains(e.id)))
					list.add(e);
			list.sort((p, q) -> q.time.compareTo(p.time));
			list = list.subList(0, Math.min(20, list.size()));
			x(r, "LastQTime", list.isEmpty() ? last : list.get(list.size() - 1).time);
			for (Entry e : list) blogStep(r, e);
			return null;
		}
		case "QUERY_BINFO": {
			String id = tag(top, "BlogId");
			if (!blogs.containsKey(id)) return "NotFound|没有这个博客";
			for (Entry e : blogs.values()) if (id.equals(e.parent)) blogStep(r, e);
			return null;
		}
		case "FAVORIATE_BLOG": {
			String id = tag(top, "BlogId");
			if (!blogs.containsKey(id)) return "NotFound|没有这个博客";
			Set<String> fav = blogFavs.computeIfAbsent(user, k -> new HashSet<>());
			if (tag(top, "Type").equals("1")) fav.remove(id); else fav.add(id);
			return null;
		}
		default:
			return "BadCommand|不支持的命令 " + cmd;
		}
	}

	void account(StringBuilder r, Acct a) {
		x(r, "ServiceStart", a.start); x(r, "ServiceStop", a.stop); x(r, "Birthday", a.birthday); x(r, "Grade", a.grade); x(r, "URLHEAD", urlHead);
	}

	void data(StringBuilder r, Item i) {
		r.append("<Data>");
		x(r, "Id", i.id); x(r, "PlayUrl", "/media/" + i.id + i.ext); x(r, "Sketch", "/thumb/" + i.id + ".png");
		x(r, "SrcType", i.ext); x(r, "Size", i.size); x(r, "Name", i.name); x(r, "Info", i.info);
		r.append("</Data>");
	}

	void blogStep(StringBuilder r, Entry e) {
		r.append("<Step>");
		x(r, "Pmid", e.id); x(r, "Title", e.title); x(r, "Info", e.info); x(r, "Time", e.time); x(r, "UserId", e.user);
		attachments(r, e);
		r.append("</Step>");
	}

	void attachments(StringBuilder r, Entry e) {
		for (String[] t : e.att) { r.append("<Attach>"); x(r, "Name", t[0]); x(r, "Ext", t[1]); x(r, "Size", t[2]); r.append("</Attach>"); }
	}

	/** Saves each Attach's Blob as dataDir/www/UserData/user/id/NameExt. */
	void saveAttachments(Entry e, String body) throws IOException {
		Matcher m = Pattern.compile("(?s)<Attach>(.*?)</Attach>").matcher(body);
		while (m.find()) {
			String[] t = { tag(m.group(1), "Name").replaceAll("[/\\\\]", "_"), tag(m.group(1), "Ext"), tag(m.group(1), "Size") };
			File dir = new File(dataWww, "UserData/" + e.user + "/" + e.id);
			dir.mkdirs();
			Files.write(new File(dir, t[0] + t[1]).toPath(), Base64.getMimeDecoder().decode(tag(m.group(1), "Blob")));
			e.att.add(t);
		}
	}

	static void rm(File f) {
		File[] kids = f.listFiles();
		if (kids != null) for (File k : kids) rm(k);
		f.delete();
	}

	static String who(String top, String user) {
		String u = tag(top, "User");
		return u.isEmpty() || u.equals("null") ? user : u;
	}

	static String time(String t, String dflt) { return t.isEmpty() || t.equals("null") ? dflt : t; }

	static boolean match(String f, String name, String info) { return f.isEmpty() || name.contains(f) || info.contains(f); }

	static int num(String s, int dflt) {
		try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return dflt; }
	}

	/** The text of the first {@code <t>} element; values may arrive escaped or not, so this is a plain match. */
	static String tag(String xml, String t) {
		Matcher m = Pattern.compile("(?s)<" + t + ">(.*?)</" + t + ">").matcher(xml);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&") : "";
	}

	static void x(StringBuilder r, String t, Object v) { r.append('<').append(t).append('>').append(esc(String.valueOf(v))).append("</").append(t).append('>'); }

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	static String md5(String s) {
		try {
			return new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))).toString(16);
		} catch (Exception e) { throw new IllegalStateException(e); }
	}

	// ---------- HTTP ----------

	void serveHttp(Socket c) {
		try (c) {
			c.setSoTimeout(30000);
			InputStream in = c.getInputStream();
			String[] req = line(in).split(" "), range = { "" };
			for (String h; !(h = line(in)).isEmpty();) if (h.toLowerCase().startsWith("range:")) range[0] = h.substring(6).trim();
			String path = req.length > 1 ? req[1].replaceAll("\\?.*", "") : "/";
			File f = file(URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8));
			OutputStream out = c.getOutputStream();
			if (f == null) { out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII)); return; }
			byte[] all = Files.readAllBytes(f.toPath());
			int from = 0, to = all.length - 1;
			String head = "200 OK";
			// Only one range of the form bytes=first-last or bytes=first- is read. A suffix range
			// such as bytes=-500 gets the whole file with 200, and a list such as bytes=0-9,20-29
			// gets just its first range, whereas HTTP defines a suffix range as the file's last
			// bytes and lets several ranges come back as a multipart reply.
			Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range[0]);
			if (m.find()) {
				from = Integer.parseInt(m.group(1));
				if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
				head = from >= all.length ? "416 Range Not Satisfiable\r\nContent-Range: bytes */" + all.length
						: "206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + all.length;
				if (from >= all.length) from = to + 1;
			}
			// Every reply carries Connection: close and the socket closes after one request, while
			// HTTP/1.1 otherwise keeps a connection open for further requests.
			out.write(("HTTP/1.1 " + head + "\r\nContent-Length: " + (to - from + 1) + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\nContent-Type: "
					+ (f.getName().endsWith(".png") ? "image/png" : "application/octet-stream") + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			if (!req[0].equals("HEAD")) out.write(all, from, to - from + 1);
			out.flush();
		} catch (Exception e) { }
	}

	/** One header line as UTF-8 without its line end; "" at the end of the stream. */
	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int ch; (ch = in.read()) >= 0 && ch != '\n';) if (ch != '\r') b.write(ch);
		return b.toString(StandardCharsets.UTF_8);
	}

	File file(String path) throws IOException {
		if (path.equals("/dir.png") || path.matches("/thumb/[^/]+\\.png")) return new File(www, "placeholder.png");
		Matcher m = Pattern.compile("/media/(.+)(\\.[^./]+)").matcher(path);
		if (m.matches()) {
			for (Item i : items) if (i.id.equals(m.group(1)) && i.ext.equals(m.group(2))) return new File(www, "placeholder" + i.ext);
			return null;
		}
		File f = new File(dataWww, path).getCanonicalFile();
		return f.isFile() && f.getPath().startsWith(dataWww.getPath() + File.separator) ? f : null;
	}
}
