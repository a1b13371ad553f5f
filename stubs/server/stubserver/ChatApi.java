// Stands in for the chat server of the chat SDK (.../tc_sdk/index.php), which can't be had: groups,
// search with pages, members, join requests, invites, kick, exit, delete, edit, message settings
// and temp chats, kept in memory, and a file to download. JDK only.
// A join request is named by its group and the applicant's uid (agree/refuse send both); an
// invite by its group, for the invited caller (agreeInvite/refuseInvite send the group id).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChatApi implements HttpHandler {

	static final int PAGE_SIZE = 20;
	static final String FILE_NAME = "welcome.txt";
	static final byte[] FILE = "欢迎使用群聊".getBytes(StandardCharsets.UTF_8);

	private final StubServer server;
	private final Map<String, Room> groups = new LinkedHashMap<String, Room>();
	private final Map<String, Room> tempChats = new LinkedHashMap<String, Room>();
	private int lastId = 1000;

	/** A group or a temp chat. */
	private static final class Room {
		String id, owner, name, description = "", tags = "";
		final List<String> members = new ArrayList<String>();
		final Set<String> noMsg = new HashSet<String>();
		final Set<String> applicants = new LinkedHashSet<String>();
		final Set<String> invited = new LinkedHashSet<String>();
	}

	/** A refused request; its message goes to the client as errorMsg. */
	private static final class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	ChatApi(StubServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/tc_sdk/file/" + FILE_NAME)) {
			ex.sendResponseHeaders(200, FILE.length);
			OutputStream out = ex.getResponseBody();
			out.write(FILE);
			out.close();
			return;
		}
		String prefix = "/tc_sdk/index.php/";
		if (!path.startsWith(prefix)) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		Map<String, String> form = form(ex);
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		StubServer.User me = auth != null && auth.startsWith("OAuth2 ") ? server.userByToken(auth.substring(7)) : null;
		Map<String, Object> answer;
		if (me == null) {
			answer = StubServer.fail(2, "请先登录");
		} else {
			answer = StubServer.ok(null);
			try {
				synchronized (this) {
					answer(path.substring(prefix.length()), form, me.uid, answer);
					server.chatGroupMembers.keySet().retainAll(groups.keySet());
					for (Room g : groups.values()) {
						server.chatGroupMembers.put(g.id, new ArrayList<String>(g.members));
					}
				}
			} catch (Refused e) {
				answer = StubServer.fail(1, e.getMessage());
			}
		}
		byte[] body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private void answer(String op, Map<String, String> f, String uid, Map<String, Object> answer) {
		Room room;
		switch (op) {
		case "group/list": {
			List<Object> list = new ArrayList<Object>();
			for (Room g : groups.values()) {
				if (g.members.contains(uid)) {
					list.add(json(g, uid));
				}
			}
			answer.put("data", list);
			break;
		}
		case "group/search": {
			String key = f.getOrDefault("key", "");
			List<Object> found = new ArrayList<Object>();
			for (Room g : groups.values()) {
				if (g.name.contains(key) || g.id.equals(key)) {
					found.add(json(g, uid));
				}
			}
			page(found, f, answer);
			break;
		}
		case "group/detail":
			answer.put("data", json(group(f), uid));
			break;
		case "group/create":
		case "tempchat/create": {
			room = new Room();
			room.id = String.valueOf(++lastId);
			room.owner = uid;
			room.members.add(uid);
			room.name = f.getOrDefault("name", "");
			if (op.equals("group/create")) {
				if (room.name.isEmpty()) {
					throw new Refused("请输入群名称");
				}
				edit(room, f);
				groups.put(room.id, room);
			} else {
				room.description = f.getOrDefault("description", "");
				tempChats.put(room.id, room);
				answer.put("data", json(room, uid));
			}
			break;
		}
		case "group/edit":
			room = owned(group(f), uid);
			if (f.containsKey("name") && f.get("name").isEmpty()) {
				throw new Refused("请输入群名称");
			}
			edit(room, f);
			break;
		case "group/members": {
			room = group(f);
			List<Object> users = new ArrayList<Object>();
			for (String m : room.members) {
				users.add(user(m));
			}
			page(users, f, answer);
			break;
		}
		case "group/kick":
		case "tempchat/kick":
			room = owned(op.startsWith("group") ? group(f) : tempChat(f), uid);
			if (uid.equals(f.get("uid"))) {
				throw new Refused("不能移除自己");
			}
			if (!room.members.remove(f.get("uid"))) {
				throw new Refused("该用户不是成员");
			}
			room.noMsg.remove(f.get("uid"));
			break;
		case "group/apply":
			room = group(f);
			if (room.members.contains(uid)) {
				throw new Refused("你已经是群成员");
			}
			room.applicants.add(uid);
			break;
		case "group/agree":
		case "group/refuse":
			room = owned(group(f), uid);
			if (!room.applicants.remove(f.get("uid"))) {
				throw new Refused("该申请不存在");
			}
			if (op.equals("group/agree") && !room.members.contains(f.get("uid"))) {
				room.members.add(f.get("uid"));
			}
			break;
		case "group/invite":
			room = member(group(f), uid);
			newMember(room, f.get("uid"));
			room.invited.add(f.get("uid"));
			break;
		case "group/agreeInvite":
		case "group/refuseInvite":
			room = group(f);
			if (!room.invited.remove(uid)) {
				throw new Refused("该邀请不存在");
			}
			if (op.equals("group/agreeInvite") && !room.members.contains(uid)) {
				room.members.add(uid);
			}
			break;
		case "group/exit":
			room = member(group(f), uid);
			if (uid.equals(room.owner)) {
				throw new Refused("群主不能退出群组，请删除群组");
			}
			room.members.remove(uid);
			room.noMsg.remove(uid);
			break;
		case "group/delete":
			groups.remove(owned(group(f), uid).id);
			break;
		case "group/setMsg":
		case "tempchat/setMsg":
			room = member(op.startsWith("group") ? group(f) : tempChat(f), uid);
			if ("0".equals(f.get("getmsg"))) {
				room.noMsg.add(uid);
			} else if ("1".equals(f.get("getmsg"))) {
				room.noMsg.remove(uid);
			} else {
				throw new Refused("消息设置错误");
			}
			break;
		case "tempchat/detail":
			answer.put("data", json(member(tempChat(f), uid), uid));
			break;
		case "tempchat/add":
			room = member(tempChat(f), uid);
			newMember(room, f.get("uid"));
			room.members.add(f.get("uid"));
			break;
		case "tempchat/exit":
			room = member(tempChat(f), uid);
			room.members.remove(uid);
			room.noMsg.remove(uid);
			if (room.members.isEmpty()) {
				tempChats.remove(room.id);
			} else if (uid.equals(room.owner)) {
				room.owner = room.members.get(0);
			}
			break;
		case "tempchat/delete":
			tempChats.remove(owned(tempChat(f), uid).id);
			break;
		case "tempchat/edit":
			room = member(tempChat(f), uid);
			if (f.getOrDefault("name", "").isEmpty()) {
				throw new Refused("请输入名称");
			}
			room.name = f.get("name");
			break;
		default:
			throw new Refused("未知请求");
		}
	}

	private static void edit(Room room, Map<String, String> f) {
		room.name = f.getOrDefault("name", room.name);
		room.description = f.getOrDefault("description", room.description);
		room.tags = f.getOrDefault("tags", room.tags);
	}

	private Room group(Map<String, String> f) {
		Room room = groups.get(f.get("gid"));
		if (room == null) {
			throw new Refused("群组不存在");
		}
		return room;
	}

	private Room tempChat(Map<String, String> f) {
		Room room = tempChats.get(f.get("id"));
		if (room == null) {
			throw new Refused("临时聊天不存在");
		}
		return room;
	}

	private static Room owned(Room room, String uid) {
		if (!uid.equals(room.owner)) {
			throw new Refused("只有创建者可以操作");
		}
		return room;
	}

	private static Room member(Room room, String uid) {
		if (!room.members.contains(uid)) {
			throw new Refused("你不是成员");
		}
		return room;
	}

	private void newMember(Room room, String uid) {
		if (uid == null || server.user(uid) == null) {
			throw new Refused("用户不存在");
		}
		if (room.members.contains(uid)) {
			throw new Refused("该用户已是成员");
		}
	}

	private Map<String, Object> json(Room room, String uid) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("groupID", room.id);
		m.put("groupName", room.name);
		m.put("groupLogoSmall", "");
		m.put("groupLogoLarge", "");
		m.put("groupDescription", room.description);
		m.put("groupMenberCount", room.members.size());
		m.put("groupGetMsg", room.noMsg.contains(uid) ? 0 : 1);
		m.put("groupIsJoin", room.members.contains(uid) ? 1 : 0);
		m.put("groupRole", uid.equals(room.owner) ? 1 : 0);
		m.put("joinUids", String.join(",", room.members));
		return m;
	}

	private Map<String, Object> user(String uid) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		StubServer.User u = server.user(uid);
		m.put("userID", uid);
		m.put("userName", u.nickname);
		m.put("userHead", u.headsmall);
		return m;
	}

	/** Puts the asked page of items (20 a page) as data, with pageInfo. */
	private static void page(List<Object> items, Map<String, String> f, Map<String, Object> answer) {
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(f.getOrDefault("page", "1")));
		} catch (NumberFormatException e) {
			throw new Refused("页码错误");
		}
		int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
		answer.put("data", new ArrayList<Object>(items.subList(from, Math.min(items.size(), from + PAGE_SIZE))));
		Map<String, Object> pageInfo = new LinkedHashMap<String, Object>();
		pageInfo.put("currentPage", page);
		pageInfo.put("totalPage", Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE));
		answer.put("pageInfo", pageInfo);
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
