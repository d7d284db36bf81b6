/*
 * Stand-in for the school's HTTP/JSON server (not part of the app): practice (homework) — a
 * teacher sends a work with files to classes or picked students, students submit with files, the
 * teacher grades; praise, replies (open or private) and the work page.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import stubs.server.Store.Row;

final class WorkApi extends Api {
	static final int PAGE = 10;
	static final String ROOT = "99999999999999999999999999999999";

	WorkApi(Store s) {
		super(s);
	}

	/** Whether a student account is among a work's receivers. */
	static boolean receives(Store s, Row w, String uid) {
		if (!w.ids("sids").isEmpty()) return w.ids("sids").contains(uid);
		return w.ids("cids").contains(s.classOf(uid));
	}

	@Override
	void routes(SchoolServer.Router api, SchoolServer.Router file, SchoolServer.Router push) {
		// teacher sends a work: {code, msg}, the screen shows msg
		api.on("/t/work/sendwork", r -> {
			Row t = who(r, "uid");
			if (t == null || !Store.teacher(t)) return m("code", 0, "msg", "没有布置练习的权限");
			List<String> cids = new ArrayList<>();
			for (String c : r.ids("tid")) if (s.cls(c) != null) cids.add(c);
			if (cids.isEmpty()) return m("code", 0, "msg", "请选择班级");
			if (!r.has("content") && r.list("files").isEmpty()) return m("code", 0, "msg", "请输入练习内容");
			List<String> sids = new ArrayList<>();
			for (String id : r.ids("sid")) if (cids.contains(s.classOf(id))) sids.add(id);
			s.add("works", m("id", s.newId(), "tid", t.s("id"), "cids", String.join(",", cids), "sids", String.join(",", sids),
					"subject", s.subjectOf(t.s("id"), cids.get(0)), "content", r.s("content"), "date", Store.now(),
					"videothumb", r.s("videothumb"), "files", descriptors(r.list("files")), "praisers", new ArrayList<String>()));
			return m("code", 1, "msg", "练习发送成功");
		});
		api.on("/t/work/list", r -> list(s.all("works", w -> w.s("tid").equals(r.s("uid"))), r.i("page", 1)));
		api.on("/s/work/list", r -> list(s.all("works", w -> receives(s, w, r.s("uid"))), r.i("page", 1)));
		// the sync-style lists of the older work screens
		api.on("/work/teacher", r -> oldList(s.all("works", w -> w.s("tid").equals(r.s("userid"))), r, true));
		api.on("/work/student", r -> oldList(s.all("works", w -> receives(s, w, r.s("userid"))), r, false));
		api.on("/t/work/slist", r -> {
			List<Row> subs = Store.newest(s.all("submissions", x -> x.s("wid").equals(r.s("wid"))), "date");
			return ok("lastdate", Store.latest(subs, "date"), "data", subs(subs));
		});
		api.on("/s/work/stu", r -> ok("data", subs(s.all("submissions", x -> x.s("wid").equals(r.s("wid")) && x.s("uid").equals(r.s("uid"))))));
		api.on("/t/work/count", r -> ok("data", m("count", s.all("submissions", x -> x.s("wid").equals(r.s("wid"))).size())));
		api.on("/s/work/status", r -> ok("data", m("status",
				s.find("submissions", x -> x.s("wid").equals(r.s("wid")) && x.s("uid").equals(r.s("uid"))) == null ? 0 : 1)));
		api.on("/s/work/exe", r -> {
			Row u = who(r, "uid");
			Row w = s.byId("works", r.s("wid"));
			if (u == null || w == null || !receives(s, w, u.s("id"))) return fail(0);
			if (!r.has("content") && r.list("file").isEmpty()) return fail(2);
			s.t("submissions").removeIf(x -> x.s("wid").equals(w.s("id")) && x.s("uid").equals(u.s("id")));
			s.add("submissions", m("id", s.newId(), "wid", w.s("id"), "uid", u.s("id"), "content", r.s("content"),
					"videothumb", r.s("videothumb"), "files", descriptors(r.list("file")), "score", "", "date", Store.now()));
			return ok();
		});
		// grading answers {code}
		api.on("/t/work/putworkscore", r -> {
			Row sub = s.byId("submissions", r.s("workpostid"));
			Row w = sub == null ? null : s.byId("works", sub.s("wid"));
			if (w == null || !w.s("tid").equals(r.s("userid")) || !r.has("score")) return m("code", 0);
			sub.put("score", r.s("score"));
			return m("code", 1);
		});
		api.on("/work/praise", r -> {
			Row w = s.byId("works", r.s("wid"));
			if (w == null || !r.has("name")) return fail(0);
			List<String> by = names(w, "praisers");
			if (by.contains(r.s("name"))) return fail(0);
			by.add(r.s("name"));
			return ok("data", m("count", String.valueOf(by.size()), "name", r.s("name")));
		});
		api.on("/work/cancel", r -> {
			Row w = s.byId("works", r.s("wid"));
			if (w == null || !names(w, "praisers").remove(r.s("name"))) return fail(0);
			return ok();
		});
		api.on("/work/reply", r -> {
			if (s.user(r.s("puser")) == null || !r.has("content") || !r.has("wid")) return fail(0);
			String parent = r.s("pid");
			if (parent.isEmpty() || s.byId("workReplies", parent) == null) parent = ROOT;
			s.add("workReplies", m("id", s.newId(), "wid", r.s("wid"), "parent", parent, "puser", r.s("puser"),
					"guser", r.s("guser"), "content", r.s("content"), "isopen", r.s("isopen").equals("0") ? "0" : "1",
					"date", Store.now()));
			return ok();
		});
		api.on("/work/replylist", r -> {
			String wid = r.s("wid"), uid = r.s("uid");
			String owner = owner(wid);
			List<Row> roots = s.all("workReplies", x -> x.s("wid").equals(wid) && x.s("parent").equals(ROOT)
					&& (x.s("isopen").equals("1") || uid.equals(x.s("puser")) || uid.equals(x.s("guser")) || uid.equals(owner)));
			roots.sort((a, b) -> a.s("date").compareTo(b.s("date")));
			List<Row> out = new ArrayList<>();
			for (Row x : Store.page(roots, r.i("page", 1), 20)) {
				Row o = reply(x);
				List<Row> kids = new ArrayList<>();
				for (Row c : s.all("workReplies", y -> y.s("parent").equals(x.s("id")))) kids.add(reply(c));
				kids.sort((a, b) -> a.s("date").compareTo(b.s("date")));
				out.add(o.with("list", kids));
			}
			return ok("result", out);
		});
		api.prefix("/work/item/", r -> {
			Row w = s.byId("works", r.path.substring("/work/item/".length()));
			if (w == null) return page("练习", para("该练习不存在"));
			StringBuilder b = new StringBuilder("<p style=\"color:#888\">" + esc(w.s("subject") + "  " + s.name(w.s("tid")) + "  " + w.s("date")) + "</p>");
			b.append(para(w.s("content")));
			for (Row d : files(w))
				b.append(d.s("type").equals("3") ? "<p><img style=\"max-width:100%\" src=\"" + esc(url(d)) + "\"></p>"
						: "<p><a href=\"" + esc(url(d)) + "\">" + esc(d.s("name")) + "</a></p>");
			return page(w.s("subject") + "练习", b.toString());
		});
	}

	/** The teacher a reply thread belongs to: the work's (or the submitted work's) teacher. */
	private String owner(String wid) {
		Row w = s.byId("works", wid);
		if (w == null) {
			Row sub = s.byId("submissions", wid);
			if (sub != null) w = s.byId("works", sub.s("wid"));
		}
		return w == null ? "" : w.s("tid");
	}

	private Row reply(Row x) {
		return m("id", x.s("id"), "gid", x.s("guser"), "gname", s.name(x.s("guser")), "content", x.s("content"), "date", x.s("date"),
				"parentId", x.s("parent"), "pid", x.s("puser"), "pname", s.name(x.s("puser")));
	}

	/** {msg, update, data[work]}: newest first, one page. */
	private Row list(List<Row> works, int page) {
		Store.newest(works, "date");
		List<Row> data = new ArrayList<>();
		for (Row w : Store.page(works, page, PAGE)) {
			Row o = m("id", w.s("id"), "content", w.s("content"), "subject", w.s("subject"), "tid", w.s("tid"),
					"tname", s.name(w.s("tid")), "date", w.s("date"),
					"reply", s.all("workReplies", x -> x.s("wid").equals(w.s("id"))).size(),
					"support", names(w, "praisers").size());
			media(o, w);
			data.add(o);
		}
		return ok("update", Store.latest(works, "date"), "data", data);
	}

	private Row oldList(List<Row> works, Http.Req r, boolean teacher) {
		Store.newest(works, "date");
		List<Row> data = new ArrayList<>();
		for (Row w : Store.page(works, r.i("page", 1), PAGE)) {
			Row o = m("id", w.s("id"), "date", w.s("date"), "content", w.s("content"), "subject", w.s("subject"));
			if (teacher) {
				List<String> names = new ArrayList<>();
				for (String c : w.ids("cids")) names.add(s.cls(c) == null ? c : s.cls(c).s("name"));
				o.put("classname", String.join(",", names));
			} else {
				o.with("postuserId", w.s("tid"), "tname", s.name(w.s("tid")));
			}
			data.add(o);
		}
		return synced(data, Store.latest(works, "date"));
	}

	private List<Row> subs(List<Row> list) {
		List<Row> out = new ArrayList<>();
		for (Row x : list) {
			String thumb = x.s("videothumb");
			out.add(m("id", x.s("id"), "content", x.s("content"), "uid", x.s("uid"), "uname", s.name(x.s("uid")),
					"videothumb", thumb.isEmpty() ? "" : url(m("gfsname", thumb, "ext", "png")), "score", x.s("score"),
					"date", x.s("date"), "file", fileList(x)));
		}
		return out;
	}
}
