// Stands in for the app's server (the API under .../index.php/), which can't be had: a small
// working replacement on 127.0.0.1 with in-memory state and reference data from data.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

	static final String DEFAULT_GROUP = "我的好友";

	/** A registered user; ChatApi reads uid, nickname, headsmall and headlarge. */
	public static class User {
		public String uid, phone, password, nickname, name = "", headsmall = "", headlarge = "";
		public String sign = "", age = "", company = "", position = "", city = "", cityid = "";
		public String money = "0", background = "";
		public int sex = 2, userType;
		String token, idState = "未认证";
		final Map<String, String> identification = new LinkedHashMap<String, String>();
		/** friend uid -> group name */
		final Map<String, String> friends = new LinkedHashMap<String, String>();
		final List<String> groups = new ArrayList<String>();
		final Set<String> applies = new LinkedHashSet<String>();
		final Set<String> collects = new LinkedHashSet<String>();
		final List<String> favorites = new ArrayList<String>();
	}

	static class Listing {
		String type, owner;
		int id, contacts;
		long date;
		String status = "1";
		Map<String, String> p;
	}

	static class Moment {
		int id;
		String uid, visible;
		long createtime;
		Map<String, String> p;
		List<String> pics = new ArrayList<String>();
		List<String> likes = new ArrayList<String>();
		List<String[]> replies = new ArrayList<String[]>();
	}

	static class Req {
		String path;
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, List<String>> files = new HashMap<String, List<String>>();
		User me;

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}
	}

	interface Api {
		Object answer(Req r) throws Exception;
	}

	private HttpServer server;
	private ExecutorService pool;
	private final Map<String, Api> api = new HashMap<String, Api>();
	private final Map<String, Object> data;
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<Listing> listings = new ArrayList<Listing>();
	private final List<Map<String, String>> tickets = new ArrayList<Map<String, String>>();
	private final List<Moment> moments = new ArrayList<Moment>();
	private final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	/** Chat group id -> member uids; the chat API keeps it, group/groupUserList reads it. */
	public final Map<String, List<String>> chatGroupMembers = new ConcurrentHashMap<String, List<String>>();
	private final Random random = new Random();
	private int nextId = 1;

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		s.server.setExecutor(s.pool);
		s.server.createContext("/index.php/", s::handleApi);
		s.server.createContext("/files/", s::handleFile);
		s.server.createContext("/page/", s::handlePage);
		s.server.createContext("/tc_sdk/", new ChatApi(s));
		s.makeAdImages();
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String appUrl() {
		return base() + "/index.php/";
	}

	public String chatUrl() {
		return base() + "/tc_sdk/index.php";
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("app API:  " + s.appUrl());
		System.out.println("chat API: " + s.chatUrl());
		Thread.currentThread().join();
	}

	public synchronized User userByToken(String token) {
		String uid = token == null ? null : tokens.get(token.trim());
		return uid == null ? null : users.get(uid);
	}

	public synchronized User user(String uid) {
		return users.get(uid);
	}

	public synchronized List<User> friends(String uid) {
		List<User> list = new ArrayList<User>();
		User u = users.get(uid);
		if (u != null)
			for (String f : u.friends.keySet())
				list.add(users.get(f));
		return list;
	}

	String base() {
		return "http://127.0.0.1:" + port();
	}

	@SuppressWarnings("unchecked")
	private StubServer() throws IOException {
		data = (Map<String, Object>) Json.parse(readData());
		// 账号
		api.put("user/login", this::login);
		api.put("tool/phone_verify", this::phoneVerify);
		api.put("user/register", this::register);
		api.put("user/modifypwd", this::forgetPwd);
		api.put("user/change_phone", this::changePhone);
		api.put("user/detail", this::detail);
		api.put("user/edit_detail", this::editDetail);
		api.put("user/editpassword", this::editPassword);
		api.put("user/accreditation", this::accreditation);
		api.put("user/feedback", this::feedback);
		api.put("user/jubao", this::report);
		// 好友与分组
		api.put("user/applyaddfriend", this::applyFriend);
		api.put("user/agreeaddfriend", this::agreeFriend);
		api.put("user/refuseaddfriend", this::refuseFriend);
		api.put("user/deletefriend", this::deleteFriend);
		api.put("user/friendlistwithgroup", this::friendList);
		api.put("user/group", this::addGroup);
		api.put("user/del_group", this::delGroup);
		api.put("user/search", this::searchUser);
		api.put("group/groupuserlist", this::groupUsers);
		api.put("user/api/favorite", this::favoriteMoving);
		// 票据信息
		for (String type : new String[] { "buy", "sell", "company", "resale", "repurchase" }) {
			final String t = type;
			api.put("bond/" + t, r -> list(r, t, false, false));
			api.put("bond/" + t + "_add", r -> publish(r, t));
		}
		api.put("collect/mycollect", r -> list(r, r.get("type"), true, false));
		api.put("collect/myadd", r -> list(r, r.get("type"), false, true));
		api.put("collect/index", this::collect);
		api.put("bond/complete", this::complete);
		api.put("bond/contact_plus", this::contactPlus);
		// 预警票据、公示催告、支付
		api.put("court/my", r -> myTickets(r, null));
		api.put("court/searchmy", r -> myTickets(r, r.get("no")));
		api.put("court/follow", this::follow);
		api.put("court/del", this::deleteTicket);
		api.put("court/index", this::courtInfo);
		api.put("pay/index", this::pay);
		// 参考数据
		api.put("city/index", r -> ok(data.get("cities")));
		api.put("bank/bank_list", r -> ok(data.get("banks")));
		api.put("bank/index", this::bankLines);
		api.put("shibor/index", this::shibor);
		api.put("slide/index", this::ads);
		api.put("page/index", this::articles);
		// 朋友圈
		api.put("moments/index", this::moments);
		api.put("moments/add", this::addMoment);
		api.put("moments/like", this::like);
		api.put("moments/review", this::review);
		api.put("moments/del", this::deleteMoment);
		api.put("friend/api/detail", this::momentDetail);
		api.put("moments/facepic", this::background);
	}

	private static String readData() throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("data.json");
		if (in != null) {
			try {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		}
		return new String(Files.readAllBytes(new File("stubs/server/stubserver/data.json").toPath()),
				StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- HTTP

	private void handleApi(HttpExchange ex) throws IOException {
		Object answer;
		try {
			Req r = read(ex);
			String path = ex.getRequestURI().getPath().substring("/index.php/".length());
			path = path.replaceAll("/+", "/").replaceAll("^/|/$", "").toLowerCase();
			r.path = path;
			Api a = api.get(path);
			synchronized (this) {
				String auth = ex.getRequestHeaders().getFirst("Authorization");
				if (auth != null && auth.startsWith("OAuth2"))
					r.me = userByToken(auth.substring("OAuth2".length()));
				answer = a == null ? fail(404, "没有这个接口：" + path) : a.answer(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			answer = fail(500, "服务器错误：" + e);
		}
		send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
	}

	private void handleFile(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] b = files.get(path);
		if (b == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String type = path.endsWith(".png") ? "image/png"
				: path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
		send(ex, 200, type, b);
	}

	/** Pages the app opens in a browser: /page/article/ID, /page/court/NO, /page/order/ID. */
	private void handlePage(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getPath().split("/");
		String title = null, body = null;
		synchronized (this) {
			if (parts.length == 4 && parts[2].equals("article")) {
				Map<String, Object> a = find(list("articles"), "id", parts[3]);
				if (a != null) {
					title = (String) a.get("title");
					body = (String) a.get("content");
				}
			} else if (parts.length == 4 && parts[2].equals("court")) {
				Map<String, Object> c = find(list("court"), "no", parts[3]);
				if (c != null) {
					title = "公示催告 " + c.get("no");
					body = c.get("fayuan") + "：" + c.get("content");
				}
			} else if (parts.length == 4 && parts[2].equals("order")) {
				for (Map<String, String> o : orders)
					if (o.get("id").equals(parts[3])) {
						title = "订单 " + o.get("id");
						body = o.get("title") + " " + o.get("price") + "元，未支付";
					}
			}
		}
		if (title == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3><p>" + body + "</p></body></html>";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			parseForm(query, r.p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).trim(), r);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), r.p);
		}
		return r;
	}

	private static void parseForm(String s, Map<String, String> p) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void parseMultipart(byte[] body, String boundary, Req r) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		int pos = text.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length();
			if (text.startsWith("--", start))
				break;
			int next = text.indexOf("\r\n" + delim, start);
			if (next < 0)
				break;
			String part = text.substring(start + 2, next);
			int split = part.indexOf("\r\n\r\n");
			String head = part.substring(0, split);
			String value = part.substring(split + 4);
			String name = headerValue(head, "name");
			String filename = headerValue(head, "filename");
			if (filename != null) {
				String url = store(value.getBytes(StandardCharsets.ISO_8859_1), filename);
				r.files.computeIfAbsent(name, k -> new ArrayList<String>()).add(url);
			} else if (name != null) {
				r.p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
	}

	private static String headerValue(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0)
			i = head.indexOf(";" + key + "=\"");
		if (i < 0)
			return null;
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private String store(byte[] b, String filename) {
		int dot = filename.lastIndexOf('.');
		String path = "/files/" + UUID.randomUUID() + (dot >= 0 ? filename.substring(dot).toLowerCase() : "");
		files.put(path, b);
		return base() + path;
	}

	private void makeAdImages() throws IOException {
		for (Map<String, Object> ad : list("ads")) {
			BufferedImage img = new BufferedImage(64, 24, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = img.getGraphics();
			g.setColor(new Color(Integer.parseInt((String) ad.get("color"), 16)));
			g.fillRect(0, 0, 64, 24);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			ad.put("thumb", store(out.toByteArray(), "ad.png"));
		}
	}

	// ---------------------------------------------------------------- answers

	static Map<String, Object> fail(int code, String msg) {
		Map<String, Object> state = new LinkedHashMap<String, Object>();
		state.put("code", code);
		state.put("errorMsg", msg);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("state", state);
		return m;
	}

	static Map<String, Object> ok(Object data) {
		return okMsg("", data);
	}

	static Map<String, Object> okMsg(String msg, Object data) {
		Map<String, Object> m = fail(0, msg);
		if (data != null)
			m.put("data", data);
		return m;
	}

	/** One page of items, with pageInfo; page and pagesize (or pageSize) come from the request. */
	static Map<String, Object> page(Req r, List<?> items) {
		int size = 20, page = 1;
		String s = r.get("pagesize").isEmpty() ? r.get("pageSize") : r.get("pagesize");
		if (s.matches("\\d+") && Integer.parseInt(s) > 0)
			size = Integer.parseInt(s);
		if (r.get("page").matches("\\d+") && Integer.parseInt(r.get("page")) > 0)
			page = Integer.parseInt(r.get("page"));
		int total = Math.max(1, (items.size() + size - 1) / size);
		int from = Math.min(items.size(), (page - 1) * size);
		Map<String, Object> m = ok(new ArrayList<Object>(items.subList(from, Math.min(items.size(), from + size))));
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("currentPage", page);
		info.put("totalPage", total);
		m.put("pageInfo", info);
		return m;
	}

	private static final Map<String, Object> NOT_LOGGED_IN = fail(2, "请先登录");

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) data.get(key);
	}

	private static Map<String, Object> find(List<Map<String, Object>> items, String key, String value) {
		for (Map<String, Object> m : items)
			if (String.valueOf(m.get(key)).equals(value))
				return m;
		return null;
	}

	@SuppressWarnings("unchecked")
	private String name(String table, String id) {
		Object n = ((Map<String, Object>) ((Map<String, Object>) data.get("names")).get(table)).get(id);
		return n == null ? id : (String) n;
	}

	/** The name of a city from its id ("" when unknown). */
	@SuppressWarnings("unchecked")
	private String cityName(String cityid) {
		for (Map<String, Object> province : list("cities"))
			for (Map<String, Object> c : (List<Map<String, Object>>) province.get("childList"))
				if (String.valueOf(c.get("id")).equals(cityid))
					return (String) c.get("city");
		return "";
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private synchronized String id() {
		return String.valueOf(nextId++);
	}

	// ---------------------------------------------------------------- accounts

	private Map<String, Object> userJson(User u, User viewer) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("uid", u.uid);
		if (u == viewer)
			m.put("token", u.token);
		m.put("nickname", u.nickname);
		m.put("headsmall", u.headsmall);
		m.put("headlarge", u.headlarge);
		m.put("sign", u.sign);
		m.put("name", u.name);
		m.put("phone", u.phone);
		m.put("company", u.company);
		m.put("position", u.position);
		m.put("city", u.city);
		m.put("cityid", u.cityid);
		m.put("age", u.age);
		if (u == viewer)
			m.put("money", u.money);
		m.put("sex", u.sex);
		m.put("_type", u.userType);
		char c = u.nickname.isEmpty() ? '#' : Character.toUpperCase(u.nickname.charAt(0));
		m.put("sort", c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#");
		if (viewer != null && viewer.friends.containsKey(u.uid)) {
			m.put("isFriend", 1);
			m.put("gid", viewer.friends.get(u.uid));
		} else {
			m.put("isFriend", 0);
		}
		return m;
	}

	private User byPhone(String phone) {
		for (User u : users.values())
			if (u.phone.equals(phone))
				return u;
		return null;
	}

	private void newToken(User u) {
		u.token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(u.token, u.uid);
	}

	/** Takes the SMS code sent to phone; false when none was sent or it differs. */
	private boolean takeCode(String phone, String code) {
		String sent = codes.get(phone);
		if (sent == null || !sent.equals(code))
			return false;
		codes.remove(phone);
		return true;
	}

	private Object phoneVerify(Req r) {
		if (!r.get("phone").matches("1\\d{10}"))
			return fail(1, "请输入正确的手机号");
		String code = String.valueOf(1000 + random.nextInt(9000));
		codes.put(r.get("phone"), code);
		// No SMS goes out in this stub; the code is printed and also returned in data, so a client
		// can read it without a phone.
		System.out.println("SMS code for " + r.get("phone") + ": " + code);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		return ok(m);
	}

	private Object register(Req r) {
		String phone = r.get("phone");
		if (phone.isEmpty())
			return fail(1, "请输入手机号");
		if (byPhone(phone) != null)
			return fail(1, "该手机号已注册");
		if (r.get("pw").isEmpty())
			return fail(1, "请输入密码");
		if (!r.get("pw").equals(r.get("repw")))
			return fail(1, "两次输入的密码不一致");
		if (!takeCode(phone, r.get("verify")))
			return fail(1, "验证码错误");
		User u = new User();
		u.uid = id();
		u.phone = phone;
		u.password = r.get("pw");
		u.nickname = phone;
		u.userType = r.get("type").matches("[0-2]") ? Integer.parseInt(r.get("type")) : 0;
		users.put(u.uid, u);
		newToken(u);
		return ok(userJson(u, u));
	}

	private Object login(Req r) {
		User u = byPhone(r.get("phone"));
		if (u == null)
			return fail(1, "该手机号未注册");
		if (!u.password.equals(r.get("pw")))
			return fail(1, "密码错误");
		newToken(u);
		return ok(userJson(u, u));
	}

	private Object forgetPwd(Req r) {
		User u = byPhone(r.get("phone"));
		if (u == null)
			return fail(1, "该手机号未注册");
		if (r.get("newpwd").isEmpty())
			return fail(1, "请输入新密码");
		if (!r.get("newpwd").equals(r.get("conpwd")))
			return fail(1, "两次输入的密码不一致");
		if (!takeCode(u.phone, r.get("verifycode")))
			return fail(1, "验证码错误");
		u.password = r.get("newpwd");
		return ok(null);
	}

	private Object changePhone(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		String phone = r.get("phone");
		User other = byPhone(phone);
		if (other != null && other != r.me)
			return fail(1, "该手机号已被使用");
		if (!takeCode(phone, r.get("phone_verify")))
			return fail(1, "验证码错误");
		r.me.phone = phone;
		return ok(null);
	}

	private Object detail(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		if (r.get("fuid").isEmpty())
			return ok(userJson(r.me, r.me));
		User u = users.get(r.get("fuid"));
		return u == null ? fail(1, "用户不存在") : ok(userJson(u, r.me));
	}

	private Object editDetail(Req r) {
		User u = r.me;
		if (u == null)
			return NOT_LOGGED_IN;
		List<String> pic = r.files.get("pic");
		if (pic != null)
			u.headsmall = u.headlarge = pic.get(0);
		if (r.p.containsKey("nickname"))
			u.nickname = r.get("nickname");
		if (r.p.containsKey("sex") && r.get("sex").matches("[0-2]"))
			u.sex = Integer.parseInt(r.get("sex"));
		if (r.p.containsKey("city")) {
			u.cityid = r.get("city");
			u.city = cityName(u.cityid);
		}
		u.name = r.get("name");
		u.age = r.get("age");
		u.company = r.get("company");
		u.position = r.get("position");
		u.sign = r.get("sign");
		return ok(userJson(u, u));
	}

	private Object editPassword(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		if (!r.me.password.equals(r.get("oldpassword")))
			return fail(1, "原密码错误");
		if (r.get("newpassword").isEmpty())
			return fail(1, "请输入新密码");
		r.me.password = r.get("newpassword");
		return ok(null);
	}

	/** Without fields it reads the state; with them it submits for review. */
	private Object accreditation(Req r) {
		User u = r.me;
		if (u == null)
			return NOT_LOGGED_IN;
		if (!r.p.isEmpty() || !r.files.isEmpty()) {
			if (u.userType != 0 && r.get("company_name").isEmpty())
				return fail(1, "请输入公司名称");
			if (u.idState.equals("审核中") || u.idState.equals("通过"))
				return fail(1, "已提交认证，请勿重复提交");
			u.identification.putAll(r.p);
			for (Map.Entry<String, List<String>> f : r.files.entrySet())
				u.identification.put(f.getKey(), f.getValue().get(0));
			u.idState = "审核中";
			return ok(null);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("active", u.idState);
		m.put("reason", "");
		return ok(m);
	}

	private Object feedback(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		if (r.get("content").isEmpty())
			return fail(1, "请输入内容");
		Map<String, String> m = new HashMap<String, String>();
		m.put("uid", r.me.uid);
		m.put("content", r.get("content"));
		reports.add(m);
		return ok(null);
	}

	private Object report(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		if (users.get(r.get("fuid")) == null)
			return fail(1, "用户不存在");
		if (r.get("content").isEmpty())
			return fail(1, "请输入举报内容");
		Map<String, String> m = new HashMap<String, String>();
		m.put("uid", r.me.uid);
		m.put("fuid", r.get("fuid"));
		m.put("content", r.get("content"));
		reports.add(m);
		return ok(null);
	}

	// ---------------------------------------------------------------- friends

	private Object applyFriend(Req r) {
		User me = r.me, f = users.get(r.get("fuid"));
		if (me == null)
			return NOT_LOGGED_IN;
		if (f == null || f == me)
			return fail(1, "用户不存在");
		if (me.friends.containsKey(f.uid))
			return fail(1, "你们已经是好友了");
		if (me.applies.remove(f.uid)) {
			makeFriends(me, f);
			return ok(null);
		}
		f.applies.add(me.uid);
		return ok(null);
	}

	private void makeFriends(User a, User b) {
		a.friends.put(b.uid, DEFAULT_GROUP);
		b.friends.put(a.uid, DEFAULT_GROUP);
		a.applies.remove(b.uid);
		b.applies.remove(a.uid);
	}

	private Object agreeFriend(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		User f = users.get(r.get("fuid"));
		if (f == null || !r.me.applies.contains(f.uid))
			return fail(1, "没有该好友申请");
		makeFriends(r.me, f);
		return ok(null);
	}

	private Object refuseFriend(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		if (!r.me.applies.remove(r.get("fuid")))
			return fail(1, "没有该好友申请");
		return ok(null);
	}

	private Object deleteFriend(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		User f = users.get(r.get("fuid"));
		if (f == null || r.me.friends.remove(f.uid) == null)
			return fail(1, "对方不是你的好友");
		f.friends.remove(r.me.uid);
		return ok(null);
	}

	private Object friendList(Req r) {
		User me = r.me;
		if (me == null)
			return NOT_LOGGED_IN;
		List<Object> groups = new ArrayList<Object>();
		List<String> names = new ArrayList<String>();
		names.add(DEFAULT_GROUP);
		names.addAll(me.groups);
		for (String g : names) {
			List<Object> members = new ArrayList<Object>();
			for (Map.Entry<String, String> f : me.friends.entrySet())
				if (f.getValue().equals(g))
					members.add(userJson(users.get(f.getKey()), me));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("name", g);
			m.put("system", g.equals(DEFAULT_GROUP) ? "1" : "0");
			m.put("value", members);
			groups.add(m);
		}
		return ok(groups);
	}

	/** With fuid it moves that friend into the group (made when new); without, it adds a group. */
	private Object addGroup(Req r) {
		User me = r.me;
		if (me == null)
			return NOT_LOGGED_IN;
		String name = r.get("name");
		if (name.isEmpty())
			return fail(1, "请输入分组名称");
		String fuid = r.get("fuid");
		if (fuid.isEmpty()) {
			if (name.equals(DEFAULT_GROUP) || me.groups.contains(name))
				return fail(1, "分组已存在");
			me.groups.add(name);
			return ok(null);
		}
		if (!me.friends.containsKey(fuid))
			return fail(1, "对方不是你的好友");
		if (!name.equals(DEFAULT_GROUP) && !me.groups.contains(name))
			me.groups.add(name);
		me.friends.put(fuid, name);
		return ok(null);
	}

	private Object delGroup(Req r) {
		User me = r.me;
		if (me == null)
			return NOT_LOGGED_IN;
		String name = r.get("name");
		if (!me.groups.remove(name))
			return fail(1, "分组不存在");
		for (Map.Entry<String, String> f : me.friends.entrySet())
			if (f.getValue().equals(name))
				f.setValue(DEFAULT_GROUP);
		return ok(null);
	}

	private Object searchUser(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		String q = r.get("search");
		if (q.isEmpty())
			return fail(1, "请输入搜索内容");
		List<Object> found = new ArrayList<Object>();
		for (User u : users.values())
			if (u != r.me && (u.phone.equals(q) || u.nickname.contains(q) || u.name.contains(q)))
				found.add(userJson(u, r.me));
		return page(r, found);
	}

	private Object groupUsers(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		List<String> uids = chatGroupMembers.get(r.get("groupid"));
		if (uids == null)
			return fail(1, "群组不存在");
		List<Object> members = new ArrayList<Object>();
		for (String uid : uids)
			if (users.containsKey(uid))
				members.add(userJson(users.get(uid), r.me));
		return page(r, members);
	}

	private Object favoriteMoving(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		if (r.get("content").isEmpty())
			return fail(1, "收藏内容为空");
		r.me.favorites.add(r.get("content"));
		return ok(null);
	}

	// ---------------------------------------------------------------- listings

	private Object publish(Req r, String type) {
		User me = r.me;
		if (me == null)
			return NOT_LOGGED_IN;
		if (r.get("phone").isEmpty())
			return fail(1, "请输入联系电话");
		if (type.equals("sell") && r.files.get("img") == null)
			return fail(1, "请上传票面图片");
		Listing l = new Listing();
		l.type = type;
		l.id = Integer.parseInt(id());
		l.owner = me.uid;
		l.date = now();
		l.p = new HashMap<String, String>(r.p);
		if (r.files.get("img") != null)
			l.p.put("img", r.files.get("img").get(0));
		if (!l.p.containsKey("city"))
			l.p.put("city", me.cityid);
		listings.add(l);
		return ok(null);
	}

	private Map<String, Object> listingJson(Listing l, User viewer) {
		User owner = users.get(l.owner);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", String.valueOf(l.id));
		m.put("_uid", owner.uid);
		m.put("uid", owner.name.isEmpty() ? owner.nickname : owner.name);
		m.put("nickname", owner.nickname);
		m.put("_type", owner.userType);
		boolean note = l.type.equals("resale") || l.type.equals("repurchase");
		for (Map.Entry<String, String> e : l.p.entrySet()) {
			String k = e.getKey(), v = e.getValue();
			if (k.equals("attr"))
				v = name("attr", v);
			else if (k.equals("class"))
				v = name("class", v);
			else if (k.equals("kind"))
				v = name(note ? "switchKind" : "kind", v);
			else if (k.equals("action"))
				v = name(l.type + "Action", v);
			else if (k.equals("city"))
				v = cityName(v);
			m.put(k, v);
		}
		if (l.type.equals("sell") && l.p.containsKey("exp") && !l.p.get("exp").matches("\\d+"))
			m.remove("exp");
		m.put("date", l.date);
		m.put("contacts", String.valueOf(l.contacts));
		m.put("status", l.status);
		m.put("_status", l.status);
		m.put("collect", viewer != null && viewer.collects.contains(l.type + ":" + l.id) ? 1 : 0);
		return m;
	}

	/** "a-b", "a-" or "-b": a ≤ value ≤ b; a value that is no number never matches. */
	private static boolean inRange(String range, String value) {
		int dash = range.indexOf('-');
		if (dash < 0)
			return range.equals(value);
		try {
			double v = Double.parseDouble(value);
			String lo = range.substring(0, dash), hi = range.substring(dash + 1);
			return (lo.isEmpty() || v >= Double.parseDouble(lo)) && (hi.isEmpty() || v <= Double.parseDouble(hi));
		} catch (NumberFormatException | NullPointerException e) {
			return false;
		}
	}

	private Object list(Req r, String type, boolean collected, boolean mine) {
		User me = r.me;
		if ((collected || mine) && me == null)
			return NOT_LOGGED_IN;
		if (type.isEmpty())
			return fail(1, "缺少类型");
		long dayStart = now() - (now() + 8 * 3600) % 86400;
		List<Object> items = new ArrayList<Object>();
		for (int i = listings.size() - 1; i >= 0; i--) {
			Listing l = listings.get(i);
			if (!l.type.equals(type))
				continue;
			if (collected && !me.collects.contains(type + ":" + l.id))
				continue;
			if (mine && !l.owner.equals(me.uid))
				continue;
			boolean match = true;
			for (String k : new String[] { "city", "kind", "attr", "class", "action" })
				if (!r.get(k).isEmpty() && !r.get(k).equals(l.p.get(k)))
					match = false;
			for (String k : new String[] { "price", "rate" })
				if (!r.get(k).isEmpty() && !inRange(r.get(k), l.p.get(k)))
					match = false;
			if (r.get("date").matches("\\d+") && l.date < dayStart - Long.parseLong(r.get("date")) * 86400)
				match = false;
			if (match)
				items.add(listingJson(l, me));
		}
		return page(r, items);
	}

	private Listing listing(Req r) {
		for (Listing l : listings)
			if (l.type.equals(r.get("type")) && String.valueOf(l.id).equals(r.get("id")))
				return l;
		return null;
	}

	private Object collect(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		Listing l = listing(r);
		if (l == null)
			return fail(1, "信息不存在");
		String key = l.type + ":" + l.id;
		if (r.get("action").equals("0")) {
			if (!r.me.collects.remove(key))
				return fail(1, "尚未收藏");
		} else if (!r.me.collects.add(key)) {
			return fail(1, "已经收藏过了");
		}
		return ok(null);
	}

	private Object complete(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		Listing l = listing(r);
		if (l == null)
			return fail(1, "信息不存在");
		if (!l.owner.equals(r.me.uid))
			return fail(1, "只有发布者可以完成交易");
		if (!l.status.equals("1"))
			return fail(1, "交易已完成");
		l.status = "2";
		return ok(null);
	}

	private Object contactPlus(Req r) {
		Listing l = listing(r);
		if (l == null)
			return fail(1, "信息不存在");
		l.contacts++;
		return ok(null);
	}

	// ---------------------------------------------------------------- warning tickets, court, pay

	private Object myTickets(Req r, String search) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		if (search != null && search.isEmpty())
			return fail(1, "请输入要搜索的票号");
		List<Object> items = new ArrayList<Object>();
		for (int i = tickets.size() - 1; i >= 0; i--) {
			Map<String, String> t = tickets.get(i);
			if (t.get("uid").equals(r.me.uid) && (search == null || t.get("tno").contains(search))) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", t.get("id"));
				m.put("tno", t.get("tno"));
				m.put("iStatus", find(list("court"), "no", t.get("tno")) != null ? "1" : "0");
				items.add(m);
			}
		}
		return page(r, items);
	}

	/** Follows the numbers in "no" (comma separated); "pay" true takes one yuan each from the balance. */
	private Object follow(Req r) {
		User me = r.me;
		if (me == null)
			return NOT_LOGGED_IN;
		List<String> nos = new ArrayList<String>();
		for (String no : r.get("no").split(",")) {
			no = no.replace(" ", "");
			if (!no.matches("\\d{8}|\\d{16}"))
				return fail(1, "请输入8或16位有效的汇票票号");
			boolean followed = false;
			for (Map<String, String> t : tickets)
				if (t.get("uid").equals(me.uid) && t.get("tno").equals(no))
					followed = true;
			if (!followed && !nos.contains(no))
				nos.add(no);
		}
		if (nos.isEmpty())
			return fail(1, "票号已在预警列表中");
		if (r.get("pay").equals("true")) {
			int money = Integer.parseInt(me.money);
			if (money < nos.size())
				return fail(1, "余额不足，请先充值");
			me.money = String.valueOf(money - nos.size());
		}
		for (String no : nos) {
			Map<String, String> t = new HashMap<String, String>();
			t.put("id", id());
			t.put("uid", me.uid);
			t.put("tno", no);
			tickets.add(t);
		}
		return okMsg("提交成功", null);
	}

	private Object deleteTicket(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		for (Map<String, String> t : tickets)
			if (t.get("id").equals(r.get("id")) && t.get("uid").equals(r.me.uid)) {
				tickets.remove(t);
				return ok(null);
			}
		return fail(1, "票号不存在");
	}

	private Object courtInfo(Req r) {
		Map<String, Object> c = find(list("court"), "no", r.get("no").replace(" ", ""));
		if (c == null)
			return fail(1, "没有找到查询结果");
		Map<String, Object> m = new LinkedHashMap<String, Object>(c);
		m.put("url", base() + "/page/court/" + c.get("no"));
		return ok(m);
	}

	/** Makes an unpaid order; the payment stand-in decides nothing here, the balance stays. */
	private Object pay(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		if (!r.get("price").matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(r.get("price")) <= 0)
			return fail(1, "请输入正确的金额");
		Map<String, String> o = new HashMap<String, String>();
		o.put("id", id());
		o.put("uid", r.me.uid);
		o.put("title", r.get("title"));
		o.put("price", r.get("price"));
		orders.add(o);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("url", base() + "/page/order/" + o.get("id"));
		return ok(m);
	}

	// ---------------------------------------------------------------- reference data

	private Object bankLines(Req r) {
		List<Object> items = new ArrayList<Object>();
		for (Map<String, Object> line : list("bankLines")) {
			if (!r.get("bank").isEmpty() && !r.get("bank").equals(line.get("bank")))
				continue;
			if (!r.get("city").isEmpty() && !r.get("city").equals(line.get("city")))
				continue;
			String a = r.get("address");
			if (!a.isEmpty() && !((String) line.get("address")).contains(a) && !((String) line.get("name")).contains(a))
				continue;
			items.add(line);
		}
		return page(r, items);
	}

	/** The rates published on the day asked, or the last day before it that has rates. */
	@SuppressWarnings("unchecked")
	private Object shibor(Req r) {
		String[] d = r.get("date").split("\\D+");
		String day = d.length >= 3 && !d[0].isEmpty()
				? String.format("%04d-%02d-%02d", Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]))
				: new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<Object> rates = Collections.emptyList();
		for (Map<String, Object> entry : list("shibor"))
			if (((String) entry.get("date")).compareTo(day) <= 0)
				rates = (List<Object>) entry.get("rates");
		return page(r, rates);
	}

	private Object ads(Req r) {
		List<Object> items = new ArrayList<Object>();
		for (Map<String, Object> ad : list("ads"))
			if (ad.get("cat").equals(r.get("cat"))) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("title", ad.get("title"));
				m.put("thumb", ad.get("thumb"));
				m.put("url", base() + "/page/article/" + ad.get("article"));
				items.add(m);
			}
		return ok(items);
	}

	private Object articles(Req r) {
		return page(r, list("articles"));
	}

	// ---------------------------------------------------------------- friends loop

	private Map<String, Object> momentJson(Moment s) {
		User owner = users.get(s.uid);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", s.id);
		m.put("uid", owner.uid);
		m.put("nickname", owner.nickname);
		m.put("headsmall", owner.headsmall);
		m.put("content", s.p.containsKey("text") ? s.p.get("text") : "");
		m.put("createtime", s.createtime);
		for (String k : new String[] { "lng", "lat", "address" })
			if (s.p.containsKey(k))
				m.put(k, s.p.get(k));
		List<Object> pics = new ArrayList<Object>();
		for (String url : s.pics) {
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("smallUrl", url);
			p.put("originUrl", url);
			pics.add(p);
		}
		m.put("picList", pics);
		List<Object> likes = new ArrayList<Object>();
		for (String uid : s.likes) {
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("uid", uid);
			p.put("nickname", users.get(uid).nickname);
			likes.add(p);
		}
		m.put("praiseList", likes);
		List<Object> replies = new ArrayList<Object>();
		for (String[] reply : s.replies) {
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("uid", reply[0]);
			p.put("nickname", users.get(reply[0]).nickname);
			p.put("content", reply[2]);
			p.put("touid", reply[1]);
			replies.add(p);
		}
		m.put("replyList", replies);
		return m;
	}

	/** Whether viewer may see the moment: its owner, or a friend the visible list (if any) names. */
	private boolean sees(User viewer, Moment s) {
		if (s.uid.equals(viewer.uid))
			return true;
		if (!viewer.friends.containsKey(s.uid))
			return false;
		return s.visible == null || ("," + s.visible + ",").contains("," + viewer.uid + ",");
	}

	private Moment moment(String id) {
		for (Moment s : moments)
			if (String.valueOf(s.id).equals(id))
				return s;
		return null;
	}

	private Object moments(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		List<Object> items = new ArrayList<Object>();
		for (int i = moments.size() - 1; i >= 0; i--) {
			Moment s = moments.get(i);
			if ((r.get("uid").isEmpty() || s.uid.equals(r.get("uid"))) && sees(r.me, s))
				items.add(momentJson(s));
		}
		return page(r, items);
	}

	private Object addMoment(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		Moment s = new Moment();
		for (List<String> urls : r.files.values())
			s.pics.addAll(urls);
		if (r.get("text").isEmpty() && s.pics.isEmpty())
			return fail(1, "请输入内容或添加图片");
		s.id = Integer.parseInt(id());
		s.uid = r.me.uid;
		s.createtime = now();
		s.p = new HashMap<String, String>(r.p);
		s.visible = r.p.get("visible");
		moments.add(s);
		return ok(momentJson(s));
	}

	private Object like(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		Moment s = moment(r.get("fsid"));
		if (s == null || !sees(r.me, s))
			return fail(1, "动态不存在");
		if (!s.likes.remove(r.me.uid))
			s.likes.add(r.me.uid);
		return ok(null);
	}

	private Object review(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		Moment s = moment(r.get("pid"));
		if (s == null || !sees(r.me, s))
			return fail(1, "动态不存在");
		if (r.get("content").isEmpty())
			return fail(1, "请输入回复内容");
		s.replies.add(new String[] { r.me.uid, r.get("parent_id"), r.get("content") });
		return ok(null);
	}

	private Object deleteMoment(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		Moment s = moment(r.get("id"));
		if (s == null || !s.uid.equals(r.me.uid))
			return fail(1, "动态不存在");
		moments.remove(s);
		return ok(null);
	}

	private Object momentDetail(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		Moment s = moment(r.get("fsid"));
		if (s == null || !sees(r.me, s))
			return fail(1, "动态不存在");
		return ok(momentJson(s));
	}

	private Object background(Req r) {
		if (r.me == null)
			return NOT_LOGGED_IN;
		if (r.files.isEmpty())
			return fail(1, "请选择图片");
		r.me.background = r.files.values().iterator().next().get(0);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("url", r.me.background);
		return ok(m);
	}

	/** For tests: the next request to path (as "bond/sell") gets an error state, as from a busy server. */
	public synchronized void failOnce(final String path) {
		final Api real = api.get(path);
		api.put(path, r -> {
			api.put(path, real);
			return fail(1, "服务器繁忙");
		});
	}

	/** The SMS code last sent to phone, as the phone would read it (a test hook). */
	public synchronized String sentCode(String phone) {
		return codes.get(phone);
	}
}
