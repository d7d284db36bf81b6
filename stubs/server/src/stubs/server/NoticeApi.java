/*
 * Stand-in for the school's HTTP/JSON server (not part of the app): notices — send to picked
 * receivers, received/sent/summary lists, read marks, replies between receiver and sender, and
 * the notice page the detail screen shows.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import stubs.server.Store.Row;

final class NoticeApi extends Api {
	static final int PAGE = 20;

	NoticeApi(Store s) {
		super(s);
	}

	@Override
	void routes(SchoolServer.Router api, SchoolServer.Router file, SchoolServer.Router push) {
		// {code, msg} envelope: the screen shows msg
		api.on("/message/sendmessage", r -> {
			Row from = who(r, "uid");
			List<String> to = new ArrayList<>();
			for (String id : r.ids("gid")) if (s.user(id) != null && !to.contains(id)) to.add(id);
			if (from == null || !Store.teacher(from)) return m("code", 0, "msg", "没有发送通知的权限");
			if (to.isEmpty()) return m("code", 0, "msg", "请选择接收人");
			if (!r.has("content")) return m("code", 0, "msg", "请输入通知内容");
			String content = r.s("content");
			String title = content.split("\n")[0];
			int sig = title.indexOf('【');
			if (sig > 0) title = title.substring(0, sig);
			if (title.length() > 30) title = title.substring(0, 30);
			s.add("notices", m("id", s.newId(), "from", from.s("id"), "to", String.join(",", to), "title", title,
					"content", content, "date", Store.now(), "reads", new ArrayList<String>()));
			return m("code", 1, "msg", "通知已发送给" + to.size() + "人");
		});
		api.on("/message/nindex", r -> {
			String uid = r.s("userid");
			List<Row> mine = Store.newest(s.all("notices", n -> n.ids("to").contains(uid)), "date");
			List<Row> data = new ArrayList<>();
			for (Row n : Store.page(mine, r.i("page", 1), PAGE))
				data.add(m("id", n.s("id"), "userid", n.s("from"), "title", n.s("title"), "remark", n.s("content"),
						"date", n.s("date"), "user", s.name(n.s("from")), "isread", names(n, "reads").contains(uid) ? 1 : 0));
			return synced(data, Store.latest(mine, "date"));
		});
		api.on("/message/nlist", r -> {
			List<Row> sent = Store.newest(s.all("notices", n -> n.s("from").equals(r.s("userid"))), "date");
			List<Row> data = new ArrayList<>();
			for (Row n : Store.page(sent, r.i("page", 1), PAGE))
				data.add(m("id", n.s("id"), "title", n.s("title"), "remark", n.s("content"), "date", n.s("date")));
			return synced(data, Store.latest(sent, "date"));
		});
		// summary for school leaders (roles 1, 2): every notice of the school; others see their own
		api.on("/message/total_list", r -> {
			Row t = who(r, "tid");
			if (t == null) return fail(3);
			boolean leader = t.ids("roles").contains("1") || t.ids("roles").contains("2");
			List<Row> list = Store.newest(s.all("notices", n -> leader || n.s("from").equals(t.s("id"))), "date");
			List<Row> data = new ArrayList<>();
			for (Row n : Store.page(list, r.i("page", 1), PAGE))
				data.add(m("id", n.s("id"), "userid", n.s("from"), "title", n.s("title"), "date", n.s("date"),
						"username", s.name(n.s("from"))));
			return ok("date", Store.latest(list, "date"), "data", data);
		});
		api.on("/message/read", r -> {
			Row n = s.byId("notices", r.s("msgid"));
			if (n == null || !n.ids("to").contains(r.s("userid"))) return fail(0);
			if (!names(n, "reads").contains(r.s("userid"))) names(n, "reads").add(r.s("userid"));
			return ok();
		});
		// a receiver's reply goes to the sender (type 0); the sender's answer to a receiver is type 1
		api.on("/message/replyexe", r -> {
			Row n = s.byId("notices", r.s("msgid"));
			if (n == null || s.user(r.s("puser")) == null || !r.has("content")) return fail(0);
			String guser = r.has("guser") ? r.s("guser") : n.s("from");
			int type = r.s("puser").equals(n.s("from")) ? 1 : 0;
			s.add("noticeReplies", m("id", s.newId(), "msgid", n.s("id"), "pid", r.s("puser"), "gid", guser,
					"content", r.s("content"), "date", Store.now(), "type", type));
			return ok();
		});
		api.on("/message/count", r -> ok("result", m("count", s.all("noticeReplies", x -> x.s("msgid").equals(r.s("msgid"))).size())));
		// the sender sees every reply, a receiver only the ones between the sender and them
		api.on("/message/replylist", r -> {
			Row n = s.byId("notices", r.s("msgid"));
			if (n == null) return fail(0);
			String uid = r.s("uid");
			List<Row> list = s.all("noticeReplies", x -> x.s("msgid").equals(n.s("id"))
					&& (uid.equals(n.s("from")) || x.s("pid").equals(uid) || x.s("gid").equals(uid)));
			list.sort((a, b) -> a.s("date").compareTo(b.s("date")));
			List<Row> out = new ArrayList<>();
			for (Row x : Store.page(list, r.i("page", 1), PAGE))
				out.add(m("id", x.s("id"), "pid", x.s("pid"), "gid", x.s("gid"), "user", s.name(x.s("pid")),
						"content", x.s("content"), "date", x.s("date"), "type", x.i("type")));
			return ok("result", out);
		});
		// the page NoticeDetailsActivity opens: message/content?code=&id=
		api.on("/message/content", r -> {
			Row n = s.byId("notices", r.s("id"));
			if (n == null) return page("通知", para("该通知不存在"));
			return page(n.s("title"), "<p style=\"color:#888\">" + esc(s.name(n.s("from")) + "  " + n.s("date")) + "</p>"
					+ para(n.s("content")));
		});
	}

}
